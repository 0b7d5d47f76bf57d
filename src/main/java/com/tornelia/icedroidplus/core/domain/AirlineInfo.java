/*
 * Builds the airline section from one JSON object, reading its header texts and two nested
 * sections, arrivals/departures and pass boarding, which their own classes parse. When both nested
 * sections carry an order, they are also put into orderedAirlineMenus, sorted by that order. On
 * any JSON failure parseJson returns null instead of a partly filled object.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AirlineInfo {

    public static final String TAG = "AirlineInfo";

    public static final String TYPE = "__type";
    public static final String SECTION_TITLE = "SectionTitle";
    public static final String SECTION_SUB_TITLE = "SectionSubTitle";
    public static final String SECTION_IMAGE = "SectionImage";
    public static final String SECTION_DESCRIPTION = "SectionDescription";

    public static final String URL = "WSTransportationService.asmx/getAirlineInfo";

    public String type;
    public String sectionTitle;
    public String sectionSubtitle;
    public String sectionImage;
    public String sectionDescription;
    public ArrivalsDeparturesInfo arrivalDeparturesInfo;
    public PassBoardingInfo passBoardingInfo;
    public List<GenericMenu> orderedAirlineMenus;

    public static AirlineInfo parseJson(String result) {
        AirlineInfo airlineInfo = new AirlineInfo();
        try {
            JSONObject obj = new JSONObject(result);
            airlineInfo.type = obj.getString(TYPE);
            airlineInfo.sectionTitle = obj.getString(SECTION_TITLE);
            airlineInfo.sectionSubtitle = obj.getString(SECTION_SUB_TITLE);
            airlineInfo.sectionImage = obj.getString(SECTION_IMAGE);
            airlineInfo.sectionDescription = obj.getString(SECTION_DESCRIPTION);
            // Each nested section arrives as JSON text under its key and is parsed again, so a
            // missing key or a bad nested object leads to a null result.
            airlineInfo.arrivalDeparturesInfo = ArrivalsDeparturesInfo.parseJson(obj.getString(ArrivalsDeparturesInfo.TAG));
            airlineInfo.passBoardingInfo = PassBoardingInfo.parseJson(obj.getString("PassBoardingInfo"));

            // When both orders are the text "null", the data counts as invalid and becomes a parse
            // failure, so the method returns null.
            if (airlineInfo.arrivalDeparturesInfo.sectionOrder.equals("null")
                    && airlineInfo.passBoardingInfo.sectionOrder.equals("null")) {
                throw new JSONException("ArrivalsDeparturesInfo and passBoardingInfo contains null fields.");
            }

            // orderedAirlineMenus stays null unless both orders pass this check, so readers must
            // allow for a null list.
            if (!Utility.isStringNullOrEmpty(airlineInfo.arrivalDeparturesInfo.sectionOrder) &&
                    !Utility.isStringNullOrEmpty(airlineInfo.passBoardingInfo.sectionOrder)) {
                //Sort menus
                airlineInfo.orderedAirlineMenus = new ArrayList<>();
                airlineInfo.orderedAirlineMenus.add(airlineInfo.arrivalDeparturesInfo);
                airlineInfo.orderedAirlineMenus.add(airlineInfo.passBoardingInfo);
                Collections.sort(airlineInfo.orderedAirlineMenus, (o1, o2) -> {
                    // Orders are numeric text compared as doubles, so "2" against "1.5" puts pass
                    // boarding first; non-numeric text makes Double.valueOf throw
                    // NumberFormatException, which the JSONException catch does not handle.
                    return Double.compare(Double.valueOf(o1.sectionOrder), Double.valueOf(o2.sectionOrder));
                });
            }

        } catch (JSONException e) {
            IceLogger.e(TAG, e.getMessage());
            return null;
        }
        return airlineInfo;
    }
}
