/*
 * Builds the settings screen: an optional screen-brightness slider and paired toggle buttons for
 * temperature unit, distance unit and 12/24-hour time. Each toggle's initial state is read from
 * GlobalSettings or IceCache before its listener is attached. A user change goes through
 * updateSettings, which writes the value to IceCache and then announces it via ActivityAccess. The
 * temperature and time handlers also tell the hosting activity to refresh its weather or clock.
 * Brightness is applied to the activity window and cached as a percentage.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.activities.DashboardIceActivity;
import com.tornelia.icedroidplus.core.activities.MainIceActivity;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.ActivityAccess;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

public class SettingsFragment extends BaseIceFragment {

    public final static String TAG = "SettingsFragment";
    private TextView mTitle;
    private TextView mTemperatureLabel;
    private RadioButton mTemperatureF;
    private RadioButton mTemperatureC;
    private TextView mDistanceLabel;
    private RadioButton mDistanceMi;
    private RadioButton mDistanceKm;
    private TextView mTimeLabel;
    private RadioButton mTime12;
    private RadioButton mTime24;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, R.layout.settings_fragment_layout);
    }

    @Override
    protected void loadFragment() {
        ////////////////////////////////
        // Get framework
        ////////////////////////////////
        mTitle = view.findViewById(R.id.settingsfragment_title);

        ////////////////////////////////
        // Check for screen brightness
        ////////////////////////////////
        if (Utility.isTabletDevice(context)
                && GlobalSettings.getInstance().isInRoomDevice
                && GlobalSettings.getInstance().brightnessControlEnabled) {
            view.findViewById(R.id.settingsfragment_brightness_container).setVisibility(View.VISIBLE);

            // Brightness slider
            SeekBar seekBar = (SeekBar) view.findViewById(R.id.settingsfragment_volume);
            seekBar.setProgressDrawable(mTheme.seekBarTransBgStyle(context));
            // A 0 to 255 range lets the slider value map onto the window brightness fraction by
            // dividing by 255.
            seekBar.setMax(255);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                // Holds the latest slider value so the brightness is applied once, when the touch
                // ends, rather than on every step of a drag.
                int progress = 0;

                public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                    progress = progressValue;
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                    WindowManager.LayoutParams layoutParams = ((Activity) context).getWindow().getAttributes();
                    // Converts to the 0.0 to 1.0 window scale, e.g. progress 128 gives about
                    // 0.502, which is then saved as 50 percent.
                    layoutParams.screenBrightness = progress / 255.0f;
                    ((Activity) context).getWindow().setAttributes(layoutParams);
                    // Save brightness level
                    IceCache.put(context, "brightnessLevel", (int) (layoutParams.screenBrightness * 100));
                }
            });
            // Restores the saved percentage onto the 0 to 255 slider, e.g. 50 percent becomes 127.
            // This only moves the slider; the window brightness is not set here.
            int percentLevel = IceCache.get(context, "brightnessLevel", GlobalSettings.getInstance().defaultBrightnessPercentLevel);
            seekBar.setProgress((int) (((float) percentLevel / 100) * 255));
            seekBar.invalidate();
        }

        ////////////////////////////////
        // Check for temperature unit
        ////////////////////////////////
        boolean useCelsius = GlobalSettings.getInstance().isCelsius(true);

        mTemperatureLabel = view.findViewById(R.id.settingsfragment_temperaturelabel);
        mTemperatureF = view.findViewById(R.id.settingsfragment_temperaturef);
        mTemperatureF.setBackground(mTheme.buttonBgRightCheckedFormSelector(context));
        mTemperatureF.setTextColor(mTheme.buttonTextCheckedSelector(context));
        // setChecked is called before any listener is attached, so filling in the initial state
        // does not write to the cache.
        mTemperatureF.setChecked(!useCelsius);
        mTemperatureC = view.findViewById(R.id.settingsfragment_temperaturec);
        mTemperatureC.setBackground(mTheme.buttonBgLeftCheckedFormSelector(context));
        mTemperatureC.setTextColor(mTheme.buttonTextCheckedSelector(context));
        mTemperatureC.setChecked(useCelsius);
        // Only the Celsius button has a listener; its isChecked value alone decides both the
        // boolean "weatherUnit" setting and the "C"/"F" string stored below.
        mTemperatureC.setOnCheckedChangeListener((buttonView, isChecked) -> {
            updateSettings("weatherUnit", isChecked);

            if (isChecked){
                IceCache.put(context, "users_preferred_weather_unit", "C");
            } else {
                IceCache.put(context, "users_preferred_weather_unit", "F");
            }

            // The two host activities expose different weather refresh calls; the dashboard also
            // receives the new unit.
            if (getActivity() != null && getActivity() instanceof MainIceActivity) {
                ((MainIceActivity) getActivity()).updateWeather();
            } else if(getActivity() != null && getActivity() instanceof DashboardIceActivity){
                ((DashboardIceActivity) getActivity()).updateWeather(isChecked);
            }

        });

        ////////////////////////////////
        // Check for distance unit
        ////////////////////////////////
        boolean kilometers = IceCache.get(context, "distanceUnit", true);

        mDistanceLabel = view.findViewById(R.id.settingsfragment_distancelabel);
        mDistanceMi = view.findViewById(R.id.settingsfragment_distancemi);
        mDistanceMi.setBackground(mTheme.buttonBgRightCheckedFormSelector(context));
        mDistanceMi.setTextColor(mTheme.buttonTextCheckedSelector(context));
        mDistanceMi.setChecked(!kilometers);
        mDistanceKm = view.findViewById(R.id.settingsfragment_distancekm);
        mDistanceKm.setBackground(mTheme.buttonBgLeftCheckedFormSelector(context));
        mDistanceKm.setTextColor(mTheme.buttonTextCheckedSelector(context));
        mDistanceKm.setChecked(kilometers);
        // As with temperature, only the kilometre button saves the choice; miles is stored as
        // false.
        mDistanceKm.setOnCheckedChangeListener((buttonView, isChecked) -> updateSettings("distanceUnit", isChecked));

        ////////////////////////////////
        // Check for time
        ////////////////////////////////
        boolean is24h = GlobalSettings.getInstance().is24Hour();

        // Both time containers are made visible in code every time, so this section always
        // appears.
        view.findViewById(R.id.settingsfragment_timelinearlayout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.settingsfragment_timeframelayout).setVisibility(View.VISIBLE);
        mTimeLabel = view.findViewById(R.id.settingsfragment_timelabel);
        mTime12 = view.findViewById(R.id.settingsfragment_time12);
        mTime12.setBackground(mTheme.buttonBgRightCheckedFormSelector(context));
        mTime12.setTextColor(mTheme.buttonTextCheckedSelector(context));
        mTime12.setChecked(!is24h);
        mTime24 = view.findViewById(R.id.settingsfragment_time24);
        mTime24.setBackground(mTheme.buttonBgLeftCheckedFormSelector(context));
        mTime24.setTextColor(mTheme.buttonTextCheckedSelector(context));
        mTime24.setChecked(is24h);
        // Only the 24-hour button saves the choice, and only the dashboard host is told to redraw
        // its clock.
        mTime24.setOnCheckedChangeListener((buttonView, isChecked) -> {
            updateSettings("time24Hour", isChecked);
            if(getActivity() != null && getActivity() instanceof DashboardIceActivity) {
                ((DashboardIceActivity) getActivity()).updateTime(isChecked);
            }
        });

        if (Utility.isTabletDevice(getActivity())) {
            // Header
            ImageButton close = view.findViewById(R.id.settingsfragment_close);
            close.setImageDrawable(mTheme.closeSelector(context));
            // Same header rule as elsewhere: close is hidden inside the dashboard, and a back
            // button on phones removes this fragment from the parent manager.
            if(getActivity() instanceof DashboardIceActivity) {
                close.setVisibility(View.GONE);
            } else {
                close.setVisibility(View.VISIBLE);
            }
            close.setOnClickListener(this::onCloseClick);
        } else {
            // Header
            ImageButton back = view.findViewById(R.id.settingsfragment_back);
            back.setImageDrawable(mTheme.browserBackSelector(context));
            back.setOnClickListener(v -> {
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.remove(SettingsFragment.this);
                transaction.commit();
            });
        }
    }

    /**
     * Called separately from loadFragment, so the field lookups there must have run before this
     * sets any text.
     */
    protected void setIceDescriptions() {

        mTitle.setText(IceDescriptions.get("profile","settingsLabel"));
        mTemperatureLabel.setText(IceDescriptions.get("settings", "temperatureLabel"));
        mTemperatureC.setText(IceDescriptions.get("settings", "temperatureCelsiusLabel"));
        mTemperatureF.setText(IceDescriptions.get("settings", "temperatureFahrenheitLabel"));
        mDistanceLabel.setText(IceDescriptions.get("settings", "distanceUnitsLabel"));
        mDistanceKm.setText(IceDescriptions.get("settings", "distanceKilometersLabel"));
        mDistanceMi.setText(IceDescriptions.get("settings" ,"distanceMilesLabel"));
        mTimeLabel.setText(IceDescriptions.get("settings", "timeLabel"));
        mTime24.setText(IceDescriptions.get("settings", "time24HourLabel"));
        mTime12.setText(IceDescriptions.get("settings", "time12HourLabel"));
    }

    /**
     * The cache is written before listeners are notified, so a listener that reads IceCache during
     * onSettingChanged sees the new value.
     */
    private void updateSettings(String key, boolean value) {
        IceCache.put(context, key, value);
        ActivityAccess.getInstance().onSettingChanged(key, value);
    }

}
