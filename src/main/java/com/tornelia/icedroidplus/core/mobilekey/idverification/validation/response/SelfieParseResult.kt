/*
 * Immutable record of a selfie check: the reservation it belongs to, where the captured selfie
 * image is stored, and whether it passed.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.validation.response

data class SelfieParseResult(
    val reservationId: String,
    val capturedSelfieImagePath: String,
    val valid: Boolean
)
