package com.tornelia.icedroidplus.core.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.tornelia.icedroidplus.core.activities.StoreIceActivity;
import com.tornelia.icedroidplus.core.global.domain.Money;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extra options that the user can select for a certain item in the in-room store.
 */
public class StoreItemUpgrade implements Parcelable, Cloneable {
    public final static String TAG = "StoreItemUpgrade";

    public String id;
    public String name;
    public Money price;
    public Money tax;

    public boolean selected;

    /**
     * Takes in a JSON array and parses the upgrades.
     *
     * @param jsonArray The JSON array to parse.
     * @return A list of upgrades.
     */
    public static List<StoreItemUpgrade> parseJsonList(JSONArray jsonArray) {
        // A failing element ends the loop and keeps the upgrades parsed so far.
        List<StoreItemUpgrade> upgrades = new ArrayList<>();

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                StoreItemUpgrade upgrade = parseJson(jsonArray.getJSONObject(i));
                // An upgrade whose price or tax could not be read is left out, not offered free.
                if (upgrade.price != null && upgrade.tax != null) upgrades.add(upgrade);
            }
        } catch (Exception e) {
            IceLogger.e(TAG, "Parsing failure", e);
        }

        return upgrades;
    }

    /**
     * Takes in a JSON object and parses the item upgrade.
     *
     * @param jsonObject The JSON object to parse.
     * @return The parsed store item upgrade.
     */
    public static StoreItemUpgrade parseJson(JSONObject jsonObject) {
        StoreItemUpgrade upgrade = new StoreItemUpgrade();

        // Tax depends on the store info held by the activity at parse time; without it, tax is a
        // zero-argument Money.
        StoreInfo info = StoreIceActivity.STORE_INFO;

        try {
            upgrade.id = jsonObject.getString("UpgradeId");
            upgrade.name = jsonObject.getString("UpgradeName");
            upgrade.price = new Money(jsonObject.getString("Price"));

            if (info == null) {
                upgrade.tax = new Money();
            } else {
                // Tax is price times the store tax factor.
                upgrade.tax = new Money(upgrade.price.multiply(info.tax));
            }
        } catch (Exception e) {
            IceLogger.e(TAG, "Parsing failure", e);
        }

        return upgrade;
    }

    public StoreItemUpgrade() {
    }

    /**
     * Reads must match the write order: id, name, price, tax, selected.
     */
    public StoreItemUpgrade(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.price = new Money(in.readString());
        this.tax = new Money(in.readString());
        this.selected = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        // price and tax must be non-null here; a partly parsed upgrade with no price cannot be
        // written.
        dest.writeString(this.price.toExactString());
        dest.writeString(this.tax.toExactString());
        dest.writeInt(this.selected ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public StoreItemUpgrade clone() {
        StoreItemUpgrade upgrade = new StoreItemUpgrade();

        upgrade.id = this.id;
        upgrade.name = this.name;
        upgrade.price = new Money(this.price.value);
        upgrade.tax = new Money(this.tax.value);
        upgrade.selected = this.selected;

        return upgrade;
    }

    public static final Parcelable.Creator<StoreItemUpgrade> CREATOR = new Parcelable.Creator<StoreItemUpgrade>() {
        @Override
        public StoreItemUpgrade createFromParcel(Parcel source) {
            return new StoreItemUpgrade(source);
        }

        @Override
        public StoreItemUpgrade[] newArray(int size) {
            return new StoreItemUpgrade[size];
        }
    };
}
