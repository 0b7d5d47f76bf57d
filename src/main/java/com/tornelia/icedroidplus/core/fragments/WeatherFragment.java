/*
 * Shows the current temperature, a condition icon and up to four daily forecast items, and lets
 * the shown temperatures switch between Celsius and Fahrenheit. loadWeatherData loads the
 * WeatherInfo singleton on a background thread. Then, on the UI thread, it stores the result and
 * calls populateWeather, which fills the views that loadFragment looked up, so loadFragment must
 * run first. The raw parsed values are kept in originalTemp and in one ForecastModel per forecast
 * item. setCelsius and setFahrenheit rewrite the texts from those values, converting only when the
 * data's Scale differs from the wanted unit, and isInFahrenheit records which unit is on screen so
 * values are never converted twice.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.DayWeather;
import com.tornelia.icedroidplus.core.domain.WeatherInfo;
import com.tornelia.icedroidplus.core.enums.WeatherCondition;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.IceNumberManager;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class WeatherFragment extends BaseIceFragment {

    public static final String TAG = "WeatherFragment";

    private WeatherInfo info;
    private TextView currentTemp;
    private TextView currentTempUnit;
    private ImageView currentImage;
    private LinearLayout content;
    private LinearLayout days;
    private ProgressBar progress;
    private TextView noData;
    /**
     * One entry per inflated forecast item, holding the parsed high and low with their views, so a
     * unit switch can rewrite the texts without re-reading the data.
     */
    private List<ForecastModel> forecastModels;

    /**
     * Current temperature as parsed from info.CurrentT, in the data's own Scale; a unit switch
     * never overwrites it, so every conversion starts from the source value.
     */
    private double originalTemp;
    /**
     * True while the numbers on screen are in Fahrenheit; populateWeather sets it from the data's
     * Scale because freshly parsed values are shown unconverted.
     */
    public boolean isInFahrenheit;

    /**
     * Static unit labels for the current temperature, so replacing them with localized text in
     * setIceDescriptions affects every instance; forecast items show only DEGREE_SYMBOL.
     */
    public static String DEGREE_C = "\u00baC";
    public static String DEGREE_F = "\u00baF";
    private static final String DEGREE_SYMBOL = "\u00ba";
    /**
     * Layout inflated for each forecast item; the default 0 selects
     * R.layout.weather_forecast_item.
     */
    public int forecastItemLayoutId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, R.layout.weather_fragment_layout);

        return view;
    }

    @Override
    public void loadFragment() {
        currentTemp = (TextView)view.findViewById(R.id.weather_currenttemptext);
        currentTempUnit = (TextView)view.findViewById(R.id.weather_currenttempunit);
        currentImage = (ImageView)view.findViewById(R.id.weather_currenticon);
        content = (LinearLayout)view.findViewById(R.id.weather_content);
        days = (LinearLayout)view.findViewById(R.id.weather_layoutdays);
        progress = (ProgressBar)view.findViewById(R.id.weather_progress);
        noData = (TextView)view.findViewById(R.id.weather_nodata);
        forecastModels = new ArrayList<ForecastModel>();

        // The compact landscape arrangement applies only on an in-room device with the dashboard
        // enabled and the radio disabled.
        boolean dashboardEnabled = GlobalSettings.getInstance().isInRoomDevice
                && GlobalSettings.getInstance().dashboardEnabled
                && !GlobalSettings.getInstance().radioEnabled;

        if (dashboardEnabled &&
            getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // control alignment of the top layout if in dashboard
            LinearLayout currentTempLayout = (LinearLayout)view.findViewById(R.id.weather_currenttemplayout);
            LinearLayout.LayoutParams currentTempParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            currentTempParams.gravity = Gravity.CENTER_VERTICAL;
            currentTempLayout.setLayoutParams(currentTempParams);

            LinearLayout weatherLayout = (LinearLayout)view.findViewById(R.id.weather_weatherlayout);
            LinearLayout.LayoutParams weatherLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // LayoutParams margins are in pixels, so this raises the block by 20 pixels whatever
            // the screen density.
            weatherLayoutParams.topMargin = -20;
            weatherLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            weatherLayout.setLayoutParams(weatherLayoutParams);
            weatherLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
    }

    @Override
    public void setIceDescriptions() {
        noData.setText(IceDescriptions.get("dashboard", "weatherNoDataText"));
        DEGREE_C = IceDescriptions.get("settings", "temperatureCelsiusLabel");
        DEGREE_F = IceDescriptions.get("settings", "temperatureFahrenheitLabel");
        // Re-applies the unit so the label picks up the localized DEGREE_C or DEGREE_F; this does
        // nothing until info has been set.
        switchWeatherUnits(GlobalSettings.getInstance().isCelsius());

        if (info != null)
            populateWeather();
    }

    /**
     * Dispatches to setCelsius or setFahrenheit; it is skipped while info is null because both
     * read info.Scale and the parsed values.
     */
    public void switchWeatherUnits(boolean isCelsius) {

        if (info != null) {

            IceLogger.d(TAG, "Info is not null");

            if (isCelsius) {
                setCelsius();
            } else {
                setFahrenheit();
            }
        }
    }

    /**
     * Converts only when the screen currently shows Fahrenheit. For example, with Scale "F" and
     * originalTemp 68, the current and forecast texts are rebuilt through
     * convertFahrenheitToCelsius. With Scale "C", the original values are simply reprinted.
     */
    private void setCelsius() {

        if (isInFahrenheit) {
            isInFahrenheit = false;
            if (info.Scale.equalsIgnoreCase("F")) {
                currentTemp.setText(IceNumberManager.formatNumber(IceNumberManager.convertFahrenheitToCelsius((int)originalTemp)));
            } else {
                currentTemp.setText(IceNumberManager.formatNumber((int) originalTemp));
            }

            for (ForecastModel model : forecastModels) {
                if (info.Scale.equalsIgnoreCase("F")) {
                    model.high.setText(IceNumberManager.formatNumber(IceNumberManager.convertFahrenheitToCelsius((int)model.originalHigh)) + DEGREE_SYMBOL);
                    model.low.setText(IceNumberManager.formatNumber(IceNumberManager.convertFahrenheitToCelsius((int)model.originalLow)) + DEGREE_SYMBOL);
                } else {
                    model.high.setText(IceNumberManager.formatNumber(model.originalHigh) + DEGREE_SYMBOL);
                    model.low.setText(IceNumberManager.formatNumber(model.originalLow) + DEGREE_SYMBOL);
                }
            }
        }

        // Set outside the guard so that a refreshed DEGREE_C label is applied even when the
        // numbers are already in Celsius.
        currentTempUnit.setText(DEGREE_C);
    }

    /**
     * Mirror of setCelsius: converts with convertCelsiusToFahrenheit only when the data is in
     * Celsius and the screen is not already in Fahrenheit.
     */
    private void setFahrenheit() {

        if (!isInFahrenheit) {
            isInFahrenheit = true;
            if (info.Scale.equalsIgnoreCase("F")) {
                currentTemp.setText(IceNumberManager.formatNumber((int) originalTemp));
            } else {
                currentTemp.setText(IceNumberManager.formatNumber(IceNumberManager.convertCelsiusToFahrenheit((int)originalTemp)));
            }

            for (ForecastModel model : forecastModels) {
                if (info.Scale.equalsIgnoreCase("F")) {
                    model.high.setText(IceNumberManager.formatNumber(model.originalHigh) + DEGREE_SYMBOL);
                    model.low.setText(IceNumberManager.formatNumber(model.originalLow) + DEGREE_SYMBOL);
                } else {
                    model.high.setText(IceNumberManager.formatNumber(IceNumberManager.convertCelsiusToFahrenheit((int)model.originalHigh)) + DEGREE_SYMBOL);
                    model.low.setText(IceNumberManager.formatNumber(IceNumberManager.convertCelsiusToFahrenheit((int)model.originalLow)) + DEGREE_SYMBOL);
                }
            }
        }

        currentTempUnit.setText(DEGREE_F);
    }

    /**
     * Rebuilds the whole display from info. Any parse or lookup failure inside the try block shows
     * the no-data text instead, and a null info also shows it.
     */
    private void populateWeather() {
        progress.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);

        if (info != null) {
            try {
                originalTemp = Double.parseDouble(info.CurrentT);
                // The (int) cast truncates toward zero, so 21.7 is shown as 21 and -3.8 as -3; the
                // same applies to every temperature shown.
                currentTemp.setText(IceNumberManager.formatNumber((int)originalTemp));

                // Parsed values are displayed unconverted, so the on-screen unit starts as the
                // data's Scale until switchWeatherUnits at the end of this method converts them.
                isInFahrenheit = info.Scale.equalsIgnoreCase("F");
                // Until the user has chosen a unit, the cached weatherUnit follows the data: true
                // when the data is in Celsius.
                if (IceCache.get(context, "users_preferred_weather_unit", null) == null) {
                    IceCache.put(context, "weatherUnit", !isInFahrenheit);
                }

                currentImage.setImageResource(WeatherCondition.getResourceGivenName(info.CurrentCondition));

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                SimpleDateFormat format = IceCalendarManager.getSimpleDateFormat("EEE d"); // e.g. Mon 2
                DateTime dateToCheck = IceCalendarManager.getTrimmedInstance();

                days.removeAllViews();
                // Zero width with weight 1 splits the row's width equally among the forecast
                // items.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

                if (!GlobalSettings.getInstance().radioEnabled) {
                    params.topMargin = 10;
                }

                // Keeps at most the first four days; a shorter list is kept whole.
                info.Dayweathers = info.Dayweathers.subList(0, Math.min(info.Dayweathers.size(), 4));

                for (DayWeather day : info.Dayweathers) {
                    ForecastModel model = new ForecastModel();
                    int forecastItemLayout = forecastItemLayoutId != 0 ? forecastItemLayoutId : R.layout.weather_forecast_item;
                    View item = inflater.inflate(forecastItemLayout, null);
                    TextView dayTitle = (TextView)item.findViewById(R.id.weatherforecastitem_day);
                    // Titles are derived, not read from the data: the first item gets the date
                    // returned by getTrimmedInstance in "EEE d" form, upper-cased, and each later
                    // item is one day further on.
                    dayTitle.setText(IceCalendarManager.printDateTimeForDisplay(dateToCheck, format).toUpperCase());

                    ImageView forecastImage = (ImageView)item.findViewById(R.id.weatherforecastitem_image);
                    forecastImage.setImageResource(WeatherCondition.getResourceGivenName(day.weatherType));

                    model.originalHigh = Double.parseDouble(day.MaxT);
                    model.high = (TextView)item.findViewById(R.id.weatherforecastitem_high);
                    model.high.setText(IceNumberManager.formatNumber((int)model.originalHigh) + DEGREE_SYMBOL);

                    model.originalLow = Double.parseDouble(day.MinT);
                    model.low = (TextView)item.findViewById(R.id.weatherforecastitem_low);
                    model.low.setText(IceNumberManager.formatNumber((int)model.originalLow) + DEGREE_SYMBOL);

                    model.cityInfo = (TextView)item.findViewById(R.id.weatherforecastitem_city);
                    model.cityInfo.setText(day.Location);

                    forecastModels.add(model);

                    days.addView(item, params);

                    dateToCheck = dateToCheck.plusDays(1);
                }

                content.setVisibility(View.VISIBLE);

                // Converts the freshly shown values to the unit chosen in GlobalSettings.
                switchWeatherUnits(GlobalSettings.getInstance().isCelsius());
            } catch (Exception e) {
                IceLogger.e(TAG, "Parsing failure", e);
                noData.setVisibility(View.VISIBLE);
            }
        } else {
            noData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The AsyncTask does the loading off the UI thread; onPostExecute runs on the UI thread, which
     * is why info is assigned and the views are touched only there.
     */
    public void loadWeatherData() {
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] objects) {
                WeatherInfo.getInstance().loadWeather();
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                info = WeatherInfo.getInstance();
                populateWeather();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Per-item pairing of a parsed temperature with the view that displays it; the original values
     * stay in the data's Scale.
     */
    private class ForecastModel {
        double originalHigh;
        TextView high;
        double originalLow;
        TextView low;
        TextView cityInfo;
    }
}
