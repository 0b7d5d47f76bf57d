package com.tornelia.icedroidplus.utility.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tornelia.icedroidplus.R;
import com.tornelia.icedroidplus.core.application.IceApp;
import com.tornelia.icedroidplus.core.global.messaging.CloudMessagingHelper;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.mobilekey.fcm.PushMessageData;
import com.tornelia.icedroidplus.core.utility.ActivityAccess;
import com.tornelia.icedroidplus.core.utility.LocalUserMessagesHelper;

import java.util.Map;

/**
 * Handles incoming FCM messages and calls
 * proper services/actors/activities to deliver message data.
 */
public class IceFirebaseMessagingService extends FirebaseMessagingService {
    public static final String TAG = "IceFirebaseMessagingService";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Themed with AppTheme so that theme attributes, such as the notification color, resolve
        // in this service.
        super.attachBaseContext(new ContextThemeWrapper(newBase, R.style.AppTheme));
    }

    /**
     * On new token from FCM refresh, we save it and
     * call to re-register it with ICS and KCS
     *
     * @param token string Newly provided token
     */
    @Override
    public void onNewToken(String token) {
        IceLogger.d(
                TAG,
                "Got new token: " + token
        );

        // Save a copy to cache so we can re-use it
        IceCache.put(this, "fcm_token_key", token);

        // Notify both ICS & KCS about the new token
        CloudMessagingHelper.registerWithIcs(token);
        CloudMessagingHelper.registerWithKcs(this, token);
    }

    /**
     * Receive FCM message and display notification
     *
     * @param message received FCM message
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        // Payload is logged key by key only when logging is on, since it may be large or
        // sensitive.
        if (IceLogger.isLoggingEnabled) {
            IceLogger.d(
                    TAG,
                    "Got message from: " + message.getFrom()
            );

            for (String key : data.keySet()) {
                IceLogger.d(TAG, "Key: " + key);
                IceLogger.d(TAG, "Data: " + data.get(key));
            }
        }

        // Dispatch KeePR push message to Handler for proper process
        try {
            // In-room devices skip push processing; other devices hand the whole payload to the
            // push processor first.
            if (!GlobalSettings.getInstance().isInRoomDevice) {
                IceApp.get(this)
                        .getIceAllatroGlue()
                        .getPushMessageProcessor()
                        .processMessage(PushMessageData.parseData(message.getData()));
            }

            // Runs after the push processor, in the same try, so a throw there means no
            // notification is shown for the message.
            sendNotification(data.get("title"), data.get("message"));
        } catch (Throwable e) {
            // Any Throwable is logged and swallowed so that one bad message does not crash the
            // service.
            IceLogger.e(TAG, "Failed processing push message", e);
        }
    }

    /**
     * Present notification to the user with the
     * proper sound, notification channel,
     * and vibration pattern.
     *
     * @param title Title of the notification
     * @param text  Message of the notification
     */
    private void sendNotification(String title, String text) {
        // A missing title or text alone is allowed; the notification is dropped only when both are
        // empty or null.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(text)) {
            // Ignore empty notifications here
            return;
        }

        ActivityAccess.getInstance().onIcsNotificationReceived(title);

        // Prepare intent to launch on notification click
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // This action and the extras below let the launched activity tell an ICS message apart
        // from a normal launch.
        intent.setAction("com.tornelia.icedroidplus.ACTION_SHOW_MESSAGE");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", "ics_message");
        intent.putExtra("message", text);
        intent.putExtra("title", title);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each new message
        // replaces the previous extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Prepare color to be used on the notification
        TypedValue typedValue = new TypedValue();
        // Resolved from the theme set in attachBaseContext; data holds the color value.
        getTheme().resolveAttribute(R.attr.active_bg_top, typedValue, true);
        int color = typedValue.data;

        // Default notification sound
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Build our notification
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "ice_messages")
                .setSmallIcon(R.drawable.notification_bell)
                .setColor(color)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);

        // If we in room device (improves alerting experience there)
        if (GlobalSettings.getInstance().isInRoomDevice) {
            // We set the defaults (vibration/lights)
            notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

            // If the app is in the background
            if (!GlobalSettings.getInstance().appInForeground) {
                // Show the notification as a full-screen intent
                notificationBuilder.setFullScreenIntent(pendingIntent, true);
            }

            // Broadcasts the Intent to receivers in this app.
            LocalUserMessagesHelper.getInstance(this).sendBroadcast(new Intent("com.tornelia.icedroidplus.ACTION_SHOW_MESSAGE").putExtras(intent));
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating one that already exists keeps the user's
        // existing settings, so importance set here only counts on first creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (GlobalSettings.getInstance().isInRoomDevice) {
                // In-room devices use high importance with lights and vibration so the alert is
                // more noticeable.
                NotificationChannel channel =
                        new NotificationChannel("ice_messages", "Messages", NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(true);
                channel.enableVibration(true);
                notificationManager.createNotificationChannel(channel);
            } else {
                notificationManager.createNotificationChannel(new NotificationChannel("ice_messages", "Messages", NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        // A fixed ID means each new message replaces the one already shown rather than stacking.
        notificationManager.notify(R.id.notification_fcm /* ID of notification */, notificationBuilder.build());
    }
}
