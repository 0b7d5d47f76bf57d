/*
 * Drives a real ThermostatControl in a Robolectric activity by clicking its up and down buttons
 * and reading the displayed set point. The limits object must be set before updateThermostatLayout
 * and the status after it; without the limits, the buttons stay disabled.
 */
package com.tornelia.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.RoomControlsThermExtra;
import com.tornelia.icedroidplus.core.domain.ThermostatStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The thermostat's own rules: half steps only in Celsius when allowed, set points kept in the room's limits. */
@RunWith(RobolectricTestRunner.class)
public class ThermostatControlTest {

    private ThermostatControl thermostat;

    /**
     * Each call continues from the set point the previous one left, so a test's assertions build
     * on one another.
     */
    private String setPointAfter(int taps, int button) {
        for (int i = 0; i < taps; i++) {
            thermostat.findViewById(button).performClick();
        }
        return ((TextView) thermostat.findViewById(R.id.thermostat_temperature)).getText().toString();
    }

    /**
     * The room allows 18 to 24 degrees Celsius or 64 to 76 degrees Fahrenheit, and the scale comes
     * only from the status.
     */
    private void show(String scale, String target, boolean halfDegrees) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        thermostat = new ThermostatControl(activity);
        RoomControlsThermExtra limits = new RoomControlsThermExtra();
        limits.AllowHalfDegreesCelsius = halfDegrees;
        limits.minimumCelsius = 18;
        limits.maximumCelsius = 24;
        limits.minimumFahrenheit = 64;
        limits.maximumFahrenheit = 76;
        thermostat.setThermExtraInfo(limits);
        thermostat.updateThermostatLayout();
        ThermostatStatus status = new ThermostatStatus();
        status.tempScale = scale;
        status.targetTemp = target;
        thermostat.updateThermostat(status);
    }

    @Test
    public void celsiusHalfStepsStopAtTheRoomsLimits() {
        show(ThermostatStatus.THERM_STATUS_CELSIUS, "21", true);
        assertEquals("21.5" + ThermostatControl.DEGREE_C, setPointAfter(1, R.id.thermostat_temperatureup));
        // From 21.5, ten half steps would reach 26.5, so the display stops at the 24.0 maximum.
        assertEquals("24.0" + ThermostatControl.DEGREE_C, setPointAfter(10, R.id.thermostat_temperatureup));
        // From 24.0, twenty half steps down would reach 14.0, so it stops at the 18.0 minimum.
        assertEquals("18.0" + ThermostatControl.DEGREE_C, setPointAfter(20, R.id.thermostat_temperaturedown));
    }

    @Test
    public void fahrenheitStepsAreWholeDegrees() {
        // Half degrees are allowed here, yet a Fahrenheit step is still one whole degree: 70 goes
        // to 71.
        show(ThermostatStatus.THERM_STATUS_FAHRENHEIT, "70", true);
        assertEquals("71" + ThermostatControl.DEGREE_F, setPointAfter(1, R.id.thermostat_temperatureup));
        // From 71, thirty steps down would reach 41, so the display stops at 64.
        assertEquals("64" + ThermostatControl.DEGREE_F, setPointAfter(30, R.id.thermostat_temperaturedown));
    }

    @Test
    public void withoutTheExtraInfoTheTemperatureButtonsAreDisabled() {
        // No limits object is set, so the layout has no range to work with.
        thermostat = new ThermostatControl(Robolectric.buildActivity(Activity.class).setup().get());
        thermostat.updateThermostatLayout();
        assertFalse(thermostat.findViewById(R.id.thermostat_temperatureup).isEnabled());
        assertFalse(thermostat.findViewById(R.id.thermostat_temperaturedown).isEnabled());
    }
}
