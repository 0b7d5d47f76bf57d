/*
 * Turns the arrivals/departures JSON section into a GenericMenu entry that AirlineInfo can sort
 * beside the pass boarding entry.
 */
package com.tornelia.icedroidplus.core.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class ArrivalsDeparturesInfo extends GenericMenu {
    public static final String TAG = "ArrivalsDeparturesInfo";
    public static final String SECTION_TITLE = "SectionTitle";
    public static final String SECTION_IMAGE = "SectionImage";
    public static final String BACKGROUND_IMAGE = "BackgroundImage";
    public static final String SECTION_DESCRIPTION = "SectionDescription";
    public static final String SYS_FUNCTION = "Flight Information";
    public static final String AIRPORT_CODE  = "AirportCode";

    public String airportCode;

    /**
     * Throws JSONException when any key it reads is missing, which makes AirlineInfo return null.
     * Title and name both come from SectionTitle, and the system function is fixed here rather
     * than read from the JSON.
     */
    public static ArrivalsDeparturesInfo parseJson(String result) throws JSONException {
        ArrivalsDeparturesInfo arrivalsDepartures = new ArrivalsDeparturesInfo();
        JSONObject menu = new JSONObject(result);
        arrivalsDepartures.title = menu.getString(SECTION_TITLE);
        arrivalsDepartures.name = menu.getString(SECTION_TITLE);
        arrivalsDepartures.systemFunction = SYS_FUNCTION;
        arrivalsDepartures.background = menu.getString(BACKGROUND_IMAGE);
        arrivalsDepartures.description = menu.getString(SECTION_DESCRIPTION);
        arrivalsDepartures.airportCode = menu.getString(AIRPORT_CODE);
        // The shared fields are read after the type-specific ones, and the result is cast back to
        // this class.
        arrivalsDepartures = (ArrivalsDeparturesInfo) parseCommonAttributes(menu, arrivalsDepartures);
        return arrivalsDepartures;
    }
}
