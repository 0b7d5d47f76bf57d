// Stand-in of the ID SDK's document camera (a device): it returns the picture it is given, the
// file named by the system property norrilin.camera.document, with result code 1, and cancels
// when it has none.
package com.norrilin.acuantcamera.camera

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.norrilin.acuantcamera.constant.Constants
import java.io.File
import java.io.Serializable

class NorrilinCameraOptions private constructor(val allowBox: Boolean, val autoCapture: Boolean) : Serializable {
    class DocumentCameraOptionsBuilder {
        private var allowBox = true
        private var autoCapture = true

        fun setAllowBox(allowBox: Boolean) = apply { this.allowBox = allowBox }
        fun setAutoCapture(autoCapture: Boolean) = apply { this.autoCapture = autoCapture }
        fun build() = NorrilinCameraOptions(allowBox, autoCapture)
    }
}

class NorrilinCameraActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val picture = System.getProperty("norrilin.camera.document")?.let(::File)?.takeIf { it.exists() }
        if (picture == null) {
            setResult(RESULT_CANCELED)
        } else {
            setResult(1, Intent().putExtra(Constants.NORRILIN_EXTRA_IMAGE_URL, picture.absolutePath)
                .putExtra(Constants.NORRILIN_EXTRA_PDF417_BARCODE, System.getProperty("norrilin.camera.barcode")))
        }
        finish()
    }
}
