/*
 * Parses a push message's data map into either a key event or a content message, then processes it
 * through the mobile-key SDK. PushMessageQueueHandler first decides whether the message is
 * relevant: when it carries an affiliate id, the processor's hotel filter decides. Relevant
 * messages go to the processor's method for their kind. The small Action, Consumer and Function
 * classes below are logging hooks and the SDK step for an expired or revoked key. Any error is
 * logged and then swallowed, so one bad message ends as completed.
 */
package com.tornelia.icedroidplus.core.mobilekey.fcm

import android.content.Context
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx
import com.tornelia.icedroidplus.core.global.utility.IceLogger
import com.tornelia.icedroidplus.core.utility.IceDescriptions
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.util.concurrent.Callable

private const val TAG = "PushMessageProcessor"

enum class PushActionType { KEY_ACTIVATED, KEY_EXPIRED, KEY_REVOKED, UNKNOWN }

enum class PushContentType { RESERVATION, OTHER }

/**
 * The mobile-key part of a push message's data: a key event, or content for a reservation.
 * Data keys: "action_type" (key_activated, key_expired, key_revoked) marks a key event;
 * "reservation_id", "key_id", "affiliate_id", "content_type" (reservation), "content_id" and
 * "message".
 */
sealed class PushMessageData {
    /**
     * Shared by both kinds, so relevance can be checked before the kind matters.
     */
    abstract val affiliateId: String?

    companion object {
        @JvmStatic
        fun parseData(data: Map<String, String>): PushMessageData {
            // Whether action_type is present decides the kind, whatever its value. An unrecognised
            // value still gives a key message.
            val actionType = data["action_type"]
            return if (actionType != null) {
                // The action is matched case-insensitively against the enum names, so key_revoked
                // maps to KEY_REVOKED. Any value that matches no name maps to UNKNOWN.
                PushMessageKey(
                    data["reservation_id"], data["key_id"], data["affiliate_id"],
                    PushActionType.values().firstOrNull { it.name.equals(actionType, ignoreCase = true) } ?: PushActionType.UNKNOWN
                )
            } else {
                // content_type is compared ignoring case. A missing value never equals
                // "reservation", so the type is OTHER.
                PushMessageContent(
                    if (data["content_type"].equals("reservation", ignoreCase = true)) PushContentType.RESERVATION else PushContentType.OTHER,
                    data["message"], data["reservation_id"], data["content_id"], data["affiliate_id"]
                )
            }
        }
    }
}

data class PushMessageKey(
    val reservationId: String?,
    val keyId: String?,
    override val affiliateId: String?,
    val actionType: PushActionType
) : PushMessageData()

data class PushMessageContent(
    val contentType: PushContentType,
    val message: String?,
    val reservationId: String?,
    val contentId: String?,
    override val affiliateId: String?
) : PushMessageData()

/** Texts of the notifications, from the hotel's descriptions. */
class DefaultIceDescriptionsProvider(private val context: Context) : (String?, String?) -> String {
    override fun invoke(propertyName: String?, key: String?) = IceDescriptions.get(context, propertyName, key)
}

/** Handles one message: only when it is about a hotel of the guest's reservations. */
internal class PushMessageQueueHandler(private val processor: PushMessageProcessor) : Function<PushMessageData, CompletableSource> {
    /**
     * Without an affiliate id, no filter runs. Content messages count as relevant and key messages
     * do not, so a key event is handled only when it names its hotel.
     */
    override fun apply(data: PushMessageData): CompletableSource =
        (data.affiliateId?.let { processor.filterPushByAffId(it) } ?: Single.just(data is PushMessageContent))
            .flatMapCompletable { relevant ->
                when {
                    !relevant -> Completable.complete()
                    data is PushMessageKey -> processor.processKeyPushMessage(data)
                    data is PushMessageContent -> processor.processContentMessage(data)
                    else -> Completable.complete()
                }
            }
            .doOnError { IceLogger.e(TAG, "Push message failed: $data", it) }
            .onErrorComplete()
}

/** True when one of the stored reservations is at the message's hotel. */
internal class FilterPushByAffIdCallable(private val processor: PushMessageProcessor, private val affiliateId: String) :
    Callable<SingleSource<Boolean>> {
    /**
     * Compares the hotelId of every stored reservation with the message's affiliate id. An empty
     * store gives false.
     */
    override fun call(): SingleSource<Boolean> =
        processor.iceAllatroGlue.mobileKeyStatePersister.getAllReservations().map { list -> list.any { it.hotelId == affiliateId } }
}

internal object MissingIdAction : Action {
    override fun run() = IceLogger.w(TAG, "Key push without reservation or key id")
}

/** An expired or revoked key is removed from the device and its status taken from the cloud. */
internal class KeyPushFlatMapper(private val data: PushMessageKey) : Function<AllatroMobileSdkWithRx, CompletableSource> {
    /**
     * Builds the removal from the message's reservation id. The cloud synchronization runs only
     * after the removal completes, so a failed removal skips it.
     */
    override fun apply(sdk: AllatroMobileSdkWithRx): CompletableSource =
        sdk.removeDigitalKey(data.reservationId!!).andThen(sdk.synchronizeKeyStatus(data.reservationId))
}

internal object KeyPushCompleteAction : Action {
    override fun run() = IceLogger.d(TAG, "Key push handled")
}

internal class KeyPushSubscribeConsumer(private val data: PushMessageKey) : Consumer<Disposable> {
    /**
     * Uses the Disposable only as a trigger for logging. The message's action and key id go to the
     * debug log.
     */
    override fun accept(disposable: Disposable) = IceLogger.d(TAG, "Handling ${data.actionType} of key ${data.keyId}")
}

internal class KeyPushDefaultAction(private val data: PushMessageKey) : Action {
    override fun run() = IceLogger.w(TAG, "Key push ${data.actionType} not handled")
}

internal class ContentMessageAction(private val data: PushMessageContent) : Action {
    override fun run() = IceLogger.d(TAG, "Content push ${data.contentType} handled by the messages update")
}
