/*
 * Starts the app as an in-room tablet so it lands on DashboardIceActivity, then drives the
 * dashboard's buttons and the screens they open against the fake server. Many tests build the next
 * activity or service themselves from the recorded intent, since Robolectric records those starts
 * rather than running them. Tests wait with idleUntil where data arrives asynchronously. State
 * that outlives one screen, such as alarm times, units and brightness, is checked through IceCache
 * keys, and those keys are what tie the screens together.
 */
package com.tornelia.icedroidplus.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.enums.StoreType;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.domain.RadioStation;
import com.tornelia.icedroidplus.core.fragments.AlarmSettingDialogFragment;
import com.tornelia.icedroidplus.core.fragments.RadioStationDialogFragment;
import com.tornelia.icedroidplus.core.utility.IceRadioManager;
import com.tornelia.icedroidplus.core.utility.IceUpdateService;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import java.time.Duration;
import java.util.List;

/** The in-room dashboard and what it opens. */
public class DashboardTest extends HotelAppTest {

    private Activity dashboard;

    @Before
    public void openDashboard() {
        // Tablet mode must be set before startApp, since it decides which first activity opens.
        asInRoomTablet();
        dashboard = startApp();
        assertEquals(DashboardIceActivity.class, dashboard.getClass());
    }

    @Test
    public void greetingNamesTheGuest() {
        TextView greeting = dashboard.findViewById(R.id.dashboardlayout_guestname);
        // The greeting joins a fixed prefix with the fake server's guest name, and it appears only
        // after that request finishes.
        assertTrue(idleUntil(() -> "Welcome, Ada".contentEquals(greeting.getText())));
    }

    @Test
    public void diningButtonOpensTheTabletMainMenuOnDining() {
        dashboard.findViewById(R.id.dashboardlayout_diningbutton).performClick();
        // The click only records the intent; the test then builds MainIceActivity from it so that
        // the navigateToMenu extra takes effect.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Dining", next.getStringExtra("navigateToMenu"));
        Activity main = Robolectric.buildActivity(MainIceActivity.class, next).setup().get();
        assertTrue(idleUntil(() -> find(main, "In-Room Dining") != null));

        tap(main, "In-Room Dining");
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StoreIceActivity.class.getName(), store.getComponent().getClassName());
        // The store is opened with its type passed as a serializable extra.
        assertEquals(StoreType.DINING, store.getSerializableExtra("storeType"));
    }

    @Test
    public void settingsSwitchTheClockTheWeatherUnitsAndTheBrightness() {
        dashboard.findViewById(R.id.dashboardlayout_settingsbutton).performClick();
        idle();
        View settings = ((FragmentActivity) dashboard).getSupportFragmentManager()
                .findFragmentByTag("SettingsFragment").requireView();

        settings.findViewById(R.id.settingsfragment_time24).performClick();
        // The choice is stored at once. The clock switches to one or two hour digits, a colon and
        // two minute digits, with no AM or PM.
        assertTrue(IceCache.get(dashboard, "time24Hour", false));
        TextView clock = dashboard.findViewById(R.id.timealarmlayout_timedisplay);
        assertTrue(clock.getText().toString(), clock.getText().toString().matches("\\d{1,2}:\\d{2}"));

        // the hotel reports 20 in Celsius
        TextView weather = dashboard.findViewById(R.id.weather_currenttemptext);
        assertTrue(idleUntil(() -> "20".contentEquals(weather.getText())));
        // Switching to Fahrenheit converts the Celsius reading on the spot: 20 × 9/5 + 32 = 68.
        // Switching back shows 20 again, and each choice is stored as a single letter.
        settings.findViewById(R.id.settingsfragment_temperaturef).performClick();
        assertEquals("F", IceCache.get(dashboard, "users_preferred_weather_unit", ""));
        assertEquals("68", weather.getText().toString());
        settings.findViewById(R.id.settingsfragment_temperaturec).performClick();
        assertEquals("C", IceCache.get(dashboard, "users_preferred_weather_unit", ""));
        assertEquals("20", weather.getText().toString());

        SeekBar brightness = settings.findViewById(R.id.settingsfragment_volume);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settingsfragment_brightness_container).getVisibility());
        brightness.setProgress(128);
        // setProgress alone does not end a drag, so the test calls onStopTrackingTouch, which is
        // where the brightness is applied.
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        // Progress 128 of 255 sets the window brightness to about 0.502 and is stored as the
        // percentage 50.
        assertEquals(128 / 255f, dashboard.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(50, (int) IceCache.get(dashboard, "brightnessLevel", 0));
    }

    @Test
    public void idleTimeoutsDimTheScreenAndThenDarkenIt() {
        // Startup schedules both timeouts as alarms, told apart by the timeoutFlag extra: 1 for
        // the idle timeout, and 2 for the one addressed to the dashboard itself.
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf(dashboard.getSystemService(AlarmManager.class)).getScheduledAlarms();
        Intent idle = null;
        Intent complete = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getIntExtra("timeoutFlag", 0) == 1) {
                idle = intent;
                // the hotel's LoginTimeOut is 30 minutes
                assertEquals(30 * 60_000L, alarm.getTriggerAtMs() - System.currentTimeMillis(), 5_000);
            } else if (intent.getIntExtra("timeoutFlag", 0) == 2) {
                complete = intent;
            }
        }
        // If either alarm is missing, its intent stays null and this check or the deliveries below
        // fail.
        assertEquals(DashboardIceActivity.class.getName(), complete.getComponent().getClassName());

        ((DashboardIceActivity) dashboard).onNewIntent(complete);
        // Delivering the flag-2 intent to the running dashboard, then one second of main-looper
        // time, darkens the window to 0.01 and lays the overlay at alpha 0.9.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0.01f, dashboard.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(0.9f, dashboard.findViewById(R.id.dashboard_dimoverlay).getAlpha(), 0.001f);

        ((DashboardIceActivity) dashboard).onNewIntent(idle);
        // The flag-1 intent dims instead: idleDimTimeout plus one second of looper time leaves the
        // brightness below 0.2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GlobalSettings.getInstance().idleDimTimeout + 1000));
        assertTrue(dashboard.getWindow().getAttributes().screenBrightness < 0.2f);
    }

    @Test
    public void languageChoiceRestartsTheAppInThatLanguage() {
        dashboard.findViewById(R.id.dashboardlayout_language).performClick();
        idle();
        // Picking a language stores its id under the language key, records a start aimed at the
        // IceApplication class, and finishes the dashboard.
        tap(dashboard, "Fran\u00e7ais");
        assertEquals("00000000-0000-0000-0000-000000000002", IceCache.get(dashboard, "language", ""));
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IceApplication.class.getName(), restart.getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void mainMenuShowsAllMenusAndItsNavigationReturnsToTheDashboard() {
        dashboard.findViewById(R.id.dashboardlayout_mainmenubutton).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The dashboard passes this extra to the main menu; the navigation dialog checked below
        // then shows its dashboard row.
        assertTrue(next.getBooleanExtra("enableActivityBackNavigation", false));
        FragmentActivity main = Robolectric.buildActivity(MainIceActivity.class, next).setup().get();
        assertTrue(idleUntil(() -> find(main, "View all") != null));
        tap(main, "View all");
        ListView sections = main.findViewById(R.id.allmenu_sections);
        assertTrue(idleUntil(() -> sections.getAdapter() != null));
        // the hotel's menus have no children, so they make the one group without a header
        assertEquals(1, sections.getAdapter().getCount());
        // The menu request names the device as android-tablet.
        assertTrue(server.posted("IceService.asmx/GetAllMenuCards").get(0).contains("android-tablet"));

        // The logo opens the navigation dialog, and its dashboard entry starts
        // DashboardIceActivity.
        main.findViewById(R.id.MainLayout_LogoImage).performClick();
        idle();
        View navigation = main.getSupportFragmentManager().findFragmentByTag("NavigationDialogFragment").requireView();
        assertEquals(View.VISIBLE, navigation.findViewById(R.id.navigationDialog_dashboardLayout).getVisibility());
        navigation.findViewById(R.id.navigationDialog_dashboard).performClick();
        assertEquals(DashboardIceActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alarmIsSetRingsAndStopsAndASecondAlarmAtTheSameTimeIsRefused() {
        dashboard.findViewById(R.id.timealarmlayout_alarmicon1).performClick();
        idle();
        View settings = ((FragmentActivity) dashboard).getSupportFragmentManager()
                .findFragmentByTag(AlarmSettingDialogFragment.TAG).requireView();
        ListView sounds = settings.findViewById(R.id.alarmsettings_soundchoicelistview);
        // Sound choice 3 maps to R.raw.digital, which travels in the alarm's AlarmSoundKey extra.
        sounds.performItemClick(null, 3, 3);
        settings.findViewById(R.id.alarmsettings_savebutton).performClick();
        idle();

        AlarmManager alarms = dashboard.getSystemService(AlarmManager.class);
        // Saving registers an alarm clock whose show intent opens AlarmOnIceActivity; the stored
        // AlarmMSTime1 must equal its trigger time, which lies in the future.
        AlarmManager.AlarmClockInfo next = alarms.getNextAlarmClock();
        Intent ring = shadowOf(next.getShowIntent()).getSavedIntent();
        assertEquals(AlarmOnIceActivity.class.getName(), ring.getComponent().getClassName());
        assertEquals(R.raw.digital, ring.getIntExtra("AlarmSoundKey", 0));
        assertEquals(next.getTriggerTime(), (long) IceCache.get(dashboard, "AlarmMSTime1", 0L));
        assertTrue(next.getTriggerTime() > System.currentTimeMillis());
        assertTrue(dashboard.findViewById(R.id.timealarmlayout_alarmicon1).isActivated());
        TextView shown = dashboard.findViewById(R.id.timealarmlayout_alarm1valuetextview);
        // The default time is a whole hour, so the shown value has :00 after the hour and may end
        // in a suffix.
        assertTrue(shown.getText().toString(), shown.getText().toString().matches("\\d{1,2}:00.*"));

        // the second alarm offers the same default time, which the first already holds
        dashboard.findViewById(R.id.timealarmlayout_alarmicon2).performClick();
        idle();
        View second = ((FragmentActivity) dashboard).getSupportFragmentManager()
                .findFragmentByTag(AlarmSettingDialogFragment.TAG).requireView();
        second.findViewById(R.id.alarmsettings_savebutton).performClick();
        idle();
        // Saving the same time for alarm 2 is refused, and its status stays false.
        assertFalse(IceCache.get(dashboard, "AlarmStatus2", false));

        // The ringing screen's buttons are the children of the first view in its content root,
        // with snooze first and stop second.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) Robolectric.buildActivity(AlarmOnIceActivity.class, ring)
                .setup().get().findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(0).performClick();
        long snoozed = IceCache.get(dashboard, "AlarmMSTime1", 0L);
        // Snoozing moves AlarmMSTime1 to ten minutes from now, give or take five seconds.
        assertEquals(10 * 60_000L, snoozed - System.currentTimeMillis(), 5_000);

        // A second ringing screen is built because the first one was used for snoozing. Stopping
        // finishes it, turns alarm 1 off and leaves no alarm clock scheduled.
        AlarmOnIceActivity ringing = Robolectric.buildActivity(AlarmOnIceActivity.class, ring).setup().get();
        ((ViewGroup) ((ViewGroup) ringing.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        assertTrue(ringing.isFinishing());
        assertFalse(IceCache.get(dashboard, "AlarmStatus1", false));
        assertNull(alarms.getNextAlarmClock());
    }

    @Test
    public void anAlarmThatHasPassedIsClearedWhenTheAppStarts() {
        // An alarm one minute in the past with its status on is what startup must clear.
        IceCache.put(dashboard, "AlarmMSTime1", System.currentTimeMillis() - 60_000);
        IceCache.put(dashboard, "AlarmStatus1", true);
        startApp();
        assertFalse(IceCache.get(dashboard, "AlarmStatus1", false));
        // The default of 1 tells a stored 0 apart from a missing key.
        assertEquals(0L, (long) IceCache.get(dashboard, "AlarmMSTime1", 1L));
    }

    @Test
    public void radioPlaysAStationOfTheFeedPausesItAndReportsOneThatCannotBeReached() {
        // The shadow media player is told that one station's stream lasts an hour and takes 100 ms
        // to prepare, and that the other station's stream throws when it loads.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.getBaseUrl() + "/feeds/radio/harbour-jazz"),
                new ShadowMediaPlayer.MediaInfo(3_600_000, 100));
        ShadowMediaPlayer.addException(DataSource.toDataSource(server.getBaseUrl() + "/feeds/radio/blue-note"),
                new IOException("unreachable"));
        dashboard.findViewById(R.id.radiofragment_play).performClick();
        idle();
        ListView stations = ((FragmentActivity) dashboard).getSupportFragmentManager()
                .findFragmentByTag(RadioStationDialogFragment.TAG).requireView().findViewById(R.id.radiostationfragment_stations);
        assertTrue(idleUntil(() -> stations.getAdapter() != null));
        // the first genre in name order is Jazz, with its two stations
        assertEquals(2, stations.getAdapter().getCount());
        assertEquals("Harbour Jazz", ((RadioStation) stations.getItemAtPosition(0)).name);

        stations.performItemClick(null, 0, 0);
        // One second of looper time covers the 100 ms preparation before playing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(IceRadioManager.getInstance().isPlaying());
        assertEquals("Harbour Jazz", ((TextView) dashboard.findViewById(R.id.radiofragment_stationname)).getText().toString());
        // Once the radio plays, the same play button pauses it.
        dashboard.findViewById(R.id.radiofragment_play).performClick();
        assertFalse(IceRadioManager.getInstance().isPlaying());

        stations.performItemClick(null, 1, 1);
        idle();
        // A station whose stream fails to load is reported by name in a toast.
        assertEquals("Blue Note Paris is not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sleepTimerChosenInTheStationDialogCountsDownOnTheDashboard() {
        dashboard.findViewById(R.id.radiofragment_play).performClick();
        idle();
        View dialog = shownView((FragmentActivity) dashboard, RadioStationDialogFragment.class);
        TextView minutes = dashboard.findViewById(R.id.radiofragment_timerremainingminutes);

        // Choosing 30 shows the remaining minutes on the dashboard after a second of looper time,
        // with the minutes label visible.
        dialog.findViewById(R.id.radiostationfragment_timer30).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("30", minutes.getText().toString());
        assertTrue(dashboard.findViewById(R.id.radiofragment_timerminuteslabel).isShown());

        // the timers are one choice: 90 minutes replaces the 30, and off ends the countdown
        dialog.findViewById(R.id.radiostationfragment_timer90).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(((RadioButton) dialog.findViewById(R.id.radiostationfragment_timer30)).isChecked());
        assertEquals("90", minutes.getText().toString());
        dialog.findViewById(R.id.radiostationfragment_timeroff).performClick();
        idle();
        // The sleep timer is checked on the radio manager itself, not only through the label.
        assertFalse(IceRadioManager.getInstance().isSleepTimerRunning());
        assertEquals("Off", minutes.getText().toString());
    }

    @Test
    public void voipButtonAppearsWhenTheHotelsVoipAppIsInstalledAndOpensIt() {
        server.section("settings").addProperty("voip_service_quick_access_package", "com.example.voip");
        Activity restarted = startApp();
        View voip = restarted.findViewById(R.id.dashboardlayout_voipbutton);
        // The VoIP package is named in settings but not installed, so the button stays gone.
        assertEquals(View.GONE, voip.getVisibility());

        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.voip";
        shadowOf(restarted.getPackageManager()).installPackage(app);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.voip";
        launcher.activityInfo.name = "com.example.voip.Call";
        shadowOf(restarted.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.voip"), launcher);
        // After the package and a launcher activity for it are registered, the package-added
        // broadcast makes the dashboard show the button.
        restarted.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.voip")));
        idle();
        assertEquals(View.VISIBLE, voip.getVisibility());

        voip.performClick();
        // The click starts an activity in the VoIP package.
        assertEquals("com.example.voip", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void updateServiceRefreshesTheGuestWhileTheDashboardShows() throws InterruptedException {
        // A ten-second interval keeps the wait below short.
        server.section("settings").addProperty("update_interval_in_seconds", "10");
        startApp();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(IceUpdateService.class.getName(), started.getComponent().getClassName());
        // The recorded service intent is run by building the service and starting it by hand; the
        // guest name is then changed on the fake server.
        Robolectric.buildService(IceUpdateService.class, started).create().startCommand(0, 1);
        server.section("ics").getAsJsonObject("WSGuestUser.asmx/getUser").addProperty("GuestName", "Ada King");

        // the service's timer runs on its own thread, every ten seconds at the least
        for (int i = 0; i < 150 && !"Ada King".equals(GuestUserInfo.getInstance().guestName); i++) {
            // Each pass waits 100 ms on the test thread, so 150 passes allow 15 seconds, enough
            // for at least one refresh at ten seconds.
            Thread.sleep(100);
        }
        assertEquals("Ada King", GuestUserInfo.getInstance().guestName);
    }
}
