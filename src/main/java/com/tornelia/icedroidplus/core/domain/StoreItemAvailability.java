/*
 * Turns the server's reservation availability JSON into objects and carries them between Android
 * components as Parcels. parseJsonList splits an array and hands each element to parseJson, which
 * fills the fields one key at a time and keeps whatever it read before a failure. The Parcel
 * constructor must read values in exactly the order writeToParcel writes them: success flag, three
 * strings, reservation time as epoch millis, then the time list.
 */
package com.tornelia.icedroidplus.core.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;
import org.joda.time.Instant;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Information and availability for this store menu item.
 */
public class StoreItemAvailability implements Parcelable {
    public final static String TAG = "StoreItemAvailability";

    public String reservationId;
    public boolean success;
    public String status;
    public String message;
    public DateTime reservationTime;
    /**
     * Sorted by instant with duplicates removed when parsed; stays null if the JSON has no
     * AvailableDateTimes, but comes back as an empty list after a Parcel round trip.
     */
    public List<DateTime> availableTimes;

    /**
     * Takes in a JSON list of store item availability items and parses it.
     *
     * @param data The JSON list of items to parse.
     * @return A list of parsed store item availability information or an empty list if the parsing process failed.
     */
    public static List<StoreItemAvailability> parseJsonList(String data) {
        List<StoreItemAvailability> parsedList = new ArrayList<>();

        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                // Each element is fetched as a string (org.json coerces an object element to its
                // JSON text) and parsed again by parseJson, so a bad element yields a partly
                // filled item rather than ending the loop; only an error in the array itself stops
                // it, and the items already added are kept.
                parsedList.add(parseJson(array.getString(i)));
            }
        } catch (JSONException e) {
            IceLogger.e(TAG, "Parsing failure", e);
        }

        return parsedList;
    }

    /**
     * Takes in a JSON string for store item availability information and parses it.
     *
     * @param data The JSON item to parse.
     * @return The parsed item or an empty item if the parsing process failed.
     */
    public static StoreItemAvailability parseJson(String data) {
        StoreItemAvailability availability = new StoreItemAvailability();

        try {
            JSONObject object = new JSONObject(data);

            availability.success = object.getBoolean("Success");
            availability.reservationId = object.getString("ReservationId");
            availability.status = object.getString("Status");
            availability.message = object.getString("Message");

            availability.reservationTime = IceCalendarManager.parseDateTime(object.getString("ReservationTime"));

            if (!object.isNull("AvailableDateTimes")) {
                JSONArray dates = object.getJSONArray("AvailableDateTimes");
                // DateTimeComparator orders by instant, so entries naming the same moment collapse
                // into one; for example, three times with one repeat give a two-item list in
                // ascending order.
                Set<DateTime> timesSet = new TreeSet<>(DateTimeComparator.getInstance());
                for (int i = 0; i < dates.length(); i++) {
                    timesSet.add(IceCalendarManager.parseDateTime(dates.getJSONObject(i).getString("time")));
                }
                availability.availableTimes = new ArrayList<>(timesSet);
            }
        } catch (JSONException e) {
            IceLogger.e(TAG, "Parsing failure", e);
        }

        return availability;
    }

    public StoreItemAvailability() {
    }

    public StoreItemAvailability(Parcel in) {
        this.success = in.readInt() == 1;
        this.reservationId = in.readString();
        this.status = in.readString();
        this.message = in.readString();

        long time = in.readLong();
        // Null is written as -1, and only positive values are restored, so a time at exactly epoch
        // 0 also comes back as null. The restored time uses IceCalendarManager's zone, not
        // necessarily the zone it was parsed with.
        if (time > 0) {
            this.reservationTime = Instant.ofEpochMilli(time).toDateTime(IceCalendarManager.getDateTimeZone());
        }
        this.availableTimes = new ArrayList<>();
        in.readList(this.availableTimes, DateTime.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.success ? 1 : 0);
        dest.writeString(this.reservationId);
        dest.writeString(this.status);
        dest.writeString(this.message);

        dest.writeLong(this.reservationTime == null ? -1 : this.reservationTime.getMillis());
        dest.writeList(this.availableTimes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<StoreItemAvailability> CREATOR
            = new Parcelable.Creator<StoreItemAvailability>() {
        public StoreItemAvailability createFromParcel(Parcel in) {
            return new StoreItemAvailability(in);
        }

        public StoreItemAvailability[] newArray(int size) {
            return new StoreItemAvailability[size];
        }
    };
}
