/*
 * Builds a menu entry from the dining section JSON. The section title fills both title and name,
 * systemFunction is fixed to SYS_FUNCTION, and the remaining GenericMenu fields come from
 * parseCommonAttributes.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The guest's own dining section ("My Dining"), shown as a menu entry that opens the dining store.
 */
public class DiningInfo extends GenericMenu {
    public static final String TAG = "DiningInfo";
    public static final String SECTION_TITLE = "SectionTitle";
    public static final String SECTION_DESCRIPTION = "SectionDescription";
    public static final String BACKGROUND_IMAGE = "BackgroundImage";
    public static final String SYS_FUNCTION = "diningsectioninfo";

    /**
     * Returns null when the answer holds no dining section.
     */
    public static DiningInfo parseJson(String result) {
        try {
            DiningInfo dining = new DiningInfo();
            JSONObject menu = new JSONObject(result);
            // The section title is required: without it getString throws and the method returns
            // null, just as it does for invalid JSON.
            dining.title = menu.getString(SECTION_TITLE);
            dining.name = menu.getString(SECTION_TITLE);
            dining.systemFunction = SYS_FUNCTION;
            dining.description = menu.optString(SECTION_DESCRIPTION);
            // The description and background are optional and become empty strings when absent.
            dining.background = menu.optString(BACKGROUND_IMAGE);
            return (DiningInfo) parseCommonAttributes(menu, dining);
        } catch (JSONException e) {
            IceLogger.e(TAG, "Parsing failure", e);
            return null;
        }
    }
}
