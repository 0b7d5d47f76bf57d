/*
 * Holds one map destination, parsed from the directions JSON array and passed on as a Parcelable.
 * The parcel constructor reads the four strings in the order writeToParcel writes them; changing
 * one order without the other swaps fields.
 */
package com.tornelia.icedroidplus.core.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A destination on the property map.
 */
public class DirectionItemInfo implements Parcelable {
    /**
     * Key names in each destination's JSON object.
     */
    public static final String DIRECTION_TO = "DirectionTo";
    public static final String DIRECTION_LOCATION = "DirectionLocation";
    public static final String COORDINATES = "Coordinates";
    public static final String COORDINATESGCJ02 = "CoordinatesGCJ02";

    public String directionTo;
    public String directionLocation;
    public String coordinates;
    public String coordinatesGCJ02;

    public DirectionItemInfo() {
    }

    public static List<DirectionItemInfo> parseJson(JSONArray json) {
        List<DirectionItemInfo> items = new ArrayList<>();
        try {
            for (int i = 0; i < json.length(); i++) {
                JSONObject object = json.getJSONObject(i);
                DirectionItemInfo item = new DirectionItemInfo();
                // The destination name and location are required: a missing one stops the loop,
                // and earlier items are kept. Both coordinate keys are optional and become empty
                // strings.
                item.directionTo = object.getString(DIRECTION_TO);
                item.directionLocation = object.getString(DIRECTION_LOCATION);
                item.coordinates = object.optString(COORDINATES);
                item.coordinatesGCJ02 = object.optString(COORDINATESGCJ02);
                items.add(item);
            }
        } catch (JSONException e) {
            IceLogger.e("DirectionItemInfo", "Parsing failure", e);
        }
        return items;
    }

    /**
     * The read order must match writeToParcel: destination, location, coordinates, then the GCJ02
     * coordinates.
     */
    protected DirectionItemInfo(Parcel in) {
        directionTo = in.readString();
        directionLocation = in.readString();
        coordinates = in.readString();
        coordinatesGCJ02 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(directionTo);
        dest.writeString(directionLocation);
        dest.writeString(coordinates);
        dest.writeString(coordinatesGCJ02);
    }

    @Override
    public int describeContents() {
        // The parcel holds only strings and no file descriptors, so no flags are reported.
        return 0;
    }

    /**
     * Android looks up this static field to rebuild instances, and arrays of them, from a parcel.
     */
    public static final Creator<DirectionItemInfo> CREATOR = new Creator<DirectionItemInfo>() {
        @Override
        public DirectionItemInfo createFromParcel(Parcel in) {
            return new DirectionItemInfo(in);
        }

        @Override
        public DirectionItemInfo[] newArray(int size) {
            return new DirectionItemInfo[size];
        }
    };
}
