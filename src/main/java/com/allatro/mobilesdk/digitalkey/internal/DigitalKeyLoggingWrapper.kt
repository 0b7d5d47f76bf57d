/*
 * Wraps another DigitalKeyWithRx so each scanning event is logged with the lock type and
 * reservation id, and each log call is followed by a forced upload. startScanning decorates the
 * wrapped observable to log subscription, results, errors and disposal. Any error is then replaced
 * by a single UNLOCK_FAIL emission, so subscribers never receive onError. keyId passes through
 * unchanged.
 */
package com.allatro.mobilesdk.digitalkey.internal

import com.allatro.android.logger.Logger
import com.allatro.logging.internal.withLockType
import com.allatro.mobilesdk.digitalkey.UnlockResult
import com.allatro.mobilesdk.digitalkey.rx.DigitalKeyWithRx
import io.reactivex.Observable

/**
 * Implementation of DigitalKey with logging.
 **/

internal class DigitalKeyLoggingWrapper(
    private val key: DigitalKeyWithRx,
    private val keyType: AllatroLockType,
    private val reservationId: String,
    logger: Logger
) : DigitalKeyWithRx {
    /**
     * The constructor's logger is replaced by one tagged with keyType, so every entry written here
     * carries the lock type.
     */
    private val logger = logger.withLockType(keyType)

    override val keyId: String
        get() = key.keyId

    override fun startScanning(): Observable<UnlockResult> {
        return key.startScanning()
            .doOnSubscribe {
                logger.info("Start lock scanning. ${contextString()}")
                logger.forceLogUpload()
            }
            .doOnNext { result ->
                val resultString = when (result) {
                    UnlockResult.UNLOCK_SUCCESS -> "SUCCESS"
                    UnlockResult.UNLOCK_FAIL -> "FAIL"
                    UnlockResult.UNLOCK_FAIL_KEY_REVOKED -> "KEY REVOKED"
                }

                logger.info("Digital key scanning result: [$resultString] ${contextString()}")
                logger.forceLogUpload()
            }
            .doOnError { e ->
                logger.error("Digital key scanning error. ${contextString()})", e)
                // doOnError runs before the resume step below, so the original exception is still
                // logged even though callers only see UNLOCK_FAIL.
                logger.forceLogUpload()
            }
            .doOnDispose {
                // Runs when the subscriber disposes, not on normal completion or error.
                logger.info("Digital key scanning stopped. ${contextString()}")
                logger.forceLogUpload()
            }
            // Errors are reported to the caller as a failed unlock
            .onErrorResumeNext { _: Throwable ->
                Observable.just(UnlockResult.UNLOCK_FAIL)
            }
    }

    /**
     * Builds the suffix added to every log line; for example, SALTO with reservation R1 gives
     * "Context: [keyType=Salto] [reservationId=R1]".
     */
    private fun contextString(): String {
        val keyTypeString = when (keyType) {
            AllatroLockType.ASSA_ABLOY -> "AssaAbloy"
            AllatroLockType.DORMAKABA -> "Dormakaba"
            AllatroLockType.SALTO -> "Salto"
            AllatroLockType.HAFELE -> "Hafele"
            AllatroLockType.KILT -> "KILT"
            AllatroLockType.MIWA -> "MIWA"
            AllatroLockType.ONITY -> "Onity"
            else -> keyType.toString()
        }
        return "Context: [keyType=$keyTypeString] [reservationId=$reservationId]"
    }
}
