/*
 * Turns a JSON string into a WakeupInfo. It reads the wakeup texts, image, default time and
 * confirm texts first. Then it reads the shared request attributes, and last the lead time and the
 * optional background image sizes. Any exception is logged and ends parsing, so the result is null
 * when the string is not valid JSON and may be only partly filled otherwise.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import org.json.JSONObject;

public class WakeupInfo extends CommonRequestInfo {

    public static final String TAG = "WakeUpRequest";
    public static final String TYPE = "__type";
    public static final String MAIN_TITLE = "MainTitle";
    public static final String SUB_TITLE = "SubTitle";
    public static final String WAKEUP_IMAGE = "WakeupImage";
    public static final String DEFAULT_TIME = "DefaultTime";
    public static final String LEAD_TIME = "LeadTime";
    public static final String CONFIRM_TITLE = "ConfirmTitle";
    public static final String CONFIRM_SUB_TITLE = "ComfirmSubTitle";

    public String Type;
    public String MainTitle;
    public String SubTitle;
    public String WakeUpImage;

    public int DefaultTime;
    public int LeadTime;
    public String ConfirmTitle;
    public String ConfirmSubTitle;
    
    public static WakeupInfo parseJson(String jsonDecoded) {
        WakeupInfo info = null;
        try {
            JSONObject json = new JSONObject(jsonDecoded);
            info = new WakeupInfo();
            // Each getter throws when its key is missing, which jumps to the catch and keeps
            // whatever fields were already set.
            info.Type = json.getString(TYPE);
            info.MainTitle = json.getString(MAIN_TITLE);
            info.SubTitle = json.getString(SUB_TITLE);
            info.WakeUpImage = json.getString(WAKEUP_IMAGE);
            info.DefaultTime = json.getInt(DEFAULT_TIME);
            info.ConfirmTitle = json.getString(CONFIRM_TITLE);
            info.ConfirmSubTitle = json.getString(CONFIRM_SUB_TITLE);

            // The object returned by the shared parser replaces info, so the fields read after
            // this point are set on that object.
            info = (WakeupInfo)parseCommonRequestAttributes(json, info);
            
            String leadTimeStr = json.getString(LEAD_TIME);
            
            // An empty string gives 0 and "15" gives 15. A non-numeric value throws
            // NumberFormatException, which the catch logs; LeadTime then stays at 0 and the
            // background images are skipped.
            if (leadTimeStr != null && !leadTimeStr.isEmpty()) {
                info.LeadTime = Integer.parseInt(leadTimeStr);
            } else {
                info.LeadTime = 0;
            }

            // A BackgroundImages entry that is absent or JSON null leaves the inherited image
            // fields unset. When it is present, all five size keys are required.
            if(json.has("BackgroundImages") && !json.isNull("BackgroundImages"))
            {
                info.imageOriginal = json.getJSONObject("BackgroundImages").getString("original");
                info.imageXLarge = json.getJSONObject("BackgroundImages").getString("x_large");
                info.imageLarge = json.getJSONObject("BackgroundImages").getString("large");
                info.imageMedium = json.getJSONObject("BackgroundImages").getString("medium");
                info.imageSmall = json.getJSONObject("BackgroundImages").getString("small");
            }
            
        } catch (Exception e) {
            IceLogger.e(TAG, e.getMessage());
        }

        return info;
    }
}
