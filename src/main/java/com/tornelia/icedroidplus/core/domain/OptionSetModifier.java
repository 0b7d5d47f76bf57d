/*
 * Models one option of an option set. It is parsed from store JSON, passed through parcels and
 * copied, and each of these steps recurses into its nested option sets. Dining stores supply an
 * id, title, weight and nested modifier groups; other store types use the option name as both id
 * and name, with weight 1. Tax is derived from the store info held statically by StoreIceActivity,
 * so that info must be set before parsing; otherwise tax is a default Money.
 */
package com.tornelia.icedroidplus.core.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.tornelia.icedroidplus.core.activities.StoreIceActivity;
import com.tornelia.icedroidplus.core.enums.StoreType;
import com.tornelia.icedroidplus.core.global.domain.Money;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One selectable option of an OptionSet; it may hold option sets of its own.
 */
public class OptionSetModifier implements Parcelable, Cloneable {
    public final static String TAG = "OptionSetModifier";

    public String id;
    public String name;
    public Money price;
    public Money tax;
    public int weight;
    public boolean selected;
    public List<OptionSet> modifierOptionSets = new ArrayList<>();

    /**
     * parseJson catches its own errors, so a bad entry is still added, partly filled. Only an
     * invalid array string or a non-object entry stops the loop here, keeping the modifiers
     * already added.
     */
    public static List<OptionSetModifier> parseJsonList(String jsonArrayString, StoreType storeType) {
        List<OptionSetModifier> modifiers = new ArrayList<>();
        try {
            JSONArray json = new JSONArray(jsonArrayString);
            for (int i = 0; i < json.length(); i++) {
                modifiers.add(parseJson(json.getJSONObject(i), storeType));
            }
        } catch (Exception e) {
            IceLogger.e(TAG, "Parsing failure", e);
        }
        return modifiers;
    }

    public static OptionSetModifier parseJson(JSONObject json, StoreType storeType) {
        OptionSetModifier modifier = new OptionSetModifier();
        // Read from the static field once per modifier; it is null when no store info has been
        // loaded.
        StoreInfo info = StoreIceActivity.STORE_INFO;
        try {
            if (storeType == StoreType.DINING) {
                modifier.id = json.getString("ModId");
                modifier.name = json.getString("Title");
                // A missing weight defaults to 1.
                modifier.weight = json.optInt("Weight", 1);
                if (json.has("ModifierGroups")) {
                    // Nested groups are parsed with the same store type, which can recurse further
                    // down.
                    modifier.modifierOptionSets = OptionSet.parseJsonList(json.getString("ModifierGroups"), storeType);
                }
            } else {
                modifier.id = json.getString("OptionName");
                modifier.name = json.getString("OptionName");
                modifier.weight = 1;
            }
            // A missing price becomes "0". If a required key above was missing, this line is
            // skipped, and price and tax stay null.
            modifier.price = new Money(json.optString("Price", "0"));
            // The tax is the price times the store's tax value; e.g. a price of 10 and a store tax
            // of 0.08 give 0.8.
            modifier.tax = info == null ? new Money() : new Money(modifier.price.multiply(info.tax));
        } catch (Exception e) {
            IceLogger.e(TAG, "Parsing failure", e);
        }
        return modifier;
    }

    public OptionSetModifier() {
    }

    /**
     * Reads the fields in writeToParcel's order. Price and tax are rebuilt from their exact
     * strings, and selected from 1 or 0.
     */
    public OptionSetModifier(Parcel in) {
        id = in.readString();
        name = in.readString();
        price = new Money(in.readString());
        tax = new Money(in.readString());
        weight = in.readInt();
        selected = in.readInt() == 1;
        modifierOptionSets = in.createTypedArrayList(OptionSet.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        // Amounts travel as exact strings and are rebuilt by the Money string constructor on
        // reading.
        dest.writeString(price.toExactString());
        dest.writeString(tax.toExactString());
        dest.writeInt(weight);
        dest.writeInt(selected ? 1 : 0);
        // Each nested set is written with its own writeToParcel, so the whole tree is parcelled.
        dest.writeTypedList(modifierOptionSets);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OptionSetModifier> CREATOR = new Creator<OptionSetModifier>() {
        @Override
        public OptionSetModifier createFromParcel(Parcel in) {
            return new OptionSetModifier(in);
        }

        @Override
        public OptionSetModifier[] newArray(int size) {
            return new OptionSetModifier[size];
        }
    };

    /**
     * With shallowCopy set, the nested option sets are cloned without their modifiers.
     */
    public OptionSetModifier clone(boolean shallowCopy) {
        OptionSetModifier modifier = new OptionSetModifier();
        modifier.id = id;
        modifier.name = name;
        // Gives the clone new Money objects, so later changes to one modifier's amounts do not
        // reach the other.
        modifier.price = new Money(price.value);
        modifier.tax = new Money(tax.value);
        modifier.weight = weight;
        modifier.selected = selected;
        for (OptionSet optionSet : modifierOptionSets) {
            modifier.modifierOptionSets.add(optionSet.clone(shallowCopy));
        }
        return modifier;
    }

    /**
     * Overwrites this modifier in place, and copies nested option sets pairwise by index into the
     * sets this object already holds. Objects that reference those nested sets therefore see the
     * new values. Both modifiers must have the same number of sets in the same order, because a
     * source with more sets indexes past the end of this list.
     */
    public void copy(OptionSetModifier modifier) {
        id = modifier.id;
        name = modifier.name;
        price = new Money(modifier.price.value);
        tax = new Money(modifier.tax.value);
        weight = modifier.weight;
        selected = modifier.selected;
        for (int i = 0; i < modifier.modifierOptionSets.size(); i++) {
            modifierOptionSets.get(i).copy(modifier.modifierOptionSets.get(i));
        }
    }
}
