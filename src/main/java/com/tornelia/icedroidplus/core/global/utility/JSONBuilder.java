/*
 * Wraps a JSONObject so callers can add fields one at a time and get the JSON text from toString.
 * A null key is ignored, and a null value is stored as an empty string.
 */
package com.tornelia.icedroidplus.core.global.utility;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONBuilder {
    public static final String TAG = "JSONBuilder";

    private final JSONObject jsonObject;

    public JSONBuilder() {
        jsonObject = new JSONObject();
    }

    public void addField(String key, Object value) {
        if (key == null)
            return;

        try {
            if (value == null) {
                jsonObject.put(key, "");
            } else {
                jsonObject.put(key, value);
            }
        } catch (JSONException e) {
            // A JSONException, such as one from a NaN or infinite double value, is rethrown
            // unchecked, so callers need no try block.
            throw new IllegalArgumentException(e);
        }
    }

    public String toString() {
        return jsonObject.toString();
    }
}
