/*
 * Parses a Google Directions JSON response into its status string and, only when that status is OK
 * in any letter case, a list of routes built by GoogleDirectionsRoute. Parsing never throws:
 * malformed JSON is logged and the partly filled object is returned. routes stays null unless the
 * status is OK and a routes array is present.
 */
package com.tornelia.icedroidplus.core.global.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class representing the result of a Google Directions query
 */
public class GoogleDirections {

    ///////////////////////////////////////////////////////////////////////////
    // Constants
    ///////////////////////////////////////////////////////////////////////////

    public static final String TAG = "GoogleDirections";

    ///////////////////////////////////////////////////////////////////////////
    // Members
    ///////////////////////////////////////////////////////////////////////////

    public List<GoogleDirectionsRoute> routes;
    public String status;

    ///////////////////////////////////////////////////////////////////////////
    // Public methods
    ///////////////////////////////////////////////////////////////////////////

    public static GoogleDirections parseJson(String json) {

        final GoogleDirections directions = new GoogleDirections();

        try {
            final JSONObject o = new JSONObject(json);

            // optString gives an empty string rather than throwing when status is missing, so such
            // a response simply counts as not OK.
            directions.status = o.optString("status");

            if ("OK".equalsIgnoreCase(directions.status)) {

                IceLogger.d(TAG, "directions are OK");

                directions.routes = GoogleDirectionsRoute.parseJson(o.getJSONArray("routes"));
            }

        } catch (JSONException e) {
            IceLogger.e(TAG, "Parsing failure", e);
        }

        return directions;
    }

    public boolean isStatusOk() {
        return "OK".equalsIgnoreCase(status);
    }
}
