/*
 * Drives the in-room tablet's room-controls screens against a test room-controls server. The
 * dashboard's button opens a screen, which each test builds from the intent the click records. The
 * test then checks that screen against what the server records and sends back. A server address
 * with a query leads to the web grid instead of the native screen. The dashboard is created by the
 * first call in each test and reused by every later screen that test opens.
 */
package com.tornelia.icedroidplus.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tornelia.android.widget.ThermostatControl;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.utility.IceCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The in-room tablet's room controls over the room-controls server's socket. */
public class RoomControlsTest extends HotelAppTest {

    /**
     * Set by the first roomControls call and reused by later calls in the same test. JUnit makes a
     * new instance for each test, so this setup runs once per test.
     */
    private Activity dashboard;

    /** The screen the dashboard's room-controls button starts, on the room-controls server at that address, not yet created. */
    private ActivityController<? extends Activity> roomControls(String url) throws Exception {
        // Only the first call configures the tablet, so the url argument of later calls is
        // ignored. The thermostat test relies on this when it passes null.
        if (dashboard == null) {
            asInRoomTablet();
            server.section("settings").addProperty("room_controls_server", url);
            // The web grid test later expects this stored room as the page's room query parameter.
            IceCache.put(RuntimeEnvironment.getApplication(), "roomControlsRoom", "1204");
            dashboard = startApp();
        }
        dashboard.findViewById(R.id.dashboardlayout_roomcontrolsbutton).performClick();
        // Robolectric records started activities instead of launching them. The intent is taken
        // from the application's shadow, and this fails with a null intent if the click started
        // nothing.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The class comes from the intent's component, so the test gets whichever screen the
        // dashboard chose for that server address, with the intent's extras.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    @Test
    public void lightIsSwitchedAndSeenBackAndTheScreenReconnectsAfterTheServerDrops() throws Exception {
        // A plain server address gives the native screen. The label turning from off to on shows
        // that the new state came back from the server, not just that the tap happened.
        Activity controls = roomControls(server.roomControls.getUrl()).setup().get();
        assertEquals(RoomControlsIceActivity.class, controls.getClass());
        assertTrue(idleUntil(() -> find(controls, "Ceiling off") != null));

        tap(controls.getWindow().getDecorView(), "Ceiling off");
        assertTrue(idleUntil(() -> Boolean.TRUE.equals(server.roomControls.switchedOn.get("ceiling"))));
        assertTrue(idleUntil(() -> find(controls, "Ceiling on") != null));

        // the server ends the session: the screen connects again and takes commands again
        server.roomControls.drop();
        // More than one connection means the screen opened a new session after the server ended
        // the first.
        assertTrue(idleUntil(() -> server.roomControls.connections.get() > 1));
        View dimmer = controls.findViewById(R.id.roomcontrols_dimmer_layout);
        // Once reconnected, the screen is expected to hide the dimmer layout.
        assertTrue(idleUntil(() -> !dimmer.isShown()));
        assertTrue(idleUntil(() -> find(controls, "Ceiling on") != null || find(controls, "Ceiling off") != null));
        // Either label may show after reconnecting, depending on what the new session reports, so
        // the test taps whichever one is present.
        TextView ceiling = find(controls, "Ceiling on") != null ? find(controls, "Ceiling on") : find(controls, "Ceiling off");
        ceiling.performClick();
        // Two state commands in all: one from the tap before the drop and one from this tap after
        // it. This shows the new session carries commands.
        assertTrue(idleUntil(() -> server.roomControls.commands.stream().filter(command -> command.contains("\"state\"")).count() == 2));
    }

    @Test
    public void thermostatSetPointIsChangedAndSeenBackInTheGuestsScale() throws Exception {
        // the hotel's weather reads in Fahrenheit, so the tablet does too
        server.section("ics").getAsJsonObject("WSSystemFunction.asmx/getWeather").addProperty("Scale", "F");
        // The controller is kept so this screen can be taken through teardown before a second one
        // is opened.
        ActivityController<? extends Activity> shown = roomControls(server.roomControls.getUrl()).setup();
        Activity controls = shown.get();
        // The set point of 70 and the current 74 both arrive in Fahrenheit, each in its own view.
        assertTrue(idleUntil(() -> find(controls, "70" + ThermostatControl.DEGREE_F, R.id.thermostat_temperature) != null));
        assertTrue(find(controls, "74" + ThermostatControl.DEGREE_F, R.id.thermostat_current) != null);

        // one degree up: the set point is sent once the taps have settled, and the server sets it
        controls.findViewById(R.id.thermostat_temperatureup).performClick();
        // Advancing the main looper's clock by two seconds lets the delayed send run. Without this
        // the server never sees the new set point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // One tap of the up button takes the set point from 70 to the 71.0 the server stores for
        // the climate thermostat.
        assertTrue(idleUntil(() -> server.roomControls.thermostats.get("climate").get("targetTemp").getAsDouble() == 71.0));
        assertTrue(server.roomControls.commands.stream().anyMatch(command -> command.contains("\"thermTargetTemp\"")));

        // a screen opened afterwards shows the set point the server keeps
        shown.pause().stop().destroy();
        // The null address is never used here, because the dashboard from the first call already
        // exists.
        Activity again = roomControls(null).setup().get();
        assertTrue(idleUntil(() -> find(again, "71" + ThermostatControl.DEGREE_F, R.id.thermostat_temperature) != null));
    }

    @Test
    public void webGridOpensTheRoomsGridPage() throws Exception {
        // a server address with a query asks for the web grid
        Activity grid = roomControls(server.roomControls.getUrl() + "/?grid").setup().get();
        // The query in the server address chooses the web activity over the native one.
        assertEquals(RoomControlsWebActivity.class, grid.getClass());
        String page = shadowOf((WebView) grid.findViewById(R.id.fullscreenwebactivity_webview)).getLastLoadedUrl();
        Uri url = Uri.parse(page);
        // Only scheme, authority and path are compared here. The query is checked separately by
        // the room assertion below.
        assertEquals(server.roomControls.getUrl() + "/clients/grid", url.getScheme() + "://" + url.getAuthority() + url.getPath());
        // 1204 is the room put into IceCache when the dashboard was set up.
        assertEquals("1204", url.getQueryParameter("room"));
        // The page is fetched for real from the test server, showing that the address the WebView
        // loads serves the room's grid with its light state.
        HttpURLConnection answer = (HttpURLConnection) new URL(page).openConnection();
        assertEquals(200, answer.getResponseCode());
        assertTrue(new String(answer.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("Ceiling light: off"));
    }
}
