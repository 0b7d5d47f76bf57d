// Stand-in (ID SDK): an evaluated document picture and the file it was written to.
package com.norrilin.acuantimagepreparation.model

import android.graphics.Bitmap
import androidx.exifinterface.media.ExifInterface

class NorrilinImage(var image: Bitmap, val path: String) {
    var aspectRatio: Float = 0f
    var dpi: Int = 0
    var isCorrectAspectRatio = false
    var isPassport = false
    var sharpness: Int = -1
    var glare: Int = -1

    /** The file's EXIF data, where the evaluation is recorded. */
    val exifInterface: ExifInterface? by lazy { runCatching { ExifInterface(path) }.getOrNull() }
}
