/*
 * Holds the current temperature, scale and daily forecasts in a lazily created shared instance.
 * loadWeather posts a request for five days and, on success, replaces that instance with a newly
 * parsed object. References taken earlier from getInstance therefore keep the old data, and on
 * failure the old instance stays.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherInfo {
    public static final String TAG = "WeatherInfo";

    public String CurrentT = "";
    public String CurrentCondition = "";

    public String Scale = "";
    public List<DayWeather> Dayweathers;
    private static WeatherInfo instance;

    public static WeatherInfo getInstance() {
        if (instance == null)
            instance = new WeatherInfo();

        return instance;
    }

    public void loadWeather() {
        JSONBuilder jsonBuilder = new JSONBuilder();
        jsonBuilder.addField("days", "5");
        
        ServiceResponse response = Utility.post(GlobalSettings.getInstance().icsUrl + "WSSystemFunction.asmx/getWeather", jsonBuilder.toString());

        if (response.success()) {
            WeatherInfo.instance = parseJson(response.mResponse);
        }
    }

    /**
     * Builds and returns a new object and never touches this one. On a JSONException the partly
     * filled object is returned: strings not yet read stay "" and Dayweathers stays null if it was
     * not reached.
     */
    public WeatherInfo parseJson(String jsonDecoded) {
        WeatherInfo WeatherObj = new WeatherInfo();
        try {
            JSONObject json = new JSONObject(jsonDecoded);

            WeatherObj.CurrentT = json.getString("CurrentT");
            
            // An empty CurrentT becomes "0.0", so a value that is present but empty still reads as
            // a number.
            if(WeatherObj.CurrentT.isEmpty())
                WeatherObj.CurrentT = "0.0";
            
            WeatherObj.Scale = json.getString("Scale");
            WeatherObj.Dayweathers = DayWeather.parseJson(json.getJSONArray("Dayweathers"));
            
        } catch (JSONException e) {
            IceLogger.e(TAG, "Parsing failure", e);
        }

        return WeatherObj;
    }

}
