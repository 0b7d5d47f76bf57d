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
 * Menu time information for store items.
 */
public class StoreMenuTime implements Parcelable {
    public final static String TAG = "StoreMenuTime";

    public String period;
    public String startTime;
    public String endTime;

    /**
     * Takes in a JSON list of store menu time items and parses it.
     *
     * @param data The JSON list of items to parse.
     * @return The parsed menu time list.
     */
    public static List<StoreMenuTime> parseJsonList(String data) {
        List<StoreMenuTime> parsedList = new ArrayList<>();

        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                parsedList.add(parseJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            IceLogger.e(TAG, "Parsing failure", e);
        }

        return parsedList;
    }

    /**
     * Takes in a JSON string and parses it.
     *
     * @param data The JSON string to parse.
     * @return The parsed menu time or an empty item if the parsing process failed.
     */
    public static StoreMenuTime parseJson(String data) {
        try {
            return parseJson(new JSONObject(data));
        } catch (Exception e) {
            IceLogger.e(TAG, "Parsing failure", e);
        }

        return new StoreMenuTime();
    }

    /**
     * Takes in a JSON object and parses it.
     *
     * @param object The JSON object to parse.
     * @return The parsed menu time, partially filled if the parsing process failed.
     */
    public static StoreMenuTime parseJson(JSONObject object) {
        StoreMenuTime menu = new StoreMenuTime();

        try {
            // A missing key throws and leaves the later fields null.
            menu.period = object.getString("Period");
            menu.startTime = object.getString("StartTime");
            menu.endTime = object.getString("EndTime");

            // remove a leading zero
            if (menu.startTime != null && menu.startTime.startsWith("0")) {
                menu.startTime = menu.startTime.substring(1);
            }

            if (menu.endTime != null && menu.endTime.startsWith("0")) {
                menu.endTime = menu.endTime.substring(1);
            }
        } catch (Exception e) {
            IceLogger.e(TAG, "Parsing failure", e);
        }

        return menu;
    }

    public StoreMenuTime() {
    }

    /**
     * Reads must match the write order: period, start, end.
     */
    public StoreMenuTime(Parcel in) {
        this.period = in.readString();
        this.startTime = in.readString();
        this.endTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.period);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof StoreMenuTime)) {
            return false;
        }

        if (this == other) {
            return true;
        }

        StoreMenuTime otherMenu = (StoreMenuTime) other;

        // Two null periods are treated as equal.
        return otherMenu.period == null ? this.period == null : otherMenu.period.equals(this.period);
    }

    /**
     * The flag is not used; all three fields are copied.
     */
    public StoreMenuTime clone(boolean b) {
        StoreMenuTime menu = new StoreMenuTime();

        menu.period = this.period;
        menu.startTime = this.startTime;
        menu.endTime = this.endTime;

        return menu;
    }

    public static final Parcelable.Creator<StoreMenuTime> CREATOR = new Parcelable.Creator<StoreMenuTime>() {
        @Override
        public StoreMenuTime createFromParcel(Parcel source) {
            return new StoreMenuTime(source);
        }

        @Override
        public StoreMenuTime[] newArray(int size) {
            return new StoreMenuTime[size];
        }
    };
}
