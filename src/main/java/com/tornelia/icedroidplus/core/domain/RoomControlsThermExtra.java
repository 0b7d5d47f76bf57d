/*
 * Parses a thermostat's extra settings: its temperature range in both scales, its labels and its
 * two lists of modes. Both mode lists go through parseModes, which gives an empty list when the
 * array is absent, so after a parse neither list is null.
 */
package com.tornelia.icedroidplus.core.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The limits, labels and modes of a thermostat control.
 */
public class RoomControlsThermExtra {
    public boolean AllowHalfDegreesCelsius;
    public double minimumCelsius, maximumCelsius;
    public float minimumFahrenheit, maximumFahrenheit;
    public String operatingModeLabel, setTempLabel, currentTempLabel, fanSpeedLabel;
    public List<Mode> fanModes = new ArrayList<>();
    public List<Mode> operationModes = new ArrayList<>();

    /**
     * A mode as shown on its button and as sent to the gateway.
     */
    public static class Mode {
        public String label;
        public String value;
    }

    public static RoomControlsThermExtra parseJsonObject(JSONObject json) throws JSONException {
        RoomControlsThermExtra extra = new RoomControlsThermExtra();
        // optBoolean gives false when the key is missing, so half degrees are off unless the JSON
        // turns them on.
        extra.AllowHalfDegreesCelsius = json.optBoolean("AllowHalfDegreesCelsius");
        // The four limits are required and throw when missing. The Fahrenheit limits are narrowed
        // to float, while the Celsius ones stay double.
        extra.minimumCelsius = json.getDouble("minimumCelsius");
        extra.maximumCelsius = json.getDouble("maximumCelsius");
        extra.minimumFahrenheit = (float) json.getDouble("minimumFahrenheit");
        extra.maximumFahrenheit = (float) json.getDouble("maximumFahrenheit");
        extra.operatingModeLabel = json.optString("operatingModeLabel");
        extra.setTempLabel = json.optString("setTempLabel");
        extra.currentTempLabel = json.optString("currentTempLabel");
        extra.fanSpeedLabel = json.optString("fanSpeedLabel");
        // These assignments replace the lists the fields start with.
        extra.fanModes = parseModes(json.optJSONArray("fanModes"));
        extra.operationModes = parseModes(json.optJSONArray("operationModes"));
        return extra;
    }

    private static List<Mode> parseModes(JSONArray array) throws JSONException {
        List<Mode> modes = new ArrayList<>();
        // The null check sits in the loop condition, so an absent array skips the loop. Each mode
        // needs both label and value; otherwise the whole thermostat parse throws.
        for (int i = 0; array != null && i < array.length(); i++) {
            Mode mode = new Mode();
            mode.label = array.getJSONObject(i).getString("label");
            mode.value = array.getJSONObject(i).getString("value");
            modes.add(mode);
        }
        return modes;
    }
}
