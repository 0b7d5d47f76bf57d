/*
 * Builds store items from JSON lists whose field names depend on the StoreType, then prices them
 * for an order. parseJson fills the fields, and per-item tax becomes an amount either directly
 * (dining) or as a custom rate applied to the price. getItemTotalPrice and getItemTotalTax read
 * price, taxes, minimum, the selected upgrade, option sets and quantity to give order totals.
 * Items move between Android components through Parcelable, whose write and read orders must match
 * exactly. clone gives an order line its own copies of the money values and child lists.
 */
package com.tornelia.icedroidplus.core.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tornelia.icedroidplus.core.enums.StoreType;
import com.tornelia.icedroidplus.core.global.domain.Money;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreItem implements Parcelable {

	public String id;
	public String name;
	public String category;
	public String description;
	public String imageOriginal;
	public String imageXLarge;
	public String imageLarge;
	public String imageMedium;
	public String imageSmall;
	public String startTime;
	public String endTime;
	public Money price;
    /**
     * Both start at zero so the tax and minimum checks in getItemTotalTax still work for items
     * whose JSON never sets them.
     */
    public Money taxes = new Money(0);
    public Money minimum = new Money(0);
	public String calories;
	public String fat;
	public String carbs;
	public int leadTime;
	public int serviceLength;
	public String chargeCode;
	public DateTime itemDateTime;
	public boolean upsell;

	public boolean nutritional;
	/**
	 * Stays true for every type except SPA, where the ifItem key decides.
	 */
	public boolean isItem = true;
	public boolean taxable;
	public boolean allDay;
	/**
	 * The multiplier for both totals; each item starts as a single unit.
	 */
	public int quantity = 1;
	
	public String extraReservationInfo;
	public String reservationId;
	
	/**
	 * Kept private behind the getter and setter and read by buildFullInstructions.
	 */
	private String userSpecialInstructions;
	public String selectedSpaGender;

	/**
	 * Start as empty strings rather than null.
	 */
	public String topMenuId = "";
	public String topMenuName = "";
	public String subMenuId = "";
	public String subMenuName = "";
	
	/**
	 * Left null for DINING items, which parse no upgrades, so every loop over it except
	 * getSelectedUpgradeId checks for null first.
	 */
	public List<StoreItemUpgrade> upgrades;
	public List<OptionSet> optionSets = new ArrayList<>(0);
	public List<StoreMenuTime> itemAvailability = new ArrayList<>(0);

	public StoreItem() {
	}
	
	/**
	 * The list is never null. A failure while reading the array, such as malformed JSON, keeps
	 * only the items already added, and the error is logged.
	 */
	public static List<StoreItem> parseJsonList(String items, StoreType type) {
		List<StoreItem> storeItems = new ArrayList<>();
		
		try {
			JSONArray storeItemsArray = new JSONArray(items);
			for (int itemIndex = 0; itemIndex < storeItemsArray.length(); itemIndex++) {
				storeItems.add(parseJson(storeItemsArray.getJSONObject(itemIndex), type));
			}
		} catch (Exception ex) {
			IceLogger.e("StoreItem", "Parsing failure", ex);
		}
		
		return storeItems;
	}
	
	/**
	 * Failures are caught and logged here, and the item is still returned. Fields read before the
	 * failing key keep their values, and the rest keep their defaults; for example, a missing
	 * "Images" size leaves the later sizes null.
	 */
	public static StoreItem parseJson(JSONObject item, StoreType type) {
		StoreItem storeItem = new StoreItem();
		
		try {
			storeItem.id = item.getString("ItemId");
			storeItem.name = item.getString("ItemName");
			storeItem.description = item.getString("ItemDescription");
			
			String price = item.getString("Price");
			String leadTime = item.getString("LeadTime");
			// An empty price leaves price null, which the total, clone and parcel methods then
			// dereference.
			if (price != null && !price.isEmpty()) {
				storeItem.price = new Money(price);
			}
            if (leadTime != null && !leadTime.isEmpty()) {
                // A non-numeric value throws NumberFormatException, which the outer catch handles,
                // so parsing stops there.
                storeItem.leadTime = Integer.parseInt(leadTime);
            }
			
			// Each type reads its category from a different key. A StoreType with no case here
			// gets only the shared fields and images.
			switch (type) {
			case DINING:
				storeItem.category = item.getString("DiningCategory");
				
				String taxes = item.getString("Taxes");
				String minimum = item.getString("Minimum");
				// Dining taxes and minimum are already amounts and are used as given, not as
				// rates.
				if (taxes != null && !taxes.isEmpty()) { storeItem.taxes = new Money(taxes); }
				if (minimum != null && !minimum.isEmpty()) { storeItem.minimum = new Money(minimum); }
				
				storeItem.nutritional = "1".equals(item.optString("IfNutritional"));
				
				storeItem.calories = item.getString("Calories");
				storeItem.fat = item.getString("Fat");
				storeItem.carbs = item.getString("Carbs");
				break;
			case REQUEST_ITEM:
				storeItem.category = item.getString("RequestCategory");
				storeItem.taxable = (item.getInt("IfTaxable") == 1);
				storeItem.allDay = (item.getInt("IfAllDay") == 1);
				storeItem.upgrades = StoreItemUpgrade.parseJsonList(item.getJSONArray("Upgrades"));
				// All-day items get a fixed window from midnight to one minute before the next
				// midnight instead of reading the hour keys.
				if (!storeItem.allDay) {
                    storeItem.startTime = getStartTime(item);
                    storeItem.endTime = getEndTime(item);
				} else {
					storeItem.startTime = "12:00 AM";
					storeItem.endTime = "11:59 PM";
				}
				
				// CustomTax is a percentage rate. It is shifted two places left and multiplied by
				// the price parsed above, so "8.25" on a price of 20.00 gives a tax of 1.65. The
				// price must therefore be parsed first.
				String customTax = item.getString("CustomTax");
				if (customTax != null && !customTax.isEmpty()) {
					storeItem.taxes = new Money(customTax);
					storeItem.taxes.value = storeItem.taxes.value.movePointRight(-2);
					storeItem.taxes.value = storeItem.taxes.multiply(storeItem.price);
				}
				
				storeItem.nutritional = "1".equals(item.optString("IfNutritional"));
				
				storeItem.calories = item.getString("Calories");
				storeItem.fat = item.getString("Fat");
				storeItem.carbs = item.getString("Carbs");
				break;
			case LAUNDRY_VALET:
				storeItem.category = item.getString("LaundreValetCategory");
				storeItem.taxable = (item.getInt("IfTaxable") == 1);
				storeItem.allDay = (item.getInt("IfAllDay") == 1);
				storeItem.upgrades = StoreItemUpgrade.parseJsonList(item.getJSONArray("Upgrades"));
				if (!storeItem.allDay) {
                    storeItem.startTime = getStartTime(item);
                    storeItem.endTime = getEndTime(item);
				} else {
					storeItem.startTime = "12:00 AM";
					storeItem.endTime = "11:59 PM";
				}
				
				customTax = item.getString("CustomTax");
				if (customTax != null && !customTax.isEmpty()) {
					storeItem.taxes = new Money(customTax);
					storeItem.taxes.value = storeItem.taxes.value.movePointRight(-2);
					storeItem.taxes.value = storeItem.taxes.multiply(storeItem.price);
				}
				break;
			case SPA:
				storeItem.category = item.getString("SpaCategory");
				storeItem.taxable = (item.getInt("IfTaxable") == 1);
				storeItem.allDay = (item.getInt("IfAllDay") == 1);
				storeItem.serviceLength = item.getInt("ServiceLength");
				storeItem.chargeCode = item.getString("ChargeCode");
				// Only the exact string "Y" marks a spa entry as an item; any other value sets
				// isItem to false.
				storeItem.isItem = item.getString("ifItem").equals("Y");
				storeItem.upgrades = StoreItemUpgrade.parseJsonList(item.getJSONArray("Upgrades"));
				if (!storeItem.allDay) {
                    storeItem.startTime = getStartTime(item);
                    storeItem.endTime = getEndTime(item);
				} else {
					storeItem.startTime = "12:00 AM";
					storeItem.endTime = "11:59 PM";
				}
				
				customTax = item.getString("CustomTax");
				if (customTax != null && !customTax.isEmpty()) {
					storeItem.taxes = new Money(customTax);
					storeItem.taxes.value = storeItem.taxes.value.movePointRight(-2);
					storeItem.taxes.value = storeItem.taxes.multiply(storeItem.price);
				}
				break;
			case CUSTOM:
				storeItem.category = item.getString("StoreCategory");
				storeItem.taxable = (item.getInt("IfTaxable") == 1);
				storeItem.allDay = (item.getInt("IfAllDay") == 1);
				storeItem.upgrades = StoreItemUpgrade.parseJsonList(item.getJSONArray("Upgrades"));
				if (!storeItem.allDay) {
                    storeItem.startTime = getStartTime(item);
                    storeItem.endTime = getEndTime(item);
				} else {
					storeItem.startTime = "12:00 AM";
					storeItem.endTime = "11:59 PM";
				}
				
				customTax = item.getString("CustomTax");
				if (customTax != null && !customTax.isEmpty()) {
					storeItem.taxes = new Money(customTax);
					storeItem.taxes.value = storeItem.taxes.value.movePointRight(-2);
					storeItem.taxes.value = storeItem.taxes.multiply(storeItem.price);
				}
				break;
			}
			
			// Images are optional as a group, but when present all five sizes must exist.
			JSONObject images = item.optJSONObject("Images");
			if (images != null) {
				storeItem.imageOriginal = images.getString("original");
				storeItem.imageXLarge = images.getString("x_large");
				storeItem.imageLarge = images.getString("large");
				storeItem.imageMedium = images.getString("medium");
				storeItem.imageSmall = images.getString("small");
			}
		} catch (Exception ex) {
			IceLogger.e("StoreItem", "Parsing failure", ex);
		}
		
		return storeItem;
	}
	
	/**
	 * Builds the price of one unit, then multiplies by quantity. For example, a base price of 10
	 * with a selected upgrade priced 12 and option sets adding 1.50 and 0.50 gives 14 per unit, or
	 * 28 for quantity 2.
	 */
	public Money getItemTotalPrice() {
		Money totalPrice = new Money();
		totalPrice.value = totalPrice.add(price.value);
		
		// a selected upgrade replaces the base price
		if (upgrades != null) {
			for (StoreItemUpgrade upgrade : upgrades) {
				if (upgrade.selected) {
					totalPrice = new Money();
					totalPrice.value = totalPrice.add(upgrade.price);
					break;
				}
			}
		}
		
		// Option-set modifiers are added on top of whichever base was chosen, the base price or
		// the upgrade price.
		if (optionSets != null) {
			for (OptionSet optionSet : optionSets) {
				totalPrice.value = totalPrice.add(optionSet.getModifierTotalPrice().value);
			}
		}
		
		// Quantity multiplies the whole unit, including its modifiers.
		totalPrice = new Money(totalPrice.multiply(new Money(quantity)));
		
		return totalPrice;
	}
	
	/**
	 * Mirrors getItemTotalPrice but with taxes, so a selected upgrade's tax replaces the item tax
	 * and option-set taxes are added. The minimum check then compares against the unit price from
	 * getItemTotalPrice.
	 */
	public Money getItemTotalTax() {
		Money totalTax = new Money();
		totalTax.value = totalTax.add(taxes);
		
		if (upgrades != null) {
			for (StoreItemUpgrade upgrade : upgrades) {
				if (upgrade.selected) {
					totalTax = new Money();
					totalTax.value = totalTax.add(upgrade.tax);
					break;
				}
			}
		}
		
		if (optionSets != null) {
			for (OptionSet optionSet : optionSets) {
				totalTax.value = totalTax.add(optionSet.getModifierTotalTax());
			}
		}
		
        // no tax when the unit price does not exceed the minimum
        Money priceMinQuantity = new Money(getItemTotalPrice().divide(new Money(quantity)));
        // With the default minimum of zero, only items whose unit price is zero or less lose their
        // tax. With a minimum of 5, a unit priced 4.99 carries no tax.
        if (priceMinQuantity.value.compareTo(minimum.value) <= 0) {
            totalTax = new Money(0);
        }

		
		// Tax is scaled by quantity only after the minimum check, so the check always looks at a
		// single unit.
		totalTax = new Money(totalTax.multiply(new Money(quantity)));
		
		return totalTax;
	}
	
	/**
	 * Returns the id of the first selected upgrade, or the empty string when none is selected.
	 */
	public String getSelectedUpgradeId() {
		for (StoreItemUpgrade upgrade : upgrades) {
			if (upgrade.selected) {
				return upgrade.id;
			}
		}
		
		return "";
	}
	
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The read order in StoreItem(Parcel) must match this write order field for field; adding a
     * field means writing and reading it at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(category);
        dest.writeString(description);
        dest.writeString(imageOriginal);
        dest.writeString(imageXLarge);
        dest.writeString(imageLarge);
        dest.writeString(imageMedium);
        dest.writeString(imageSmall);
        dest.writeString(startTime);
        dest.writeString(endTime);
        // Money values travel as exact strings and are rebuilt with new Money(String) when read
        // back.
        dest.writeString(price.toExactString());
        dest.writeString(taxes.toExactString());
        dest.writeString(minimum.toExactString());
        dest.writeString(calories);
        dest.writeString(fat);
        dest.writeString(carbs);
        dest.writeString(chargeCode);
        // DateTime goes through Java serialization, unlike the other fields.
        dest.writeSerializable(itemDateTime);
        dest.writeString(selectedSpaGender);
        dest.writeInt(leadTime);
        dest.writeInt(serviceLength);
        dest.writeTypedList(upgrades);
        dest.writeInt(taxable ? 1 : 0);
        dest.writeInt(allDay ? 1 : 0);
        dest.writeInt(nutritional ? 1 : 0);
        dest.writeInt(isItem ? 1 : 0);
		dest.writeInt(upsell ? 1 : 0);
        dest.writeInt(quantity);
        dest.writeString(userSpecialInstructions);
        dest.writeString(extraReservationInfo);
        dest.writeString(topMenuId);
        dest.writeString(topMenuName);
        dest.writeString(subMenuId);
        dest.writeString(subMenuName);
        dest.writeString(reservationId);
        dest.writeTypedList(optionSets);
        dest.writeTypedList(itemAvailability);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them.
     */
    public StoreItem(Parcel in) {
        id = in.readString();
        name = in.readString();
        category = in.readString();
        description = in.readString();
        imageOriginal = in.readString();
        imageXLarge = in.readString();
        imageLarge = in.readString();
        imageMedium = in.readString();
        imageSmall = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        price = new Money(in.readString());
        taxes = new Money(in.readString());
        minimum = new Money(in.readString());
        calories = in.readString();
        fat = in.readString();
        carbs = in.readString();
        chargeCode = in.readString();
        itemDateTime = (DateTime) in.readSerializable();
        selectedSpaGender = in.readString();
        leadTime = in.readInt();
        serviceLength = in.readInt();
        upgrades = in.createTypedArrayList(StoreItemUpgrade.CREATOR);
        taxable = in.readInt() == 1;
        allDay = in.readInt() == 1;
        nutritional = in.readInt() == 1;
        isItem = in.readInt() == 1;
		upsell = in.readInt() == 1;
        quantity = in.readInt();
        userSpecialInstructions = in.readString();
        extraReservationInfo = in.readString();
        topMenuId = in.readString();
        topMenuName = in.readString();
        subMenuId = in.readString();
        subMenuName = in.readString();
        reservationId = in.readString();
        optionSets = in.createTypedArrayList(OptionSet.CREATOR);
        itemAvailability = in.createTypedArrayList(StoreMenuTime.CREATOR);
    }

    /**
     * Android uses this to rebuild items and arrays from a Parcel.
     */
    public static final Creator<StoreItem> CREATOR = new Creator<StoreItem>() {
        @Override
        public StoreItem createFromParcel(Parcel source) {
            return new StoreItem(source);
        }

        @Override
        public StoreItem[] newArray(int size) {
            return new StoreItem[size];
        }
    };
	
	@Override
	public StoreItem clone() {
		StoreItem storeItem = new StoreItem();
		storeItem.id = id;
		storeItem.name = name;
		storeItem.category = category;
		storeItem.description = description;
		storeItem.imageOriginal = imageOriginal;
		storeItem.imageXLarge = imageXLarge;
		storeItem.imageLarge = imageLarge;
		storeItem.imageMedium = imageMedium;
		storeItem.imageSmall = imageSmall;
		storeItem.startTime = startTime;
		storeItem.endTime = endTime;
		storeItem.price = new Money(price.value);
		storeItem.taxes = new Money(taxes.value);
		storeItem.minimum = new Money(minimum.value);
		storeItem.calories = calories;
		storeItem.fat = fat;
		storeItem.carbs = carbs;
        storeItem.leadTime = leadTime;
		storeItem.serviceLength = serviceLength;
		storeItem.chargeCode = chargeCode;
		storeItem.itemDateTime = itemDateTime;
		storeItem.selectedSpaGender = selectedSpaGender;
		storeItem.taxable = taxable;
		storeItem.allDay = allDay;
		storeItem.nutritional = nutritional;
		storeItem.isItem = isItem;
		storeItem.quantity = quantity;
		storeItem.userSpecialInstructions = userSpecialInstructions;
		storeItem.extraReservationInfo = extraReservationInfo;
		storeItem.topMenuId = topMenuId;
		storeItem.topMenuName = topMenuName;
		storeItem.subMenuId = subMenuId;
		storeItem.subMenuName = subMenuName;
		storeItem.reservationId = reservationId;
		storeItem.upsell = upsell;
		
		if (optionSets != null) {
			storeItem.optionSets = new ArrayList<>();
			for (OptionSet optionSet : optionSets) {
				// The false argument is passed unchanged to OptionSet.clone and
				// StoreMenuTime.clone below.
				storeItem.optionSets.add(optionSet.clone(false));
			}
		}
		
		if (itemAvailability != null) {
			storeItem.itemAvailability = new ArrayList<>();
			for (StoreMenuTime storeMenuTime : itemAvailability) {
				storeItem.itemAvailability.add(storeMenuTime.clone(false));
			}
		}
		
		if (upgrades != null) {
			storeItem.upgrades = new ArrayList<>();
			for (StoreItemUpgrade upgrade : upgrades) {
				storeItem.upgrades.add(upgrade.clone());
			}
		}
		
		return storeItem;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		
		if (!(o instanceof StoreItem)) { return false; }
		
		StoreItem storeItem = (StoreItem) o;
		// Two items are equal when their ids match, whatever their quantity, options or
		// instructions.
		return id.equals(storeItem.id);
	}
	
	/**
	 * Joins the non-empty user instructions, reservation info and spa gender line, each ending in
	 * a newline. The result is empty when all three are empty. For example, "Extra towels" with
	 * gender "F" gives "Extra towels\n" followed by the gender label, ": ", the female label and
	 * "\n".
	 */
	public String buildFullInstructions() {
		StringBuilder fullInstructions = new StringBuilder();

		if (!TextUtils.isEmpty(userSpecialInstructions)) {
			fullInstructions.append(userSpecialInstructions);
			fullInstructions.append('\n');
		}
		
		if (!TextUtils.isEmpty(extraReservationInfo)) {
			fullInstructions.append(extraReservationInfo);
			fullInstructions.append('\n');
		}
		
		if (!TextUtils.isEmpty(selectedSpaGender)) {
			// Only the codes "M", "F" and "N" add a line, using text from IceDescriptions under
			// "stores"; any other code adds nothing.
			switch (selectedSpaGender) {
			case "M":
				fullInstructions.append(IceDescriptions.get("stores", "genderLabel"));
				fullInstructions.append(": ");
				fullInstructions.append(IceDescriptions.get("stores", "genderMaleLabel"));
				fullInstructions.append('\n');
				break;
			case "F":
				fullInstructions.append(IceDescriptions.get("stores", "genderLabel"));
				fullInstructions.append(": ");
				fullInstructions.append(IceDescriptions.get("stores", "genderFemaleLabel"));
				fullInstructions.append('\n');
				break;
			case "N":
				fullInstructions.append(IceDescriptions.get("stores", "genderLabel"));
				fullInstructions.append(": ");
				fullInstructions.append(IceDescriptions.get("stores", "genderNoPreferenceLabel"));
				fullInstructions.append('\n');
				break;
			}
		}
		
		return fullInstructions.toString();
	}

    public void setUserInstructions(String userSpecialInstructions) {
        this.userSpecialInstructions = userSpecialInstructions;
    }

    public String getUserInstructions() {
        return userSpecialInstructions;
    }

    /**
     * An hour of "00" is shown as "12" for 12-hour display, so "00", "30", "AM" gives "12:30 AM".
     * Other hours are kept as sent, so "09" stays "09". A missing key throws, and parseJson
     * catches it.
     */
    private static String getStartTime(JSONObject jsonObject) throws JSONException {
        String hours;
        if (jsonObject.getString("StartHour").equals("00")) {
            hours = "12";
        } else {
            hours = jsonObject.getString("StartHour");
        }

        return hours.concat(":").concat(jsonObject.getString("StartMinute")).concat(" ").concat(jsonObject.getString("StartAMPM"));
    }

    /**
     * Same formatting as getStartTime, using the End keys.
     */
    private static String getEndTime(JSONObject jsonObject) throws JSONException {
        String hours;
        if (jsonObject.getString("EndHour").equals("00")) {
            hours = "12";
        } else {
            hours = jsonObject.getString("EndHour");
        }

        return hours.concat(":").concat(jsonObject.getString("EndMinute")).concat(" ").concat(jsonObject.getString("EndAMPM"));
    }
}
