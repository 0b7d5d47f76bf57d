/*
 * Reads the valet request form's text, image and lead time settings from one JSON object, then
 * lets CommonRequestInfo add its shared request fields to the same object. Every text key is
 * required. The first missing one ends parsing, and the object comes back with only the fields set
 * before it.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import org.json.JSONObject;

/**
 * Contains all informational elements for the Valet Request form.
 */

public class ValetParkingInfo extends CommonRequestInfo {

    public static final String TAG = "ValetRequest";
    public static final String TYPE = "__type";
    public static final String MAIN_TITLE = "MainTitle";
    public static final String SUB_TITLE = "SubTitle";
    public static final String VALET_IMAGE = "ValetImage";
    public static final String NOTICE_TEXT = "NoticeText";
    public static final String CONFIRM_TITLE = "ConfirmTitle";
    public static final String CONFIRM_SUB_TITLE = "ConfirmSubTitle";
    public static final String THANKS_TITLE = "ThanksTitle";
    public static final String THANK_SUB_TITLE = "ThanksSubTitle";
    public static final String REQUEST_MSG_LABEL = "RequestMsgLabel";
    public static final String FIELD_DESCRIPTION = "FieldDescription";
    public static final String LEAD_TIME = "LeadTime";

    public String Type;
    public String MainTitle;
    public String SubTitle;
    public String ValetImage;
    public String NoticeText;
    public String ConfirmTitle;
    public String ConfirmSubTitle;
    public String ThanksTitle;
    public String ThanksSubTitle;
    public String RequestMsgLabel;
    public String FieldDescription;
    public int LeadTime;

    public ValetParkingInfo() {
    }

    public static ValetParkingInfo parseJson(String JSONData) {
        // Stays null until the text parses as a JSON object, so malformed input returns null,
        // whereas a later failure returns a partly filled object.
        ValetParkingInfo parsedInfo = null;
        try {
            JSONObject jsonData = new JSONObject(JSONData);
            parsedInfo = new ValetParkingInfo();

            parsedInfo.Type = jsonData.getString(TYPE);
            parsedInfo.MainTitle = jsonData.getString(MAIN_TITLE);
            parsedInfo.SubTitle = jsonData.getString(SUB_TITLE);
            parsedInfo.ValetImage = jsonData.getString(VALET_IMAGE);
            parsedInfo.NoticeText = jsonData.getString(NOTICE_TEXT);
            parsedInfo.ConfirmTitle = jsonData.getString(CONFIRM_TITLE);
            parsedInfo.ConfirmSubTitle = jsonData.getString(CONFIRM_SUB_TITLE);
            parsedInfo.ThanksTitle = jsonData.getString(THANKS_TITLE);
            parsedInfo.ThanksSubTitle = jsonData.getString(THANK_SUB_TITLE);
            parsedInfo.RequestMsgLabel = jsonData.getString(REQUEST_MSG_LABEL);
            parsedInfo.FieldDescription = jsonData.getString(FIELD_DESCRIPTION);
            // The shared attributes are applied before LeadTime and the background images, so a
            // bad lead time still leaves them set.
            parsedInfo = (ValetParkingInfo) CommonRequestInfo.parseCommonRequestAttributes(jsonData, parsedInfo);

            // getString coerces a number to text, so 15 or "15" both give 15, and an empty string
            // gives 0. Non-numeric text throws NumberFormatException, which is caught below,
            // leaving LeadTime at 0 and the images unread.
            String leadTime = jsonData.getString(LEAD_TIME);
            if (leadTime != null && !leadTime.isEmpty()) {
                parsedInfo.LeadTime = Integer.parseInt(leadTime);
            } else {
                parsedInfo.LeadTime = 0;
            }

            // Both checks are needed: has alone would let an explicit JSON null reach
            // getJSONObject and throw. All five sizes must be present; a missing one stops the
            // sizes after it.
            if (jsonData.has("BackgroundImages")
                    && !jsonData.isNull("BackgroundImages")) {
                parsedInfo.imageOriginal = jsonData.getJSONObject("BackgroundImages")
                        .getString("original");
                parsedInfo.imageXLarge = jsonData.getJSONObject("BackgroundImages")
                        .getString("x_large");
                parsedInfo.imageLarge = jsonData.getJSONObject("BackgroundImages").getString("large");
                parsedInfo.imageMedium = jsonData.getJSONObject("BackgroundImages").getString("medium");
                parsedInfo.imageSmall = jsonData.getJSONObject("BackgroundImages").getString("small");
            }

        } catch (Exception e) {
            IceLogger.e(TAG, e.getMessage());
        }
        return parsedInfo;
    }
}
