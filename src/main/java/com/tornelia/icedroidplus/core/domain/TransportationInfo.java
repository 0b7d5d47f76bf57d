/*
 * Parses a JSON array of transportation sections into GenericMenu entries that carry only their
 * SystemFunction value.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the sections of the transportation menu.
 */

public class TransportationInfo {

    public static final String TAG = "TransportationInfo";

    public List<GenericMenu> transportationSections;

    public TransportationInfo() {

    }

    public static TransportationInfo parseJson(String JSONData) {

        TransportationInfo parsedInfo = new TransportationInfo();

        // Created before parsing so that an empty array gives an empty list, not null.
        parsedInfo.transportationSections = new ArrayList<>();

        try {
            JSONArray mJson = new JSONArray(JSONData);
            JSONObject section;
            GenericMenu mInfo;

            for (int i = 0; i < mJson.length(); i++) {
                section = mJson.getJSONObject(i);
                mInfo = new GenericMenu();

                mInfo.systemFunction = section.getString("SystemFunction");
                parsedInfo.transportationSections.add(mInfo);
            }
        } catch (Exception e) {
            IceLogger.e(TAG, e.getMessage());
            // Any failure, such as an element lacking SystemFunction, discards the sections read
            // so far and returns null, so callers must check for null.
            parsedInfo = null;
        }

        return parsedInfo;


    }
}
