// Stand-in (ID SDK camera): intent extras of the document camera.
package com.norrilin.acuantcamera.constant

object Constants {
    const val NORRILIN_EXTRA_CAMERA_OPTIONS = "NORRILIN_EXTRA_CAMERA_OPTIONS"
    const val NORRILIN_EXTRA_IMAGE_URL = "NORRILIN_EXTRA_IMAGE_URL"
    const val NORRILIN_EXTRA_PDF417_BARCODE = "NORRILIN_EXTRA_PDF417_BARCODE"
}
