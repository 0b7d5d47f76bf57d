/*
 * Fetches the home-screen data (welcome message, weather zip and image list) with a POST to the
 * service and stores it in the fields of a shared instance. loadHomeInfo builds the request,
 * parseJson fills the fields, and getImage reads the extra-large URL of one image afterwards.
 */
package com.tornelia.icedroidplus.core.domain;

import android.content.Context;

import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeInfo {

    public static final String TAG = "HomeInfo";
    // Constants
    public static final String URL = "WSSystemFunction.asmx/getHomeInfo";
    public static final String WELCOMEMSG = "WelcomeMessage";
    public static final String WEATHERZIP = "WeatherZip";
    public static final String HOMEIMAGEINFO = "HomeImageInfo";

    // Singleton
    private static HomeInfo instance;

    /**
     * Creates the shared instance on first call. The constructor is public, so separate instances
     * can still exist.
     */
    public static HomeInfo getInstance() {
        if (instance == null) {
            instance = new HomeInfo();
        }
        return instance;
    }

    // Attributes
    public String WelcomeMessage;
    public String WeatherZip;
    public List<HomeImageInfo> HomeImages;

    public HomeInfo() {
    }

    /**
     * Parse errors are logged and swallowed. Fields assigned before the failure keep their new
     * values, for example WelcomeMessage and WeatherZip are already replaced when the
     * HomeImageInfo key is missing.
     */
    public void parseJson(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            parseJson(json);
        } catch (Exception e) {
            IceLogger.e(TAG, "Parsing failed", e);
        }
    }

    public void parseJson(JSONObject json) throws JSONException {
        this.WelcomeMessage = json.getString(WELCOMEMSG);
        this.WeatherZip = json.getString(WEATHERZIP);
        // The image list arrives already sorted by ImageOrder, so getImage indexes follow display
        // order.
        this.HomeImages = HomeImageInfo.parseJson(json.getJSONArray(HOMEIMAGEINFO));
    }

    /**
     * Sends languageId and device "android" as a JSON body to the configured service URL. It
     * returns true whenever the call succeeds, even if parsing the response fails, because
     * parseJson(String) only logs its errors.
     */
    public boolean loadHomeInfo(Context context, String languageId) {

        JSONBuilder appArgs = new JSONBuilder();
        appArgs.addField("languageId", languageId);
        appArgs.addField("device", "android");

        String url = GlobalSettings.getInstance().icsUrl + HomeInfo.URL;
        String jsonResponse = appArgs.toString();

        ServiceResponse serviceResponse = Utility.post(url, jsonResponse);
        if (serviceResponse.success()) {
            parseJson(serviceResponse.mResponse);
            return true;
        } else {
            IceLogger.e(TAG, "could not load " + URL + " (" + serviceResponse.mError + ")");
            return false;
        }
    }

    /**
     * Returns null when there are no images or when the chosen image has no extra-large URL. The
     * index must be between 0 and size minus 1, or the list lookup throws.
     */
    public String getImage(int index) {
        String currentImage = null;
        if (HomeImages != null && HomeImages.size() > 0){
            IceLogger.d(TAG, "retrieving image: " + this.HomeImages.get(index).ImageXLarge);
            currentImage = !Utility.isStringNullOrEmpty(this.HomeImages.get(index).ImageXLarge) ? this.HomeImages.get(index).ImageXLarge : null;
        }

        return currentImage;
    }
}
