/*
 * Drives the loader activity under Robolectric against the shared test server. Each test opens it
 * with a settings URL and extras, answers its location-permission request, then pumps the main
 * looper until it starts the next screen or shows its modal dialog. The assertions then read the
 * singletons the loader filled (guest, hotel, session), the request bodies the server recorded per
 * path, and the screen or dialog it reached. Success and failure cases differ only in how the
 * launch URL or the server's JSON sections were changed, and that change must come before open is
 * called.
 */
package com.tornelia.icedroidplus.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.gson.JsonObject;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.domain.HotelInformation;
import com.tornelia.icedroidplus.core.global.domain.GuestReservation;
import com.tornelia.icedroidplus.core.global.location.GeofenceManager;
import com.tornelia.icedroidplus.core.utility.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

public class LoaderTest extends HotelAppTest {
    /**
     * Set by open and read by runLoader and assertDialogShows, so both need open to have run
     * first.
     */
    private IceApplication loader;

    /**
     * Opens the loader with the given settings URL and answers its permission request, as the
     * caller and the system would.
     */
    private void open(String settingsUrl) {
        open(new Intent(RuntimeEnvironment.getApplication(), IceApplication.class)
                .putExtra("propertyRemoteSettings", settingsUrl));
    }

    private void open(Intent launch) {
        // setup runs the activity through create, start and resume before the permission answer
        // below is delivered.
        loader = Robolectric.buildActivity(IceApplication.class, launch).setup().get();
        // The answer carries empty permission and result arrays. The geofence test grants
        // ACCESS_FINE_LOCATION on the application before calling open instead.
        loader.onRequestPermissionsResult(IceApplication.ACCESS_FINE_LOCATION_ID, new String[0], new int[0]);
    }

    /**
     * Runs the main looper until the loader starts the next screen, shows a dialog, or the time is
     * up; returns the next screen's intent.
     */
    private Intent runLoader() throws InterruptedException {
        // At most 200 rounds with a 50 ms sleep, about 10 s of wall time, gives the loader's
        // background requests room to answer before the wait gives up with null.
        for (int i = 0; i < 200; i++) {
            // Idling runs whatever the background work has posted back to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // getNextStartedActivity consumes each intent, so an intent without a component is
            // dropped and only an explicit screen start ends the wait.
            if (next != null && next.getComponent() != null) {
                return next;
            }
            // A dialog means the loader stopped on an error. Returning null lets the failure tests
            // assert on the dialog's text.
            if (loader.getSupportFragmentManager().findFragmentByTag("IceModalDialog") != null) {
                return null;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private void assertDialogShows(String message) {
        // Idles once more so a dialog committed in the last round is attached before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) loader.getSupportFragmentManager().findFragmentByTag("IceModalDialog");
        assertNotNull(dialog);
        // The message is searched in the dialog's own window decor, not among the activity's
        // views.
        assertNotNull(find(dialog.requireDialog().getWindow().getDecorView(), message));
    }

    @Test
    public void settingsAndSessionFromTheServerOpenTheMainScreen() throws Exception {
        // With the server's default sections the loader succeeds end to end.
        open(server.getSettingsUrl());
        Intent next = runLoader();
        assertNotNull(next);
        assertEquals(MainIceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("guest-1", GuestUserInfo.getInstance().guestUserId);
        assertEquals("Harbour Hotel", HotelInformation.getInstance().name);
        // The device-version check posts the app's version string in its body.
        assertTrue(server.posted("IceService.asmx/CheckDeviceVersion").get(0).contains("4.32.0"));

        // The started intent is replayed into a real main activity, whose menus arrive
        // asynchronously, hence the wait on mMenus.
        MainIceActivity main = Robolectric.buildActivity(MainIceActivity.class, next).setup().get();
        assertTrue(idleUntil(() -> Session.getInstance().mMenus != null));
        assertNotNull(main.findViewById(R.id.MainLayout_Content));
        assertEquals("Dining", Session.getInstance().mMenus.get(0).title);
    }

    @Test
    public void sessionUpdateRefreshesOnlyWhenDueOrForced() throws Exception {
        open(server.getSettingsUrl());
        assertNotNull(runLoader());
        // Runnable::run, used as the executor, runs each task at once on the calling thread.
        Session.getInstance().update(loader, false, "first", Runnable::run);
        int menuCalls = server.posted("WSSystemFunction.asmx/getUserMainMenus").size();
        assertTrue(menuCalls > 0);
        assertEquals("msg-1", Session.getInstance().mMessages.get(0).messageId);

        // A second unforced update right after the first is not due, so the menu request count
        // must stay the same.
        Session.getInstance().update(loader, false, "second", Runnable::run);
        assertEquals(menuCalls, server.posted("WSSystemFunction.asmx/getUserMainMenus").size());

        // Passing true forces the refresh: exactly one more menu request, and the guest is fetched
        // again.
        Session.getInstance().update(loader, true, "third", Runnable::run);
        assertEquals(menuCalls + 1, server.posted("WSSystemFunction.asmx/getUserMainMenus").size());
        assertTrue(server.posted("WSGuestUser.asmx/getUser").size() > 1);
    }

    @Test
    public void launchReservationLogsThatGuestInAndExtrasGoOn() throws Exception {
        GuestReservation reservation = new GuestReservation();
        reservation.mGNR = "GNR-807";
        reservation.mLastName = "Hopper";
        // With a reservation extra the guest is logged in through getUserAccess by the
        // reservation's GNR, and the navigateToMenu extra is expected on the next screen's intent.
        open(new Intent(RuntimeEnvironment.getApplication(), IceApplication.class)
                .putExtra("propertyRemoteSettings", server.getSettingsUrl())
                .putExtra("guestReservation", reservation)
                .putExtra("navigateToMenu", "Dining"));
        Intent next = runLoader();
        assertEquals("guest-2", GuestUserInfo.getInstance().guestUserId);
        assertEquals("807", GuestUserInfo.getInstance().roomNo);
        assertTrue(server.posted("WSGuestUser.asmx/getUserAccess").get(0).contains("<GNR>GNR-807</GNR>"));
        // No getUser call shows the reservation path took the place of the usual guest lookup.
        assertTrue(server.posted("WSGuestUser.asmx/getUser").isEmpty());
        assertEquals("Dining", next.getStringExtra("navigateToMenu"));
    }

    @Test
    public void inRoomTabletOpensTheDashboard() throws Exception {
        // Must be called before open, so the loader sees the tablet mode when it picks its next
        // screen.
        asInRoomTablet();
        open(server.getSettingsUrl());
        Intent next = runLoader();
        assertEquals(DashboardIceActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void backLeavesALoaderStartedWithoutTheMobileKeyButton() {
        open(new Intent(RuntimeEnvironment.getApplication(), IceApplication.class)
                .putExtra("propertyRemoteSettings", server.getSettingsUrl())
                .putExtra("noMobileKeyButton", true));
        // Back is pressed while the loader is still loading; runLoader is never called.
        loader.onBackPressed();
        assertTrue(loader.isFinishing());
    }

    @Test
    public void settingsUrlWithoutHttpsIsRefused() throws Exception {
        // Only the scheme is changed, so the refusal comes from the URL check alone and no
        // device-version request is made.
        open(server.getSettingsUrl().replace("https://", "http://"));
        assertNull(runLoader());
        assertDialogShows(loader.getString(R.string.remote_settings_url_must_start_with_https));
        assertTrue(server.posted("IceService.asmx/CheckDeviceVersion").isEmpty());
    }

    @Test
    public void icsUrlWithoutHttpsIsRefused() throws Exception {
        // The settings section's ics_url is overridden with an http address before the loader
        // reads it.
        server.section("settings").addProperty("ics_url", "http://localhost/ics/");
        open(server.getSettingsUrl());
        assertNull(runLoader());
        assertDialogShows(loader.getString(R.string.ics_url_must_start_with_https));
    }

    @Test
    public void rejectedVersionShowsTheServersMessageAndStops() throws Exception {
        JsonObject answer = new JsonObject();
        answer.addProperty("valid", false);
        answer.addProperty("message", "Please update the app");
        // The device-version answer is replaced with valid false and a message. The loader shows
        // that message verbatim and makes no guest call.
        server.section("ics").add("IceService.asmx/CheckDeviceVersion", answer);
        open(server.getSettingsUrl());
        assertNull(runLoader());
        assertDialogShows("Please update the app");
        assertTrue(server.posted("WSGuestUser.asmx/getUser").isEmpty());
    }

    @Test
    public void unreachableServerShowsTheLoadingError() throws Exception {
        String url = server.getSettingsUrl();
        // The URL is read before stop, so it still names the server that no longer answers.
        server.stop();
        open(url);
        assertNull(runLoader());
        assertDialogShows(loader.getString(R.string.no_internet_error_message_text));
    }

    /** A phone's loader fences the hotel for the host app's receiver, which is told the ICS address. */
    @Test
    public void loaderFencesTheHotelForTheHostAppsReceiver() throws Exception {
        // FENCES is static and outlives a test, so it is emptied first; the size check then counts
        // only this loader's fence.
        GeofencingClient.FENCES.clear();
        // The permission is granted on the application before open, so the loader's location check
        // passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open(new Intent(RuntimeEnvironment.getApplication(), IceApplication.class)
                .putExtra("propertyRemoteSettings", server.getSettingsUrl())
                .putExtra("geofenceServiceName", HostGeofenceReceiver.class.getName()));
        assertNotNull(runLoader());
        assertEquals(1, GeofencingClient.FENCES.size());
        Map.Entry<PendingIntent, List<Geofence>> fenced = GeofencingClient.FENCES.entrySet().iterator().next();
        Geofence hotel = fenced.getValue().get(0);
        assertEquals("Harbour Hotel", hotel.getRequestId());
        assertEquals(40.7128, hotel.getLatitude(), 1e-9);
        assertEquals(-74.006, hotel.getLongitude(), 1e-9);
        // The fence has a 500 m radius and fires on exit and dwell, but not on enter.
        assertEquals(500, hotel.getRadius(), 0);
        assertEquals(Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL, hotel.getTransitionTypes());
        // The intent saved in the PendingIntent shows which receiver the fence will wake and with
        // what extra.
        Intent fired = shadowOf(fenced.getKey()).getSavedIntent();
        assertEquals(HostGeofenceReceiver.class.getName(), fired.getComponent().getClassName());
        // The ICS address handed over is the server's base URL followed by /ics/.
        assertEquals(server.getBaseUrl() + "/ics/", fired.getStringExtra(GeofenceManager.ICS_KEY));
    }

    /** The host app's receiver of the hotel fence's events. */
    public static class HostGeofenceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
