/*
 * Holds one named item of an information sub-section, parsed from a JSON object and passed between
 * screens as a Parcelable. The Parcel constructor reads the two strings in the order writeToParcel
 * writes them: name, then description.
 */
package com.tornelia.icedroidplus.core.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * An item of an information sub-section: its name and its text.
 */
public class SectionItemDetail implements Parcelable {
    public static final String ITEM_NAME = "ItemName";
    public static final String ITEM_DESCRIPTION = "ItemDescription";

    public String itemName;
    public String itemDescription;

    public SectionItemDetail() {
    }

    /**
     * Missing keys leave the fields empty.
     */
    public static SectionItemDetail parseJson(JSONObject json) {
        SectionItemDetail detail = new SectionItemDetail();
        // optString never throws and gives an empty string for a missing key, so this parse cannot
        // fail on a JSONObject.
        detail.itemName = json.optString(ITEM_NAME);
        detail.itemDescription = json.optString(ITEM_DESCRIPTION);
        return detail;
    }

    /**
     * Changing the read order here without changing writeToParcel would swap the name and the
     * description.
     */
    protected SectionItemDetail(Parcel in) {
        itemName = in.readString();
        itemDescription = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemName);
        dest.writeString(itemDescription);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SectionItemDetail> CREATOR = new Creator<SectionItemDetail>() {
        @Override
        public SectionItemDetail createFromParcel(Parcel in) {
            return new SectionItemDetail(in);
        }

        @Override
        public SectionItemDetail[] newArray(int size) {
            return new SectionItemDetail[size];
        }
    };
}
