package com.tornelia.icedroidplus.core.global.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class representing a Google Directions Route
 */
public class GoogleDirectionsRoute {

    ///////////////////////////////////////////////////////////////////////////
    // Members
    ///////////////////////////////////////////////////////////////////////////

    public String copyrights;
    public String summary;
    public String polyline;

    public String distance;
    public String duration;

    public String startAddress;
    public double startLat;
    public double startLng;

    public String endAddress;
    public double endLat;
    public double endLng;

    public String destination;

    public List<GoogleDirectionsRouteStep> steps;

    ///////////////////////////////////////////////////////////////////////////
    // Public methods
    ///////////////////////////////////////////////////////////////////////////

    public static List<GoogleDirectionsRoute> parseJson(String json) {
        JSONArray a;

        try {
            a = new JSONArray(json);
        }
        catch (JSONException e) {
            IceLogger.e("GoogleDirectionsRoute", "Parsing failure", e);
            // Collections.emptyList is immutable, so callers must not add to the list returned on
            // this path.
            return Collections.emptyList();
        }

        return parseJson(a);
    }

    public static List<GoogleDirectionsRoute> parseJson(JSONArray json) {
        final List<GoogleDirectionsRoute> results = new ArrayList<>();

        try {

            for (int i = 0; i < json.length(); i++) {
                final JSONObject o = json.getJSONObject(i);

                final GoogleDirectionsRoute result = new GoogleDirectionsRoute();

                result.copyrights = o.getString("copyrights");
                result.summary = o.getString("summary");

                // Only legs[0] is read, so a route with several legs reports its first leg's
                // distance, duration and endpoints.
                result.distance = o.getJSONArray("legs").getJSONObject(0).getJSONObject("distance").getString("text");
                result.duration = o.getJSONArray("legs").getJSONObject(0).getJSONObject("duration").getString("text");

                result.startAddress = o.getJSONArray("legs").getJSONObject(0).getString("start_address");
                result.startLat = o.getJSONArray("legs").getJSONObject(0).getJSONObject("start_location").getDouble("lat");
                result.startLng = o.getJSONArray("legs").getJSONObject(0).getJSONObject("start_location").getDouble("lng");
                result.endAddress = o.getJSONArray("legs").getJSONObject(0).getString("end_address");
                result.endLat = o.getJSONArray("legs").getJSONObject(0).getJSONObject("end_location").getDouble("lat");
                result.endLng = o.getJSONArray("legs").getJSONObject(0).getJSONObject("end_location").getDouble("lng");

                result.polyline = o.getJSONObject("overview_polyline").getString("points").trim();

                result.steps = GoogleDirectionsRouteStep.parseJson(o.getJSONArray("legs").getJSONObject(0).getJSONArray("steps"));

                // A route is added only after all of its fields have parsed, so a failure
                // mid-route leaves no half-filled entry. For example, with three routes where the
                // second lacks summary, the result holds just the first route.
                results.add(result);
            }

        } catch (JSONException e) {
            // Routes built before the failure are kept in results; the failing route and all later
            // ones are dropped.
            IceLogger.e("GoogleDirectionsRoute", "Parsing failure", e);
        }

        return results;
    }

}
