/*
 * Parses the advertising service's JSON array into ads, keeping only those flagged to run on all
 * dates or whose date window contains the current moment. One shared object, created lazily by
 * getInstance, holds the filtered result in its advertisings field after parseJson runs. Each
 * element of that list is a separate AdvertisingInfo that carries one ad's values. The URL
 * constants name the endpoints for fetching ads and for recording an access or a view.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdvertisingInfo {
	public static final String TAG = "AdvertisingInfo";

	public static final String TYPE = "__type";
	public static final String ADVERTISING_ID = "AdvertisingId";
	public static final String ADVERTISING_NAME = "AdvertisingName";
	public static final String TITLE = "Title";
	public static final String SUBTITLE = "SubTitle";
	public static final String FULL_IMAGE = "FullImage";
	public static final String IF_FULL_SERVICE_IMAGE_BUTTON = "IfFullServiceButton";
	public static final String FULL_BUTTON_TEXT = "FullButtonText";
	public static final String SECTION_ID = "SectionId";
	public static final String LINK_URL = "LinkUrl";
	public static final String ADVERTISER = "Advertiser";
	public static final String COST = "Cost";
	public static final String RECIPIENT_TYPE = "RecipientType";
	public static final String IMPRESSIONS = "Impressions";
	public static final String PER_USER = "PerUser";
	public static final String ALL_IMPRESSIONS = "AllImpressions";
	public static final String ALL_DATES = "AllDates";
	public static final String START_DATE = "StartDate";
	public static final String END_DATE = "EndDate";
	public static final String RATE_CODES = "RateCodes";
	public static final String SYS_FUNCTION_NAME = "SysFunctionName";
	public static final String EXTRA_DESTINATION_INFO = "ExtraDestInfo";

	public static final String URL = "WSAdvertisingService.asmx/getUserAdvertisings";
	public static final String ACCESS_URL = "WSAdvertisingService.asmx/SaveAdvertisingAccess";
	public static final String VIEW_URL = "WSAdvertisingService.asmx/SaveAdvertisingView";

	/**
	 * Starts as an immutable empty list, so reading it before parseJson runs yields no ads;
	 * parseJson replaces it with a new list rather than adding to this one.
	 */
	public List<AdvertisingInfo> advertisings = Collections.emptyList();
	public String type;
	public String advertisingId;
	public String advertisingName;
	public String title;
	public String subtitle;
	public String fullImage;
	public String ifFullServiceImageButton;
	public String fullButtonText;
	public String sectionId;
	public String linkUrl;
	public String advertiser;
	public String cost;
	public String recipientType;
	public int impressions;
	public int perUser;
	public boolean allImpressions;
	public boolean allDates;
	public String startDate;
	public String endDate;
	public String rateCodes;
	public String sysFunctionName;
	public String extraDestinationInfo;

	public static AdvertisingInfo instance;

	/**
	 * Creates the shared object on the first call and returns that same object on every later
	 * call.
	 */
	public static AdvertisingInfo getInstance() {
		if (instance == null) {
			instance = new AdvertisingInfo();
		}
		return instance;
	}

	public void parseJson(String result){
		// Ads are gathered locally and assigned only after the loop, so a failure still publishes
		// the ads read before it.
		List<AdvertisingInfo> advertisings = new ArrayList<AdvertisingInfo>();
		try {
			// Both StartDate and EndDate must match this pattern of month/day/year, 12-hour time
			// and AM/PM marker.
			DateTimeFormatter format = IceCalendarManager.getDateTimeFormatICS("M/d/yyyy h:mm:ss a");
			// The current time is read once, so every ad is checked against the same instant.
			DateTime now = IceCalendarManager.getInstance();
			JSONArray jArray = new JSONArray(result);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jObject = jArray.getJSONObject(i);
				AdvertisingInfo advertising = new AdvertisingInfo();
				// getString and getInt throw when a key is missing, which ends the whole loop in
				// the catch below instead of skipping only this ad.
				advertising.type = jObject.getString(TYPE);
				advertising.advertisingId = jObject.getString(ADVERTISING_ID);
				advertising.advertisingName = jObject.getString(ADVERTISING_NAME);
				advertising.title = jObject.getString(TITLE);
				advertising.subtitle = jObject.getString(SUBTITLE);
				advertising.fullImage = jObject.getString(FULL_IMAGE);
				advertising.ifFullServiceImageButton = jObject.getString(IF_FULL_SERVICE_IMAGE_BUTTON);
				advertising.fullButtonText = jObject.getString(FULL_BUTTON_TEXT);
				advertising.sectionId = jObject.getString(SECTION_ID);
				advertising.linkUrl = jObject.getString(LINK_URL);
				advertising.advertiser = jObject.getString(ADVERTISER);
				advertising.cost = jObject.getString(COST);
				advertising.recipientType = jObject.getString(RECIPIENT_TYPE);
				// Flags arrive as integers, and only exactly 1 means true, so 0, 2 or -1 all give
				// false.
				advertising.allImpressions = jObject.getInt(ALL_IMPRESSIONS) == 1;
				advertising.allDates = jObject.getInt(ALL_DATES) == 1;
				advertising.impressions = jObject.getInt(IMPRESSIONS);
				advertising.perUser = jObject.getInt(PER_USER);
				advertising.startDate = jObject.getString(START_DATE);
				advertising.endDate = jObject.getString(END_DATE);
				advertising.rateCodes = jObject.getString(RATE_CODES);
				advertising.sysFunctionName = jObject.getString(SYS_FUNCTION_NAME);
				advertising.extraDestinationInfo = jObject.getString(EXTRA_DESTINATION_INFO);
				// All-dates ads are kept without parsing their date strings, so those strings need
				// not match the pattern.
				if(advertising.allDates){
					advertisings.add(advertising);
				}
				else {
					// A date that does not match the pattern makes parseDateTime throw, which
					// stops the parse at this ad.
					DateTime start = format.parseDateTime(advertising.startDate);
					DateTime end = format.parseDateTime(advertising.endDate);
					// The window is inclusive at both ends: with start 1000 ms, end 5000 ms and
					// now 5000 ms the ad is kept, while now 5001 ms drops it.
					if(start.getMillis() <= now.getMillis() && now.getMillis() <= end.getMillis()){
						advertisings.add(advertising);
					}	
				}
			}
		} catch (Exception e) {
			IceLogger.e(TAG, "Failure", e);
		} 
		this.advertisings = advertisings;
	}
}
