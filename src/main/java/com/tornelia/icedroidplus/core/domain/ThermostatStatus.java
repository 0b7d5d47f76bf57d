/*
 * Holds one thermostat's latest reported state and merges status messages into it for a single
 * view. parseJsonObject keeps a status only if it belongs to the requested viewID and reuses the
 * caller's object when it does. It overwrites only the fields present in the message, so earlier
 * values survive partial updates. The Parcel constructor reads fields in the same order
 * writeToParcel writes them.
 */
package com.tornelia.icedroidplus.core.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains status updates about a particular Device's thermostat.
 */

public class ThermostatStatus implements Parcelable {

    public static final String TAG = "ThermostatStatus";
    public static final String COMMAND_STATUS_UPDATE = "status";
    public static final String THERM_STATUS_CELSIUS = "celsius";
    public static final String THERM_STATUS_FAHRENHEIT = "fahrenheit";

    public String userMode = null;
    public String targetTemp = null;
    public String fanSpeed = null;
    public String roomTemp = null;
    public String tempScale = null;
    public Integer viewID = null;

    public ThermostatStatus() {
    }

    public ThermostatStatus(Parcel in) {
        this.userMode = in.readString();
        this.targetTemp = in.readString();
        this.fanSpeed = in.readString();
        this.roomTemp = in.readString();
        this.tempScale = in.readString();
        this.viewID = in.readInt();
    }

    public static ThermostatStatus parseJsonObject(JSONObject mJson, ThermostatStatus mStatus, int viewID)
            throws JSONException {

        ThermostatStatus parsedStatus;

        // A missing or non-numeric viewID makes Integer.parseInt throw NumberFormatException,
        // which is not caught here.
        Integer retrievedViewID = Integer.parseInt(mJson.optString("viewID", null));

        // The comparison unboxes to int. A message for another view changes nothing: the caller's
        // status is returned if it already belongs to viewID, otherwise null.
        if (retrievedViewID != viewID) {
            if (mStatus == null || !mStatus.viewID.equals(viewID)) {
                parsedStatus = null;
            } else {
                parsedStatus = mStatus;
            }
            return parsedStatus;
        }

        // A status tied to a different view is not reused, so its values cannot carry over into
        // this one.
        if (mStatus == null || !mStatus.viewID.equals(viewID)) {
            parsedStatus = new ThermostatStatus();
        } else {
            parsedStatus = mStatus;
        }

        if (retrievedViewID != null) {
            parsedStatus.viewID = Integer.parseInt(mJson.optString("viewID", null));
        }
        mJson = mJson.getJSONObject("value");

        String userMode = mJson.optString("userMode", null);
        if (userMode != null) {
            parsedStatus.userMode = userMode;
        }

        String fanSpeed = mJson.optString("fanSpeed", null);
        if (fanSpeed != null) {
            parsedStatus.fanSpeed = fanSpeed;
        }

        String tempScale = mJson.optString("tempScale", null);
        if (tempScale != null) {
            parsedStatus.tempScale = tempScale;
        }

        // -100 is the fallback for a missing key, and optDouble also falls back to it for
        // non-numeric text, so a real reading of -100 is ignored too. A present value is stored as
        // text; for example, 72 becomes "72.0".
        Double dTargetTemp = mJson.optDouble("targetTemp", -100);
        if (dTargetTemp != -100.0) {
            parsedStatus.targetTemp = Double.toString(dTargetTemp);
        }

        Double dRoomTemp = mJson.optDouble("roomTemp", -100);
        if (dRoomTemp != -100.0) {
            parsedStatus.roomTemp = Double.toString(dRoomTemp);
        }

        return parsedStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userMode);
        dest.writeString(this.targetTemp);
        dest.writeString(this.fanSpeed);
        dest.writeString(this.roomTemp);
        dest.writeString(this.tempScale);
        dest.writeInt(this.viewID);
    }


    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ThermostatStatus createFromParcel(Parcel in) {
            return new ThermostatStatus(in);
        }

        public ThermostatStatus[] newArray(int size) {
            return new ThermostatStatus[size];
        }

    };


}
