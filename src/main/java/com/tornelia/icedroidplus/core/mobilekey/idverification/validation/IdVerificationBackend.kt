package com.tornelia.icedroidplus.core.mobilekey.idverification.validation

import com.tornelia.icedroidplus.core.mobilekey.idverification.validation.response.DocumentParseResult
import com.tornelia.icedroidplus.core.mobilekey.idverification.validation.response.SelfieParseResult
import io.reactivex.Single

/**
 * Runs a reservation's ID checks against a document instance and a selfie image, each emitting one
 * result in a Single.
 */
interface IdVerificationBackend {

    /**
     * This method is to abstract the interface for last name check validation process.
     */
    fun checkLastName(reservationId: String, documentInstanceId: String): Single<DocumentParseResult>

    /**
     * This method is to abstract the interface for selfie vs ID photo match validation process.
     */
    fun matchSelfieWithDocument(
        reservationId: String,
        capturedSelfieImagePath: String
    ): Single<SelfieParseResult>
}
