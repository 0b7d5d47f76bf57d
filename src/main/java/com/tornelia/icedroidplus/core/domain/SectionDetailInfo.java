/*
 * Parses a transportation request page into its titles and lead time, plus the shared request
 * attributes and background images of CommonRequestInfo.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The texts, lead time and images of a transportation request page.
 */
public class SectionDetailInfo extends CommonRequestInfo {
    public static final String TAG = "SectionDetailInfo";

    public int LeadTime;
    public String DetailTitle;
    public String DetailSubTitle;
    public String ConfirmTitle;
    public String ConfirmSubTitle;

    /**
     * On a parse error the fields read so far are kept.
     */
    public static SectionDetailInfo parseJson(String jsonDecoded) {
        SectionDetailInfo info = new SectionDetailInfo();
        try {
            JSONObject json = new JSONObject(jsonDecoded);
            // DetailTitle is the only required key, and it is read first. When it is missing,
            // nothing is set and the object keeps its defaults, including a LeadTime of 0.
            info.DetailTitle = json.getString("DetailTitle");
            info.DetailSubTitle = json.optString("DetailSubTitle");
            info.ConfirmTitle = json.optString("ConfirmTitle");
            info.ConfirmSubTitle = json.optString("ConfirmSubTitle");
            info.LeadTime = json.optInt("LeadTime");
            // The inherited parts are parsed last, so a failure there still keeps the titles and
            // the lead time.
            parseCommonRequestAttributes(json, info);
            parseBackgroundImages(json, info);
        } catch (JSONException e) {
            IceLogger.e(TAG, "Parsing failure", e);
        }
        return info;
    }
}
