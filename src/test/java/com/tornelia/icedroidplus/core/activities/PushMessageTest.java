/*
 * Starts the app as an in-room tablet and calls the Firebase messaging service's callbacks
 * directly, first with a new token and then with a data message. The token must be cached and
 * registered with the server. The message must become a notification whose intent carries the
 * show-message action and, once queued work runs, a message dialog on the dashboard. The dashboard
 * activity serves as the context for the cache, the notification manager and the fragment lookup
 * alike.
 */
package com.tornelia.icedroidplus.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.fragments.IceMessageDialogFragment;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.utility.firebase.IceFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;

/** On an in-room tablet, a new push token is registered, and a hotel message is shown. */
public class PushMessageTest extends HotelAppTest {

    @Test
    public void newTokenIsRegisteredAndAMessageIsNotifiedAndShown() {
        asInRoomTablet();
        Activity dashboard = startApp();
        // create() runs the service's onCreate, so the service is set up before its callbacks are
        // invoked by hand.
        IceFirebaseMessagingService service = Robolectric.buildService(IceFirebaseMessagingService.class).create().get();

        service.onNewToken("token-1");
        assertEquals("token-1", IceCache.get(dashboard, "fcm_token_key", ""));
        assertTrue(sentOnce("IceService.asmx/RegisterICEPushDevice").contains("\"token\":\"token-1\""));

        // the message as the host hands it on
        service.onMessageReceived(new RemoteMessage.Builder("hotel@fcm.googleapis.com")
                .addData("title", "Spa").addData("message", "Your massage is at 3 pm").build());
        // The first notification posted is the one this message raised, and its title comes from
        // the title data entry.
        Notification notification = shadowOf(dashboard.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Spa", shadowOf(notification).getContentTitle().toString());
        assertEquals("com.tornelia.icedroidplus.ACTION_SHOW_MESSAGE",
                shadowOf(notification.contentIntent).getSavedIntent().getAction());

        // The dialog appears only after queued work runs, so the idle must come before the
        // fragment lookup.
        idle();
        IceMessageDialogFragment shown = (IceMessageDialogFragment) ((FragmentActivity) dashboard)
                .getSupportFragmentManager().findFragmentByTag(IceMessageDialogFragment.TAG);
        assertEquals("Your massage is at 3 pm",
                ((TextView) shown.requireView().findViewById(R.id.icemessagedialog_message)).getText().toString());
    }
}
