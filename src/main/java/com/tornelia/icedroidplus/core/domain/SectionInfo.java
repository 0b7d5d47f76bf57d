/*
 * Parses a plain service-request page. The generic overload fills an object it is given, so a
 * subclass can reuse this parse for its own type.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The texts, lead time and images of a plain service-request page.
 */
public class SectionInfo extends CommonRequestInfo {
    public static final String TAG = "SectionInfo";

    public int LeadTime;
    public String SectionTitle;
    public String SubTitle;
    public String ConfirmTitle;
    public String ConfirmSubTitle;

    public static SectionInfo parseJson(String jsonDecoded) {
        return parseJson(jsonDecoded, new SectionInfo());
    }

    /**
     * On a parse error the fields read so far are kept.
     */
    static <T extends SectionInfo> T parseJson(String jsonDecoded, T info) {
        try {
            JSONObject json = new JSONObject(jsonDecoded);
            // SectionTitle is the only required key. When it is missing, nothing below runs and
            // LeadTime stays 0.
            info.SectionTitle = json.getString("SectionTitle");
            info.SubTitle = json.optString("SubTitle");
            info.ConfirmTitle = json.optString("ConfirmTitle");
            info.ConfirmSubTitle = json.optString("ConfirmSubTitle");
            info.LeadTime = json.optInt("LeadTime");
            parseCommonRequestAttributes(json, info);
            parseBackgroundImages(json, info);
        } catch (JSONException e) {
            IceLogger.e(TAG, "Parsing failure", e);
        }
        return info;
    }
}
