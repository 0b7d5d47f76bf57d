/*
 * Holds one folio charge and turns the server's JSON array of charges into a list of them.
 * parseJsonList reads the text fields as strings and the four amounts as Money built from strings,
 * with each missing amount set to "0". The Parcelable half lets a charge move between screens.
 * writeToParcel and the Parcel constructor must keep the same eight fields in the same order, with
 * each Money sent as its exact string.
 */
package com.tornelia.icedroidplus.core.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.tornelia.icedroidplus.core.global.domain.Money;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A charge on the guest's folio: what it was for, when it is due and its amounts.
 */
public class OrderInfo implements Parcelable {
    public static final String TAG = "OrderInfo";

    public String type;
    public String description;
    public String dueDate;
    public String dueTime;
    public Money price;
    public Money serviceFee;
    public Money tax;
    public Money gratuity;

    /**
     * Malformed input gives the charges parsed before it.
     */
    public static List<OrderInfo> parseJsonList(String json) {
        List<OrderInfo> list = new ArrayList<>();
        try {
            // If the text is not a JSON array at all, this line throws before the loop, so the
            // list comes back empty.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                OrderInfo info = new OrderInfo();
                // optString gives an empty string for a missing key, so this parse never leaves
                // the text fields null.
                info.type = o.optString("Type");
                info.description = o.optString("Description");
                info.dueDate = o.optString("DueDate");
                info.dueTime = o.optString("DueTime");
                // An amount missing from the object becomes Money of "0". A present amount is
                // passed on as text, so its exact digits reach Money unchanged.
                info.price = new Money(o.optString("Price", "0"));
                info.serviceFee = new Money(o.optString("ServiceFee", "0"));
                info.tax = new Money(o.optString("Tax", "0"));
                info.gratuity = new Money(o.optString("Gratuity", "0"));
                list.add(info);
            }
        } catch (JSONException e) {
            IceLogger.e(TAG, "Parsing failure", e);
        }
        return list;
    }

    public OrderInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. A new field must go in the same place in
     * both, or every later field shifts.
     */
    protected OrderInfo(Parcel in) {
        type = in.readString();
        description = in.readString();
        dueDate = in.readString();
        dueTime = in.readString();
        price = new Money(in.readString());
        serviceFee = new Money(in.readString());
        tax = new Money(in.readString());
        gratuity = new Money(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(description);
        dest.writeString(dueDate);
        dest.writeString(dueTime);
        // This exact string is what the Parcel constructor passes back to Money's string
        // constructor.
        dest.writeString(price.toExactString());
        dest.writeString(serviceFee.toExactString());
        dest.writeString(tax.toExactString());
        dest.writeString(gratuity.toExactString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel in) {
            return new OrderInfo(in);
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };
}
