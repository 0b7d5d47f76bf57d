/*
 * Builds the pass and boarding menu entry from one JSON section object, with a fixed system
 * function and a list of detail menus. parseJson fills the section fields first and hands the
 * object to parseCommonAttributes last, casting its result back to PassBoardingInfo.
 */
package com.tornelia.icedroidplus.core.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pass and boarding section of the airline screen, shown as a menu entry whose details open
 * as a submenu.
 */
public class PassBoardingInfo extends GenericMenu {
    public static final String SECTION_TITLE = "SectionTitle";
    public static final String BACKGROUND_IMAGE = "BackgroundImage";
    public static final String SECTION_DESCRIPTION = "SectionDescription";
    public static final String PASS_BOARDING_DETAIL = "PassBoardingDetail";
    public static final String SYS_FUNCTION = "Airline Information";

    public List<GenericMenu> passBoardingDetail = new ArrayList<>();

    public static PassBoardingInfo parseJson(String result) throws JSONException {
        PassBoardingInfo passBoarding = new PassBoardingInfo();
        JSONObject menu = new JSONObject(result);
        // getString throws JSONException when SectionTitle is missing. The exception leaves the
        // method, so no partial entry comes back. The same title also serves as the name.
        passBoarding.title = menu.getString(SECTION_TITLE);
        passBoarding.name = menu.getString(SECTION_TITLE);
        passBoarding.systemFunction = SYS_FUNCTION;
        passBoarding.background = menu.optString(BACKGROUND_IMAGE);
        passBoarding.description = menu.optString(SECTION_DESCRIPTION);
        JSONArray details = menu.optJSONArray(PASS_BOARDING_DETAIL);
        // The detail array is optional: without it the submenu list stays empty. Each element
        // becomes a menu through CardMenu.parseJson.
        for (int i = 0; details != null && i < details.length(); i++) {
            passBoarding.passBoardingDetail.add(CardMenu.parseJson(details.getJSONObject(i)));
        }
        return (PassBoardingInfo) parseCommonAttributes(menu, passBoarding);
    }
}
