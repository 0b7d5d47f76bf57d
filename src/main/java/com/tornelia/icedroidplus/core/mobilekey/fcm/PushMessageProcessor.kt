/*
 * Queues incoming push messages and handles them one at a time on the io scheduler, turning key
 * and content pushes into Completables. Key-activated pushes and reservation content pushes go
 * through showContentMessageNotification, which reads the highest stored notification id from the
 * DAO, stores a row with the next id and then posts a system notification under that same id.
 * Expired or revoked key pushes are passed to the SDK held by iceAllatroGlue. Content pushes also
 * refresh the session's messages, merged with the display step.
 */
package com.tornelia.icedroidplus.core.mobilekey.fcm

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build

import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.app.NotificationCompat

import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.application.IceAllatroGlue
import com.tornelia.icedroidplus.core.global.utility.IceLogger
import com.tornelia.icedroidplus.core.mobilekey.persistence.db.ReservationNotificationDao
import com.tornelia.icedroidplus.core.mobilekey.persistence.db.ReservationNotificationEntity
import com.tornelia.icedroidplus.core.utility.IceThemeUtils
import com.tornelia.icedroidplus.core.utility.Session

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers

class PushMessageProcessor @JvmOverloads constructor(
    private val context: Context,
    internal val iceAllatroGlue: IceAllatroGlue,
    private val reservationNotificationDao: ReservationNotificationDao,
    var iceDescriptionsProvider: (propertyName: String?, key: String?) -> String = DefaultIceDescriptionsProvider(context)
) {

    companion object {
        private const val TAG = "PushMessageProcessor"
        private const val CHANNEL_RESERVATIONS = "reservations"
    }

    /**
     * Entry point of the serial queue; a PublishProcessor keeps nothing for late subscribers, so
     * the buffer added in init is what holds pending messages.
     */
    private val pushMessageQueue: PublishProcessor<PushMessageData> = PublishProcessor.create()

    init {
        // Messages are handled one at a time, in arrival order. onErrorComplete plus repeat
        // resubscribes after a failure, so one bad message ends only its own handling and the
        // queue keeps running. The buffer is unbounded. The queue is subscribed here, at once, so
        // no message sent right after creation is dropped; messages are handled on io.
        pushMessageQueue
            .onBackpressureBuffer()
            .observeOn(Schedulers.io())
            .concatMapCompletable(PushMessageQueueHandler(this))
            .onErrorComplete()
            .repeat()
            .subscribe()
    }

    /**
     * Returns at once: handling happens later on io, and its failures never reach the caller.
     */
    fun processMessage(data: PushMessageData) {
        pushMessageQueue.onNext(data)
    }

    /**
     * Deferred so the callable runs on each subscription rather than when this method is called.
     */
    internal fun filterPushByAffId(affiliateId: String): Single<Boolean> {
        return Single.defer(FilterPushByAffIdCallable(this, affiliateId))
    }

    internal fun processKeyPushMessage(data: PushMessageKey): Completable {
        // Either id missing gives a Completable that runs MissingIdAction instead of an error
        // signal.
        if (data.reservationId == null || data.keyId == null) {
            return Completable.fromAction(MissingIdAction)
        }

        return when (data.actionType) {
            PushActionType.KEY_ACTIVATED -> {
                // A missing affiliate id throws while the Completable is being built, not as an
                // onError.
                val affiliateId = data.affiliateId ?: throw IllegalArgumentException("Required value was null.")
                var reservationId = data.reservationId

                // Copying to a local and checking again gives the non-null String that
                // showContentMessageNotification needs, since a property of data can't be
                // smart-cast.
                if (reservationId == null) {
                    throw IllegalArgumentException("Required value was null.")
                }

                showContentMessageNotification(
                    affiliateId,
                    reservationId,
                    data.keyId,
                    iceDescriptionsProvider("mobileKey", "keyActivated")
                )
            }
            PushActionType.KEY_EXPIRED,
            PushActionType.KEY_REVOKED -> {
                // Nothing reaches the SDK until the returned Completable is subscribed;
                // KeyPushSubscribeConsumer runs at subscribe and KeyPushCompleteAction on
                // completion.
                iceAllatroGlue.sdk.flatMapCompletable(KeyPushFlatMapper(data))
                    .doOnComplete(KeyPushCompleteAction)
                    .doOnSubscribe(KeyPushSubscribeConsumer(data))
            }
            else -> Completable.fromAction(KeyPushDefaultAction(data))
        }
    }

    internal fun processContentMessage(data: PushMessageContent): Completable {
        // Built before the branch, so every content type also carries the session update.
        val userUpdate = Session.getInstance().updateMessages(context)
        // Only reservation content with a message gets a notification; every other content goes to
        // ContentMessageAction.
        val pushDisplay = if (data.contentType == PushContentType.RESERVATION && data.message != null) {
            var reservationId = data.reservationId
            // Example: reservationId "" and contentId "R1" give a notification stored under
            // reservation "R1".
            if (reservationId.isNullOrEmpty()) {
                reservationId = data.contentId
            }
            val affiliateId = data.affiliateId ?: throw IllegalArgumentException("Required value was null.")
            showContentMessageNotification(affiliateId, reservationId ?: throw IllegalArgumentException("Required value was null."), null, data.message)
        } else {
            Completable.fromAction(ContentMessageAction(data))
        }

        // Both are subscribed together and both run to the end; an error from one is delivered
        // only after the other finishes.
        return Completable.mergeArrayDelayError(userUpdate, pushDisplay)
    }

    @SuppressLint("CheckResult")
    private fun showContentMessageNotification(affId: String, reservationId: String, keyId: String?, message: String): Completable {
        return reservationNotificationDao.getMaxNotificationId()
            .flatMap { v ->
                var nextNotificationId = v
                // once the last id gets close to Int.MAX_VALUE, wrap around to Int.MIN_VALUE
                if (nextNotificationId > 0 && Int.MAX_VALUE - nextNotificationId <= 1) {
                    // Example: a max of 2147483646 or 2147483647 wraps to Int.MIN_VALUE, while
                    // 2147483645 becomes 2147483646; negative ids just count up from there.
                    nextNotificationId = Int.MIN_VALUE
                } else {
                    // A max of 0 gives 1 here.
                    nextNotificationId += 1
                }
                // The id is emitted only after the insert completes, so a failed insert posts no
                // notification.
                reservationNotificationDao.insert(ReservationNotificationEntity(affiliateId = affId, reservationId = reservationId, keyId = keyId, notificationId = nextNotificationId))
                    .toSingleDefault(nextNotificationId)
            }
            .doOnSuccess { id ->
                // Create a channel for android O and above
                registerNotificationChannels()

                // Create an intent that will get fired when the user taps the notification
                val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
                    ?: throw IllegalArgumentException("Required value was null.")
                // Opens the launch activity in a new task, clearing whatever task it already had.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                intent.putExtra("navigateToMenu", "Mobile Key")
                // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
                // PendingIntent, each new one updating its extras.
                val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

                val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                // The channel id is used on Android O and above and ignored below.
                val notificationBuilder = NotificationCompat.Builder(ContextThemeWrapper(context, IceThemeUtils.propertyTheme), CHANNEL_RESERVATIONS)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(soundUri)
                    .setContentIntent(pendingIntent)

                // Show the notification
                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // The id posted here is the one stored in the database row, so the two correspond.
                manager.notify(id, notificationBuilder.build())
            }
            .doAfterSuccess { id ->
                IceLogger.d(TAG, "Display notification with id=" + id)
            }
            .ignoreElement()
    }

    /**
     * Called before each notification; recreating a channel that already exists doesn't add a
     * second one, and below O this does nothing.
     */
    private fun registerNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Reservations channel registration
            val name = context.getString(R.string.key_notification_channel_main)
            val description = context.getString(R.string.key_notification_channel_desc_main)
            val channel = NotificationChannel(CHANNEL_RESERVATIONS, name, NotificationManager.IMPORTANCE_DEFAULT)
            channel.description = description
            channel.enableLights(true)
            channel.enableVibration(true)
            manager.createNotificationChannel(channel)
        }
    }
}
