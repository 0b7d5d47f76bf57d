/*
 * Loads hotel details from the service, parses them into a shared instance, and caches a few
 * values through IceCache. parseJson also derives the session timeout in milliseconds, a
 * normalized GMT offset string, and latitude and longitude taken from a comma-separated string.
 * getLocation turns the parsed coordinates and radius into a Location.
 */
package com.tornelia.icedroidplus.core.domain;

import android.content.Context;
import android.location.Location;

import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.location.IceLocationManager;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.Utility;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class HotelInformation {
    public static final String TAG = "HotelInformation";

    public static final String TYPE = "__type";
    public static final String HOTEL_NAME = "HotelName";
    public static final String HOTEL_COUNTRY = "HotelCountry";
    public static final String HOTEL_ADDRESS = "HotelAddress";
    public static final String HOTEL_CITY = "HotelCity";
    public static final String HOTEL_STATE = "HotelState";
    public static final String HOTEL_ZIP = "HotelZip";
    public static final String HOTEL_LEVEL = "HotelLevel";
    public static final String HOTEL_TYPE = "HotelType";
    public static final String HOTEL_SIZE = "HotelSize";
    public static final String LOGIN_TIMEOUT = "LoginTimeOut";
    public static final String HOTEL_LOGO = "HotelLogo";
    public static final String HOTEL_TIMEZONE_OFFSET = "HotelTimeZoneOffset";
    public static final String HOTEL_COORDINATES = "Coordinates";
    public static final String HOTEL_RADIUS = "Radius";
    public static final String HOTEL_BRAND = "HotelBrand";
    public static final String HOTEL_APP_USE_REMINDER = "AppUseReminder";
    public static final String HOTEL_PREMIUM_UNLOCK_PRICE = "premiumUnlockPrice";
    public static final String HOTEL_TIMEZONE = "TimeZone_IANA";

    // Singleton
    public static HotelInformation instance;

    /**
     * The shared instance is created on first use. Because the field is public, callers can also
     * replace it.
     */
    public static HotelInformation getInstance() {
        if (instance == null) {
            instance = new HotelInformation();
        }

        return instance;
    }

    // Attributes
    public String type;
    public String name;
    public String country;
    public String address;
    public String city;
    public String state;
    public String zip;
    public String level;
    public String hotelType;
    public String size;
    public String logoutTime;
    public String logo;
    public String timeZoneOffset;
    public String timeZone;
    public double lat;
    public double lng;
    public float rad;
    /**
     * Default of two minutes (120000 ms), used until a non-empty LoginTimeOut is parsed.
     */
    public long timeout = 2 * 60 * 1000;
    public String brand;
    public boolean appReminderEnabled;
    public String premiumUnlockPrice;

    // Constructors
    public HotelInformation() {}

    /**
     * Only JSONException is caught here. A NumberFormatException from the timeout or coordinate
     * parsing, or a StringIndexOutOfBoundsException from the offset substring, reaches the caller.
     */
    public void parseJson(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            parseJson(json);
        } catch (JSONException e) {
            IceLogger.e(TAG, "Parsing failure", e);
        }
    }

    public void parseJson(JSONObject json) throws JSONException {
        this.type = json.getString(TYPE);
        this.name = json.getString(HOTEL_NAME);
        this.country = json.getString(HOTEL_COUNTRY);
        this.address = json.getString(HOTEL_ADDRESS);
        this.city = json.getString(HOTEL_CITY);
        this.state = json.getString(HOTEL_STATE);
        this.zip = json.getString(HOTEL_ZIP);
        this.level = json.getString(HOTEL_LEVEL);
        this.hotelType = json.getString(HOTEL_TYPE);
        this.size = json.getString(HOTEL_SIZE);
        this.logoutTime = json.getString(LOGIN_TIMEOUT);
        this.logo = json.getString(HOTEL_LOGO);
        this.timeZoneOffset = json.getString(HOTEL_TIMEZONE_OFFSET);
        this.timeZone = json.getString(HOTEL_TIMEZONE);
        // The reminder flag and unlock price are optional; they fall back to false and an empty
        // string.
        this.appReminderEnabled = json.optBoolean(HOTEL_APP_USE_REMINDER, false);
        this.premiumUnlockPrice = json.optString(HOTEL_PREMIUM_UNLOCK_PRICE);

        // LoginTimeOut is in minutes and is clamped to at least 1. "0" gives 60000 ms and "15"
        // gives 900000 ms; text that is not a number throws.
        if (!Utility.isStringNullOrEmpty(this.logoutTime)) {
            int minutes = Math.max(1, Integer.parseInt(this.logoutTime));
            this.timeout = TimeUnit.MINUTES.toMillis(minutes);
        }

        // Normalizes the offset to 9 characters, for example "UTC-05:00" becomes "GMT-05:00" and
        // "UTC05:00" becomes "GMT+05:00". A result shorter than 9 characters makes substring
        // throw.
        if (this.timeZoneOffset == null) {
            this.timeZoneOffset = "GMT+00:00";
        } else if (this.timeZoneOffset.contains("-")) {
            this.timeZoneOffset = this.timeZoneOffset.replace("UTC", "GMT").substring(0, 9);
        } else {
            this.timeZoneOffset = this.timeZoneOffset.replace("UTC", "GMT+").substring(0, 9);
        }

        // Expects "lat,lng", for example "40.7, -74.0" gives lat 40.7 and lng -74.0. Any other
        // number of parts is only logged, so lat and lng keep their earlier values, which are 0.0
        // on a fresh instance.
        String coordinates = json.getString(HOTEL_COORDINATES);
        if (!Utility.isStringNullOrEmpty(coordinates)) {
            String[] split = coordinates.split(",");
            if (split.length == 2) {
                this.lat = Double.parseDouble(split[0].trim());
                this.lng = Double.parseDouble(split[1].trim());
            }
            else{
                IceLogger.e(TAG, "Invalid Coordinates: " + coordinates);
            }
        }
        // Radius is read as an int and stored as a float.
        this.rad = json.getInt(HOTEL_RADIUS);
    }

    public Location getLocation() {
        return IceLocationManager.getInstance().createLocation(lat, lng, rad);
    }

    /**
     * Posts with no body. On success it parses into this object, then caches values read from
     * getInstance(), which match the parsed data only when this object is the shared instance. Lat
     * and lng are narrowed to float for the cache. A failed call changes nothing and logs nothing.
     */
    public void loadHotelInformation(Context context){

        String url = GlobalSettings.getInstance().icsUrl + "WSSystemFunction.asmx/getHotelInfo";

        final ServiceResponse serviceResponse = Utility.post(url,null);
        if (serviceResponse.success()) {
            parseJson(serviceResponse.mResponse);
            IceCache.put(context, "hotelName", HotelInformation.getInstance().name);
            IceCache.put(context, "hotelLat", (float) HotelInformation.getInstance().lat);
            IceCache.put(context, "hotelLng", (float) HotelInformation.getInstance().lng);
            IceCache.put(context, "hotelRad", HotelInformation.getInstance().rad);
            IceCache.put(context, "hotelAppReminder", HotelInformation.getInstance().appReminderEnabled);
        }
    }

}
