/*
 * Turns the "steps" array of a Directions route leg into plain objects holding display text and
 * the encoded polyline of each step.
 */
package com.tornelia.icedroidplus.core.global.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;
import java.util.List;

import android.text.Html;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One step of a route leg from the Google Directions API.
 */
public class GoogleDirectionsRouteStep {
    public String instructions;
    public String distance;
    public String duration;
    public String polyline;

    public static List<GoogleDirectionsRouteStep> parseJson(JSONArray json) {
        final List<GoogleDirectionsRouteStep> results = new ArrayList<>();
        try {
            for (int i = 0; i < json.length(); i++) {
                final JSONObject o = json.getJSONObject(i);
                final GoogleDirectionsRouteStep step = new GoogleDirectionsRouteStep();
                // the service marks up its instructions in HTML; the step keeps their text
                step.instructions = Html.fromHtml(o.getString("html_instructions"), Html.FROM_HTML_MODE_LEGACY).toString();
                // Distance and duration keep only the human-readable "text" field, not the numeric
                // value.
                step.distance = o.getJSONObject("distance").getString("text");
                step.duration = o.getJSONObject("duration").getString("text");
                step.polyline = o.getJSONObject("polyline").getString("points").trim();
                results.add(step);
            }
        } catch (JSONException e) {
            // A missing field stops the loop, and the steps parsed so far are still returned; if
            // the third step lacks "polyline", the list holds two steps.
            IceLogger.e("GoogleDirectionsRouteStep", "Parsing failure", e);
        }
        return results;
    }
}
