/*
 * Answers both checks from values read through getSetting instead of calling the SDK, and wraps
 * each answer in an already completed Single. The last-name result depends on two settings checked
 * in a fixed order. The selfie result depends on a single setting.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.validation.impl

import android.content.Context
import com.tornelia.icedroidplus.core.mobilekey.idverification.util.getSetting
import com.tornelia.icedroidplus.core.mobilekey.idverification.validation.IdVerificationBackend
import com.tornelia.icedroidplus.core.mobilekey.idverification.validation.response.DocumentParseResult
import com.tornelia.icedroidplus.core.mobilekey.idverification.validation.response.SelfieParseResult
import com.tornelia.icedroidplus.core.mobilekey.idverification.validation.response.Status
import io.reactivex.Single

@Suppress("BooleanMethodIsAlwaysInverted")
class MockIdVerificationBackendImpl(val context: Context) : IdVerificationBackend {


    override fun checkLastName(
        reservationId: String,
        documentInstanceId: String
    ): Single<DocumentParseResult> {
        // The order of the branches matters: when validDocumentPhoto is false, the result is
        // INVALID_DOCUMENT whatever lastNameMatch holds, and only when both settings are true is
        // EVERYTHING_OK returned.
        val status = when {
            !getSetting(context, "validDocumentPhoto", false) -> {
                // Invalid document is checked before the last name.
                Status.INVALID_DOCUMENT
            }
            !getSetting(context, "lastNameMatch", false) -> {
                // Last name does not match.
                Status.LASTNAME_NOT_MATCH
            }
            else -> {
                Status.EVERYTHING_OK
            }
        }

        return Single.just(
            DocumentParseResult(
                reservationId,
                documentInstanceId,
                status
            )
        )
    }

    override fun matchSelfieWithDocument(
        reservationId: String,
        capturedSelfieImage: String
    ): Single<SelfieParseResult> {
        // The result echoes the given path, and its flag comes straight from validSelfPhoto;
        // because Single.just takes an already computed value, the setting is read when this
        // method is called, not when the Single is subscribed.
        return Single.just(
            SelfieParseResult(
                reservationId,
                capturedSelfieImage,
                getSetting(context, "validSelfPhoto", false)
            )
        )
    }
}
