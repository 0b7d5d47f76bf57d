/*
 * Turns one store-settings JSON object into a StoreInfo whose public fields callers read directly.
 * parseJson reads the required keys first and converts percentage rates to fractions. It then
 * fills optional keys only when they are present, so absent ones keep Java defaults (false or
 * null). Any parse failure is logged and null is returned, so callers must check for null before
 * use.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.domain.Money;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreInfo {

	public static final String TAG = "StoreInfo";
	
	public String name;
	public String title;
	public String notifyGroup;
	public boolean integrated;
	public int leadTime;
	
	public boolean isGuestPhoneActive;
	public boolean isGuestPhoneRequired;
	
	public Money tax;
	public String serviceFeeSign;
	public Money serviceFee;
	public boolean serviceFeeTaxable;
	
	public String gratuitySign;
	public Money gratuity;
	public boolean gratuityTaxable;
	
	public String policyTitle;
	public String policyDescription;
	
	public boolean hideIfZero;
	
	public String deliveryOptionsLink;
	
	/**
	 * Required keys are read with getString and getInt, which throw JSONException when a key is
	 * missing; that ends the parse, and the method returns null rather than a partly filled
	 * object.
	 */
	public static StoreInfo parseJson(String json) {
		StoreInfo storeInfo = new StoreInfo();
		try {
			JSONObject object = new JSONObject(json);
			storeInfo.name = object.getString("StoreName");
			storeInfo.title = object.getString("StoreTitle");
			storeInfo.notifyGroup = object.getString("NotifyGroup");
			storeInfo.leadTime = object.getInt("LeadTime");
			
			storeInfo.tax = new Money(object.getString("TaxRate"));
			// The rate arrives as a percentage; moving the decimal point two places left turns
			// "8.25" into 0.0825.
			storeInfo.tax.value = storeInfo.tax.value.movePointRight(-2);
			
			storeInfo.serviceFeeSign = object.getString("ServiceFeeSign");
			storeInfo.serviceFee = new Money(object.getString("ServiceFeeValue"));
			// Only a "%" sign marks the fee as a rate, so "18" becomes 0.18; any other sign keeps
			// 18 as a flat amount.
			storeInfo.serviceFee.value = storeInfo.serviceFeeSign.equals("%") ? storeInfo.serviceFee.value.movePointRight(-2) : storeInfo.serviceFee.value;
			// Only the integer 1 counts as taxable; 0 or any other number gives false.
			storeInfo.serviceFeeTaxable = (object.getInt("ServiceFeeTaxable") == 1);
			
			storeInfo.gratuitySign = object.getString("GratuitySign");
			storeInfo.gratuity = new Money(object.getString("GratuityValue"));
			storeInfo.gratuity.value = storeInfo.gratuitySign.equals("%") ? storeInfo.gratuity.value.movePointRight(-2) : storeInfo.gratuity.value;
			storeInfo.gratuityTaxable = (object.getInt("GratuityTaxable") == 1);

			// optBoolean falls back to false when the key is absent, so older payloads parse
			// without error.
			storeInfo.isGuestPhoneActive = object.optBoolean("IsGuestPhoneActive", false);
			storeInfo.isGuestPhoneRequired = object.optBoolean("IsGuestPhoneRequired", false);

            // Without this key, integrated keeps its default of false.
            if (object.has("Integrate")) {
                storeInfo.integrated = object.getInt("Integrate") == 1;
            }
			
			if (object.has("PolicyTitle")) {
				storeInfo.policyTitle = object.getString("PolicyTitle");
			}
			
			if (object.has("PolicyDesc")) {
				storeInfo.policyDescription = object.getString("PolicyDesc");
			}
			
			if (object.has("HideZeroValues")) {
				storeInfo.hideIfZero = object.getBoolean("HideZeroValues");
			}
			
			if (object.has("DeliveryOptionsLink")) {
				storeInfo.deliveryOptionsLink = object.getString("DeliveryOptionsLink");
			}
			
			return storeInfo;
		} catch (JSONException ex) {
			IceLogger.e(TAG, "JSONException", ex);
		} catch (NumberFormatException ex) {
			IceLogger.e(TAG, "NumberFormatException", ex);
		}
		
		return null;
	}
	
}
