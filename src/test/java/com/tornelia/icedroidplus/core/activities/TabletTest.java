/*
 * Checks that on a large landscape screen with the dashboard setting off, the main menu's weather
 * quick launch shows the temperature in the locale's unit and opens a two-day forecast, and that
 * choosing Celsius there stores the choice and redraws both views.
 */
package com.tornelia.icedroidplus.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.utility.IceCache;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A tablet in a public place, without the in-room dashboard: the main menu's own quick launches. */
public class TabletTest extends HotelAppTest {

    private FragmentActivity main;

    @Before
    public void openTabletMainMenu() {
        // Set before the app starts, so its first layout uses the sw800dp landscape resources.
        RuntimeEnvironment.setQualifiers("+sw800dp-land");
        server.section("settings").addProperty("dashboard", "false");
        main = (FragmentActivity) startApp();
        assertEquals(MainIceActivity.class, main.getClass());
    }

    @Test
    public void weatherQuickLaunchOpensTheForecastAndSwitchesItsUnit() {
        Button weather = main.findViewById(R.id.MainLayout_WeatherQuickLaunch);
        // The button is read only once it becomes visible after idling.
        assertTrue(idleUntil(() -> weather.getVisibility() == View.VISIBLE));
        // the hotel reports 20 in Celsius; this device's locale prefers Fahrenheit
        assertTrue(weather.getText().toString(), weather.getText().toString().startsWith("68"));

        weather.performClick();
        idle();
        View dialog = main.getSupportFragmentManager().findFragmentByTag("WeatherDialogFragment").requireView();
        LinearLayout days = dialog.findViewById(R.id.weather_layoutdays);
        assertTrue(idleUntil(() -> days.getChildCount() == 2));
        TextView high = days.getChildAt(0).findViewById(R.id.weatherforecastitem_high);
        // The first day's high of 25 °C shows as 77, since 25 × 9/5 + 32 = 77.
        assertEquals("77\u00ba", high.getText().toString());

        dialog.findViewById(R.id.weatherdialog_c).performClick();
        // The Celsius choice is stored as true under weatherUnit; the open forecast redraws at
        // once, while the quick launch updates only after idling.
        assertTrue(IceCache.get(main, "weatherUnit", false));
        assertEquals("25\u00ba", high.getText().toString());
        assertTrue(idleUntil(() -> weather.getText().toString().startsWith("20")));
    }
}
