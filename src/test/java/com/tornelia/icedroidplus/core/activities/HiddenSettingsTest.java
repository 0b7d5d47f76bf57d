/*
 * Checks the hidden route to the technician settings. Five clicks on a hidden button open a
 * password dialog; a wrong password locks the route for five seconds; the right one opens the
 * settings screen and finishes the main one. The server settings hold only the password's SHA-256,
 * as upper-case hex. The test then moves the remote settings address on that screen and follows
 * the restart into the loader.
 */
package com.tornelia.icedroidplus.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.constants.Keys;
import com.tornelia.icedroidplus.core.global.utility.IceCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;

/** Five taps on the hidden button, the technician's password and its lock-out, the settings. */
public class HiddenSettingsTest extends HotelAppTest {

    /**
     * Hex of the SHA-256 of the UTF-8 bytes. The signum 1 keeps the BigInteger positive, and %064x
     * pads with leading zeros, so a digest whose first byte is 0x0a still gives 64 digits rather
     * than 63.
     */
    private static String sha256(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%064x", new BigInteger(1, digest));
    }

    /**
     * Depth-first, checking the view itself first: gives the first EditText in child order, or
     * null if the tree has none.
     */
    private static EditText field(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the hidden button five times and answers the password dialog, if one opens. */
    private boolean enterPassword(Activity main, String password) {
        Dialog before = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 5; i++) {
            main.findViewById(R.id.MainLayout_HiddenSettings).performClick();
        }
        // If the latest dialog is still the one from before, the clicks opened nothing; this is
        // how the lock-out shows up here.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == before || dialog == null) {
            return false;
        }
        field(dialog.getWindow().getDecorView()).setText(password);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted, so the toast or the next screen exists when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    @Test
    public void technicianPasswordOpensTheSettingsAfterTheLockOutOfAWrongOne() throws Exception {
        server.section("settings").addProperty("passcode", sha256("harbour-tech").toUpperCase());
        Activity main = startApp();

        assertTrue(enterPassword(main, "guess"));
        assertEquals(main.getString(R.string.invalid_password_please_wait, 5), ShadowToast.getTextOfLatestToast());
        // Tried within the five seconds, even the right password gets no dialog.
        assertFalse(enterPassword(main, "harbour-tech"));
        assertEquals(main.getString(R.string.wait_for_lockout_time_to_elapse), ShadowToast.getTextOfLatestToast());

        // Moves the looper clock past the lock-out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(enterPassword(main, "harbour-tech"));
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GlobalSettingsIceActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(main.isFinishing());

        Activity screen = Robolectric.buildActivity(GlobalSettingsIceActivity.class, settings).setup().get();
        EditText url = field(screen.getWindow().getDecorView());
        assertEquals(server.getSettingsUrl(), url.getText().toString());
        // the hotel's settings move to an address the server doesn't have yet: the restart loads that one
        url.setText(server.getBaseUrl() + "/settings/moved.json");
        tap(screen, screen.getString(android.R.string.ok));
        // OK stores the new address in the cache and starts the loader again.
        assertEquals(server.getBaseUrl() + "/settings/moved.json", IceCache.get(screen, Keys.REMOTE_SETTINGS_URL, ""));
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        IceApplication loader = Robolectric.buildActivity(IceApplication.class, restart).setup().get();
        // Empty permission and result arrays answer the location request, the same call startApp
        // uses to move the loader on.
        loader.onRequestPermissionsResult(IceApplication.ACCESS_FINE_LOCATION_ID, new String[0], new int[0]);
        assertTrue(idleUntil(() -> loader.getSupportFragmentManager().findFragmentByTag("IceModalDialog") != null));
    }
}
