/*
 * Parses the concierge page JSON into one ConciergeInfo. It reads the page's own texts and request
 * types first, then the shared contact flags and images through the CommonRequestInfo helpers.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The concierge request page: its texts, images and the request types a guest can choose.
 */
public class ConciergeInfo extends CommonRequestInfo {
    public static final String TAG = "ConciergeInfo";

    public String type;
    public List<String> RequestTypes;
    public String requestTypeLabel;
    public String fieldDescription;
    public String requestCommentLabel;
    public String mainTitle;
    public String subtitle;
    public String confirmTitle;
    public String confirmSubtitle;

    /**
     * On a parse error the fields read so far are kept.
     */
    public static ConciergeInfo parseJson(String jsonDecoded) {
        ConciergeInfo info = new ConciergeInfo();
        try {
            JSONObject json = new JSONObject(jsonDecoded);
            info.type = json.optString("__type");
            // MainTitle is the only required key. Without it getString throws and the result has
            // only type set, with no request types, contact flags or images.
            info.mainTitle = json.getString("MainTitle");
            info.subtitle = json.optString("SubTitle");
            info.confirmTitle = json.optString("ConfirmTitle");
            info.confirmSubtitle = json.optString("ConfirmSubTitle");
            info.requestTypeLabel = json.optString("RequestTypeLabel");
            info.fieldDescription = json.optString("FieldDescription");
            info.requestCommentLabel = json.optString("RequestCommentLabel");
            JSONArray types = json.optJSONArray("RequestTypes");
            // Without the array, RequestTypes stays null rather than empty, so readers must check
            // for null.
            if (types != null) {
                info.RequestTypes = new ArrayList<>();
                for (int i = 0; i < types.length(); i++) {
                    info.RequestTypes.add(types.getString(i));
                }
            }
            // The shared helpers run last, so any failure above leaves the contact flags false and
            // the images null.
            parseCommonRequestAttributes(json, info);
            parseBackgroundImages(json, info);
        } catch (JSONException e) {
            IceLogger.e(TAG, "Parsing failure", e);
        }
        return info;
    }
}
