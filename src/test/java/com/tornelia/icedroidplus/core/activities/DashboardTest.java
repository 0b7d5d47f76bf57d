package com.tornelia.icedroidplus.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.enums.StoreType;
import com.tornelia.icedroidplus.core.global.utility.IceCache;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J15, J13 on a tablet, J10, J40, J41: the in-room dashboard and what it opens. */
public class DashboardTest extends HotelAppTest {

    private Activity dashboard;

    @Before
    public void openDashboard() {
        RuntimeEnvironment.setQualifiers("+sw800dp-land");
        server.section("settings").addProperty("venue", "inroom");
        dashboard = startApp();
        assertEquals(DashboardIceActivity.class, dashboard.getClass());
    }

    @Test
    public void diningButtonOpensTheTabletMainMenuOnDining() {
        dashboard.findViewById(R.id.dashboardlayout_diningbutton).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Dining", next.getStringExtra("navigateToMenu"));
        Activity main = Robolectric.buildActivity(MainIceActivity.class, next).setup().get();
        assertTrue(idleUntil(() -> find(main, "In-Room Dining") != null));

        tap(main, "In-Room Dining");
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StoreIceActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(StoreType.DINING, store.getSerializableExtra("storeType"));
    }

    @Test
    public void settingsSwitchTheClockTheUnitsAndTheBrightness() {
        dashboard.findViewById(R.id.dashboardlayout_settingsbutton).performClick();
        idle();
        View settings = ((FragmentActivity) dashboard).getSupportFragmentManager()
                .findFragmentByTag("SettingsFragment").requireView();

        settings.findViewById(R.id.settingsfragment_time24).performClick();
        assertTrue(IceCache.get(dashboard, "time24Hour", false));
        TextView clock = dashboard.findViewById(R.id.timealarmlayout_timedisplay);
        assertTrue(clock.getText().toString(), clock.getText().toString().matches("\\d{1,2}:\\d{2}"));

        settings.findViewById(R.id.settingsfragment_temperaturef).performClick();
        assertEquals("F", IceCache.get(dashboard, "users_preferred_weather_unit", ""));
        settings.findViewById(R.id.settingsfragment_temperaturec).performClick();
        assertEquals("C", IceCache.get(dashboard, "users_preferred_weather_unit", ""));

        SeekBar brightness = settings.findViewById(R.id.settingsfragment_volume);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settingsfragment_brightness_container).getVisibility());
        brightness.setProgress(128);
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        assertEquals(128 / 255f, dashboard.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(50, (int) IceCache.get(dashboard, "brightnessLevel", 0));
    }
}
