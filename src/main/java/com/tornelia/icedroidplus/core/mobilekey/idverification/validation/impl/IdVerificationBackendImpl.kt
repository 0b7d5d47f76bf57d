/*
 * Runs last-name and selfie checks through the SDK object that the application's Allatro glue
 * supplies, not with local logic. Each check first sends a match request for the reservation. It
 * then follows the SDK's status stream for that reservation and match type until SUCCESS or ERROR
 * appears, and turns that state into a result object. If the stream completes without either
 * state, a fallback result marking failure is emitted instead.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.validation.impl

import android.content.Context
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.mobilekey.idverification.validation.IdVerificationBackend
import com.tornelia.icedroidplus.core.mobilekey.idverification.validation.response.DocumentParseResult
import com.tornelia.icedroidplus.core.mobilekey.idverification.validation.response.SelfieParseResult
import com.tornelia.icedroidplus.core.mobilekey.idverification.validation.response.Status
import com.allatro.mobilesdk.digitalkey.api.TaskState
import com.allatro.mobilesdk.digitalkey.internal.persistence.MatchType
import io.reactivex.Single
import java.io.File

class IdVerificationBackendImpl(val context: Context) : IdVerificationBackend {

    override fun checkLastName(
        reservationId: String,
        documentInstanceId: String
    ): Single<DocumentParseResult> {
        // Completion of the match request is turned into a value so that status watching starts
        // only after the request has finished; if the request fails, that error reaches the caller
        // and no status is watched.
        return IceApp.get(context.applicationContext).iceAllatroGlue.sdk.flatMap {
            return@flatMap it.matchIdLastName(reservationId, documentInstanceId)
                .toSingleDefault(true)
                .flatMapObservable { _ ->
                    it.observeMatchIdStatus(reservationId, MatchType.LAST_NAME)
                }
                .filter { status ->
                    status == TaskState.SUCCESS || status == TaskState.ERROR
                }
                .map { status ->
                    DocumentParseResult(
                        reservationId,
                        documentInstanceId,
                        if (status == TaskState.SUCCESS) Status.EVERYTHING_OK else Status.LASTNAME_NOT_MATCH
                    )
                }.first(
                    DocumentParseResult(
                        reservationId,
                        documentInstanceId,
                        Status.INVALID_DOCUMENT
                    )
                )
        }
    }

    override fun matchSelfieWithDocument(
        reservationId: String,
        capturedSelfieImagePath: String
    ): Single<SelfieParseResult> {
        return IceApp.get(context.applicationContext).iceAllatroGlue.sdk.flatMap {
            // Same sequence as the last-name check, with the selfie path wrapped in a File; the
            // result's flag is true only for SUCCESS and false both for ERROR and for a stream
            // that ends without a terminal state.
            it.matchIdSelfie(reservationId, File(capturedSelfieImagePath))
                .toSingleDefault(true)
                .flatMapObservable { _ ->
                    it.observeMatchIdStatus(reservationId, MatchType.SELFIE)
                }
                .filter { status ->
                    status == TaskState.SUCCESS || status == TaskState.ERROR
                }
                .map { status ->
                    SelfieParseResult(
                        reservationId,
                        capturedSelfieImagePath,
                        status == TaskState.SUCCESS
                    )
                }.first(
                    SelfieParseResult(
                        reservationId,
                        capturedSelfieImagePath,
                        false
                    )
                )
        }
    }
}
