/*
 * Models a group of menu modifiers with minimum, maximum and free-choice counts, parsed from JSON
 * in a layout that depends on the store type. It computes the price and tax of the selected
 * modifiers, recursing into option sets nested under each selected modifier and waiving the
 * cheapest ones up to the free count. It also supports Parcelable transport, cloning, copying
 * values into an existing tree, and clearing selections throughout the tree.
 */
package com.tornelia.icedroidplus.core.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.tornelia.icedroidplus.core.enums.StoreType;
import com.tornelia.icedroidplus.core.global.domain.Money;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OptionSet implements Parcelable {
    // Attributes
    public String id;
    public String name;
    public int minimumModifiers;
    public int maximumModifiers;
    public int numFreeModifiers;
    public List<OptionSetModifier> modifiers;

    /**
     * Non-negative for every hash except Integer.MIN_VALUE, whose absolute value stays negative.
     */
    public int getIdHash() { return Math.abs(id.hashCode()); }

    /**
     * Each element is passed to parseJson as a string. A failure in the array itself stops the
     * loop, but sets already added are returned.
     */
    public static List<OptionSet> parseJsonList(String jsonArrayString, StoreType storeType) {
        List<OptionSet> optionSets = new ArrayList<>();
        try {
            JSONArray json = new JSONArray(jsonArrayString);
            for (int i = 0; i < json.length(); i++) {
                optionSets.add(parseJson(json.getString(i), storeType));
            }
        } catch (Exception e) {
            IceLogger.e("OptionSet", "Parsing failure", e);
        }

        return optionSets;
    }

    /**
     * DINING reads its own keys. CUSTOM, LAUNDRY_VALET and SPA become single-choice sets (min 1,
     * max 1, no free choices) whose id and name both come from OptionSetName. Any other store type
     * leaves every field at its default, with modifiers null. A null storeType throws inside the
     * try, so an empty set is returned.
     */
    public static OptionSet parseJson(String jsonString, StoreType storeType) {
        OptionSet optionSet = new OptionSet();
        try {
            JSONObject json = new JSONObject(jsonString);

            switch (storeType) {
                case DINING:
                    optionSet.id = json.getString("ModGrpId");
                    optionSet.name = json.getString("Title");
                    optionSet.minimumModifiers = json.getInt("Min");
                    optionSet.maximumModifiers = json.getInt("Max");
                    optionSet.numFreeModifiers = json.getInt("Free");
                    optionSet.modifiers = OptionSetModifier.parseJsonList(json.getString("Modifiers"), storeType);
                    break;
                case CUSTOM:
                case LAUNDRY_VALET:
                case SPA:
                    optionSet.id = json.getString("OptionSetName");
                    optionSet.name = json.getString("OptionSetName");
                    optionSet.minimumModifiers = 1;
                    optionSet.maximumModifiers = 1;
                    optionSet.numFreeModifiers = 0;
                    optionSet.modifiers = OptionSetModifier.parseJsonList(json.getString("OptionSetOptions"), storeType);
                    break;
            }
        } catch (Exception e) {
            IceLogger.e("OptionSet", "Parsing failure", e);
        }

        return optionSet;
    }

    /**
     * For each selected modifier, the totals of its nested option sets are always added. Then, if
     * more modifiers are selected than are free, they are sorted by price ascending, the
     * numFreeModifiers cheapest are dropped, and the rest are summed. For example, one free with
     * prices 2, 5 and 3 gives 3 + 5 = 8; with selections at or below the free count, this level
     * adds nothing.
     */
    public Money getModifierTotalPrice() {
        Money percentageAvailable = new Money();

        List<OptionSetModifier> selectedOptionSets = new ArrayList<>();
        for (OptionSetModifier optionSet : this.modifiers) {
            if (optionSet.selected) {
                selectedOptionSets.add(optionSet);

                for (OptionSet childOptionSet : optionSet.modifierOptionSets) {
                    percentageAvailable.value = percentageAvailable.add(childOptionSet.getModifierTotalPrice());
                }
            }
        }

        if (selectedOptionSets.size() > this.numFreeModifiers) {
            Collections.sort(selectedOptionSets, (o1, o2) -> o1.price.value.compareTo(o2.price.value));
            for (int index = 0; index < this.numFreeModifiers; index++) {
                selectedOptionSets.remove(0);
            }

            for (OptionSetModifier set : selectedOptionSets) {
                percentageAvailable.value = percentageAvailable.add(set.price);
            }
        }

        return percentageAvailable;
    }

    /**
     * Uses the same rule as the price total, and the free ones are still chosen by lowest price,
     * so the tax left out is that of the cheapest-priced modifiers.
     */
    public Money getModifierTotalTax() {
        Money tax = new Money();

        List<OptionSetModifier> selectedOptionSets = new ArrayList<>();
        for (OptionSetModifier optionSet : modifiers) {
            if (optionSet.selected) {
                selectedOptionSets.add(optionSet);

                for (OptionSet childOptionSet : optionSet.modifierOptionSets) {
                    tax.value = tax.add(childOptionSet.getModifierTotalTax());
                }
            }
        }

        if (selectedOptionSets.size() > numFreeModifiers) {
            Collections.sort(selectedOptionSets, (o1, o2) -> o1.price.value.compareTo(o2.price.value));
            for (int index = 0; index < numFreeModifiers; index++) {
                selectedOptionSets.remove(0);
            }

            for (OptionSetModifier set : selectedOptionSets) {
                tax.value = tax.add(set.tax);
            }
        }

        return tax;
    }

    // Constructors
    public OptionSet() {}

    /**
     * Reads fields in the same order writeToParcel writes them.
     */
    public OptionSet(Parcel in) {
        id = in.readString();
        name = in.readString();
        minimumModifiers = in.readInt();
        maximumModifiers = in.readInt();
        numFreeModifiers = in.readInt();
        modifiers = in.createTypedArrayList(OptionSetModifier.CREATOR);
    }

    public static final Creator<OptionSet> CREATOR = new Creator<OptionSet>() {
        @Override
        public OptionSet createFromParcel(Parcel in) {
            return new OptionSet(in);
        }

        @Override
        public OptionSet[] newArray(int size) {
            return new OptionSet[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(minimumModifiers);
        dest.writeInt(maximumModifiers);
        dest.writeInt(numFreeModifiers);
        dest.writeTypedList(modifiers);
    }

    /**
     * With shallowCopy true, the modifiers list stays null rather than being shared. Otherwise
     * each modifier is cloned with clone(false).
     */
    public OptionSet clone(boolean shallowCopy){
        OptionSet optionSet = new OptionSet();
        optionSet.id = this.id;
        optionSet.name = this.name;
        optionSet.minimumModifiers = this.minimumModifiers;
        optionSet.maximumModifiers = this.maximumModifiers;
        optionSet.numFreeModifiers = this.numFreeModifiers;
        if(!shallowCopy){
            optionSet.modifiers = new ArrayList<>();
            for(OptionSetModifier modifier: this.modifiers){
                optionSet.modifiers.add(modifier.clone(false));
            }
        }
        return optionSet;
    }

    /**
     * Copies the scalar fields, then copies each source modifier into the modifier at the same
     * index of this set's existing list. The list is not replaced, so this set must already hold
     * at least as many modifiers as the source.
     */
    public void copy(OptionSet optionSet){
        this.id = optionSet.id;
        this.name = optionSet.name;
        this.minimumModifiers = optionSet.minimumModifiers;
        this.maximumModifiers = optionSet.maximumModifiers;
        this.numFreeModifiers = optionSet.numFreeModifiers;

        for(int i = 0; i < optionSet.modifiers.size(); i++){
            modifiers.get(i).copy(optionSet.modifiers.get(i));
        }
    }

    /**
     * Clears the selected flag on every modifier, then repeats the clearing through every nested
     * option set.
     */
    public void unselectAllChildren() {
        for (OptionSetModifier modifier : this.modifiers) {
            modifier.selected = false;
            for (OptionSet optionSet : modifier.modifierOptionSets) {
                optionSet.unselectAllChildren();
            }
        }
    }
}
