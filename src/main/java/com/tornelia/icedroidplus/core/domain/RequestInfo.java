/*
 * Holds one entry of the guest's request history and parses the server's JSON array of entries
 * into a list. Each entry keeps its status as the hotel's raw word. getLocalizedStatus looks that
 * word up in the "requests" descriptions only when asked. Parcelable support lets an entry pass
 * between screens, with writeToParcel and the Parcel constructor keeping the same five fields in
 * the same order.
 */
package com.tornelia.icedroidplus.core.domain;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A request or order of the guest, as the request history lists it.
 */
public class RequestInfo implements Parcelable {
    public static final String TAG = "RequestInfo";

    public String type;
    public String description;
    public String dueDate;
    public String dueTime;
    public String status;

    public static List<RequestInfo> parseJson(String json) {
        List<RequestInfo> list = new ArrayList<>();
        try {
            // Text that is not a JSON array is logged and gives an empty list. A bad element part
            // way returns the entries before it.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                RequestInfo info = new RequestInfo();
                // Missing keys become empty strings.
                info.type = o.optString("Type");
                info.description = o.optString("Description");
                info.dueDate = o.optString("DueDate");
                info.dueTime = o.optString("DueTime");
                info.status = o.optString("Status");
                list.add(info);
            }
        } catch (JSONException e) {
            IceLogger.e(TAG, "Parsing failure", e);
        }
        return list;
    }

    /**
     * The status in the guest's language; the hotel's word for it when there is no description.
     */
    public String getLocalizedStatus(Context context) {
        // The key is "status" followed by the raw status, so a status of Open is looked up as
        // statusOpen.
        String localized = IceDescriptions.get(context, "requests", "status" + status);
        return localized == null || localized.isEmpty() ? status : localized;
    }

    public RequestInfo() {
    }

    /**
     * Must read in writeToParcel's order. A field added to one method needs the same place in the
     * other.
     */
    protected RequestInfo(Parcel in) {
        type = in.readString();
        description = in.readString();
        dueDate = in.readString();
        dueTime = in.readString();
        status = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(description);
        dest.writeString(dueDate);
        dest.writeString(dueTime);
        dest.writeString(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RequestInfo> CREATOR = new Creator<RequestInfo>() {
        @Override
        public RequestInfo createFromParcel(Parcel in) {
            return new RequestInfo(in);
        }

        @Override
        public RequestInfo[] newArray(int size) {
            return new RequestInfo[size];
        }
    };
}
