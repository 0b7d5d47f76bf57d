/*
 * Holds whether a capture passed, along with a frame kept as text.
 */
package com.norrilin.acuantipliveness.facialcapture.model

data class FacialCaptureResult(
    val isPassed: Boolean,
    val frame: String
)
