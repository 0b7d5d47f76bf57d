/*
 * Turns the forecast's JSON array into one DayWeather per day, in array order, keeping the
 * temperatures as the feed's strings.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One day of the weather forecast; field names follow the feed's keys, like WeatherInfo.
 */
public class DayWeather {
    public String weatherType;
    public String MaxT;
    public String MinT;
    public String Location;

    public static List<DayWeather> parseJson(JSONArray json) {
        List<DayWeather> days = new ArrayList<>();
        try {
            for (int i = 0; i < json.length(); i++) {
                JSONObject object = json.getJSONObject(i);
                DayWeather day = new DayWeather();
                // weatherType, MaxT and MinT are required: a day lacking one stops parsing, and
                // only the earlier days are returned. Location is optional and becomes an empty
                // string when absent.
                day.weatherType = object.getString("weatherType");
                day.MaxT = object.getString("MaxT");
                day.MinT = object.getString("MinT");
                day.Location = object.optString("Location");
                days.add(day);
            }
        } catch (JSONException e) {
            IceLogger.e("DayWeather", "Parsing failure", e);
        }
        return days;
    }
}
