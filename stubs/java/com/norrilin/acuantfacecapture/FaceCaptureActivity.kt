// Stand-in of the ID SDK's face camera (a device): it returns the picture it is given, the file
// named by the system property norrilin.camera.face, with result code 2, else cancels (code 4).
package com.norrilin.acuantfacecapture

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import java.io.File

class FaceCaptureActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val picture = System.getProperty("norrilin.camera.face")?.let(::File)?.takeIf { it.exists() }
        if (picture == null) setResult(4) else setResult(2, Intent().putExtra("outputUrl", picture.absolutePath))
        finish()
    }
}
