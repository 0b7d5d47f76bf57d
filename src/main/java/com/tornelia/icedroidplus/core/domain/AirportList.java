/*
 * Parses the airport list response, a default airport code plus an array of AirportInfo sorted by
 * code, and carries the result between Android components as a Parcelable.
 */
package com.tornelia.icedroidplus.core.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AirportList implements Parcelable {
    public static final String TAG = "AirportList";

    public static final String TYPE = "__type";
    public static final String DEFAULT_AIRPORT_CODE = "defAirportCode";
    public static final String AIRPORT_INFO_LIST = "list";

    public static final String URL = "WSTransportationService.asmx/getAirportList";

    public String type;
    public String defaultAirportCode;
    public List<AirportInfo> airportInfoList;

    /**
     * Always returns an object; after a JSON error the fields not yet read stay null, so
     * airportInfoList is null when an earlier key is missing.
     */
    public static AirportList parseJson(String result) {
        AirportList airportList = new AirportList();
        try {
            JSONObject obj = new JSONObject(result);
            airportList.type = obj.getString(TYPE);
            airportList.defaultAirportCode = obj.getString(DEFAULT_AIRPORT_CODE);
            // The list arrives as JSON text and is parsed again; AirportInfo.parseJson handles its
            // own errors and returns the entries it read.
            airportList.airportInfoList = AirportInfo.parseJson(obj.getString(AIRPORT_INFO_LIST));
            Collections.sort(airportList.airportInfoList, new Comparator<AirportInfo>() {
                public int compare(final AirportInfo object1, final AirportInfo object2) {
                    // Plain String.compareTo is case-sensitive and compares character codes, so
                    // "ABC" sorts before "abc" and "AB" before "ABC".
                    return object1.airportCode.compareTo(object2.airportCode);
                }
            });
        } catch (JSONException e) {
            IceLogger.e(TAG, e.getMessage());
        }
        return airportList;
    }

    public AirportList() {
    }

    public AirportList(Parcel in) {
        this.type = in.readString();
        this.defaultAirportCode = in.readString();
        this.airportInfoList = in.createTypedArrayList(AirportInfo.CREATOR);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor; the typed-list pair sends each entry
     * through AirportInfo's own writeToParcel and CREATOR.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.defaultAirportCode);
        dest.writeTypedList(this.airportInfoList);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public AirportList createFromParcel(Parcel in) {
            return new AirportList(in);
        }

        public AirportList[] newArray(int size) {
            return new AirportList[size];
        }
    };
}
