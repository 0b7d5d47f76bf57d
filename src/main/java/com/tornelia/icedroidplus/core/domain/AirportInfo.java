/*
 * Holds one airport's code and name, parsed from a JSON array and passed between Android
 * components as a Parcelable. AirportList parses its entries through parseJson and restores them
 * through CREATOR.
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

public class AirportInfo implements Parcelable {

    public static final String TAG = "AirportInfo";

    public static final String TYPE = "__type";
    public static final String AIRPORT_CODE = "AirportCode";
    public static final String NAME = "Name";

    public String type;
    public String airportCode;
    public String name;

    /**
     * Never returns null: input that is not an array gives an empty list, and a bad entry ends the
     * loop, so the entries before it are returned and the later ones are dropped.
     */
    public static List<AirportInfo> parseJson(String result) {
        List<AirportInfo> airportList = new ArrayList<>();
        try {
            JSONArray jArray = new JSONArray(result);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObject = jArray.getJSONObject(i);
                AirportInfo airportInfo = new AirportInfo();
                airportInfo.type = jObject.getString(TYPE);
                airportInfo.airportCode = jObject.getString(AIRPORT_CODE);
                airportInfo.name = jObject.getString(NAME);
                airportList.add(airportInfo);
            }
        } catch (JSONException e) {
            IceLogger.e(TAG, e.getMessage());
        }
        return airportList;
    }

    public AirportInfo() {};

    /**
     * Reads the fields in the order writeToParcel writes them; changing one order without the
     * other swaps values between fields.
     */
    public AirportInfo(Parcel in) {
        this.type = in.readString();
        this.airportCode = in.readString();
        this.name = in.readString();
    }

    public int describeContents() {
       return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.type);
        out.writeString(this.airportCode);
        out.writeString(this.name);
    }

    /**
     * Parcel uses this to rebuild single objects and typed lists, for example in AirportList's
     * createTypedArrayList.
     */
    public static final Parcelable.Creator<AirportInfo> CREATOR = new Parcelable.Creator<AirportInfo>() {
        @Override
        public AirportInfo createFromParcel(Parcel in) {
            return new AirportInfo(in);
        }

        @Override
        public AirportInfo[] newArray(int size) {
            return new AirportInfo[size];
        }
    };
}
