/*
 * Keeps one process-wide settings object that turns raw property and brand JSON into typed flags,
 * URLs, timeouts and keys for the rest of the app. init must run first: it stores the application
 * context, restores a few cached values through IceCache and obtains the persister that the parse
 * methods write SDK parameters to. parseBrandJson and parsePropertyJson copy JSON strings into the
 * raw rs fields and then call populateSettings, which recomputes the public typed fields from all
 * raw fields together, so brand values from an earlier parse still apply when the property parse
 * runs. Preference readers such as is24Hour, isCelsius and getLocale consult stored values through
 * the context on each call and fall back to fixed defaults when no context is set.
 */
package com.tornelia.icedroidplus.core.global.utility;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.tornelia.icedroidplus.core.application.IceApp;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.mobilekey.AllatroSdkParams;
import com.tornelia.icedroidplus.core.mobilekey.AllatroSdkParamsPersister;

import io.reactivex.Single;

import java.util.Currency;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the property and brand settings. Parses the property and brand JSON data and keeps
 * the resulting values available globally.
 */
@SuppressWarnings("WeakerAccess")
public class GlobalSettings {
    public static final String TAG = "GlobalSettings";
    public static final String ICS_VERSION = "4.32.0";
    public static final String GIT_COMMIT_SHA = "0074f0947";

    /**
     * Splits on either hyphen or underscore, so "en-US" and "en_US" build the same Locale in
     * buildLocale.
     */
    private static final Pattern LOCALE_SPLIT = Pattern.compile("[-_]");
    /**
     * Created eagerly at class load, but context and persister stay null until init is called.
     */
    private static final GlobalSettings INSTANCE = new GlobalSettings();

    private static final int DEFAULT_WS_RETRIES = 5;
    /**
     * 30 * 1000 = 30000 ms; populateSettings divides it by 1000 to get the 30-second fallback used
     * when the JSON value is not a number.
     */
    private static final int DEFAULT_WINDOW_DIM_TIMEOUT_MS = 30 * 1000;
    private static final int DEFAULT_PRINTERON_SEARCH_RADIUS = 100;
    /**
     * 5 * 60 * 1000 = 300000 ms, five minutes, also converted back to seconds as a parse fallback.
     */
    private static final int DEFAULT_COMPLETE_TIMEOUT_MS = 5 * 60 * 1000;
    /**
     * Milliseconds, while the JSON supplies seconds; populateSettings multiplies parsed seconds by
     * 1000 before comparing with MIN_UPDATE_INTERVAL.
     */
    private static final long DEFAULT_UPDATE_INTERVAL = 5 * 60 * 1000;
    /**
     * Lower bound in milliseconds for updateInterval: a JSON value of "3" seconds gives 3000 ms,
     * which is raised to 10000.
     */
    private static final long MIN_UPDATE_INTERVAL = 10000;
    public static final int DEFAULT_ANIMATION_MS = 250;
    private static final int DEFAULT_BRIGHTNESS_LEVEL = 100;

    /**
     * Chosen in populateSettings from the brand device name, then the property device name for the
     * current form factor, else "android".
     */
    public String deviceId;
    /**
     * When set from JSON it always ends with "/"; it is also restored from and written back to
     * IceCache under "icsUrl".
     */
    public String icsUrl;
    public String feedsUrl;
    public String guestSID;
    public boolean playWelcomeVideo;
    public boolean alwaysPlayWelcomeVideo;
    public boolean dashboardEnabled;
    public boolean useNameAuthentication;
    public boolean useAccessCodeAuthentication;
    public boolean isInRoomDevice;
    public boolean isGlobalUser;
    public boolean useSMSNotification;
    public boolean useSMSProvider;
    public boolean locationAllowed;
    public String passcode;
    public String roomControlsRoom;
    public boolean guestMessages;
    /**
     * Fields with initializers hold these defaults only until the first populateSettings call,
     * which reassigns each of them on every run.
     */
    public int maxWebServiceRetries = DEFAULT_WS_RETRIES;
    public String currencyCode;
    public boolean roomControlsEnabled;
    public String roomControlsUrl;
    public boolean printerOnEnabled;
    public int printerOnSearchRadius = DEFAULT_PRINTERON_SEARCH_RADIUS;
    public long idleDimTimeout = DEFAULT_WINDOW_DIM_TIMEOUT_MS;
    public long completeDimTimeout = DEFAULT_COMPLETE_TIMEOUT_MS;
    public long updateInterval = DEFAULT_UPDATE_INTERVAL;
    public boolean darkOnTimeout;
    public boolean brightnessControlEnabled;
    public int defaultBrightnessPercentLevel = DEFAULT_BRIGHTNESS_LEVEL;
    public boolean radioEnabled;
    public boolean filterMenusByAvailability;
    public boolean scheduleOrdersAutomatically;
    public boolean shouldEnableCLDR;
    public boolean roomControlsAutoRegister;
    public boolean rsShareEnabled;
    public boolean diningQuickAccessEnabled;
    public boolean guestServicesEnabled;
    public boolean storesESignatureEnabled;
    public boolean storesHotelInstructionsEnabled;
    public boolean storesDeliveryMethodsEnabled;
    public boolean storesAnonymousPickupEnabled;
    public String voipQuickAccessPackage;
    public String bingMapsKey;
    public String brandBingMapsKey;
    public String norrilinSdkUsername;
    public String norrilinSdkPassword;
    public String norrilinSdkSubscription;
    public String esperSdkToken;
    public String brandIcsUrl;
    /**
     * These four app-state flags are public and are not read or written anywhere in this class.
     */
    public boolean appLoaded;
    public boolean appAlive;
    public boolean appInForeground;
    public boolean appAtDashboard;

    /**
     * Used when the property currency code is missing or rejected by java.util.Currency.
     */
    private static final String DEFAULT_CURRENCY_CODE = "USD";

    //  Raw property settings
    public String rsWelcomeVideoFrequency;
    /**
     * Raw strings hold JSON values verbatim; optString yields "" for an absent key, which
     * populateSettings treats the same as null, as unset.
     */
    public String rsDashboard;
    public String rsAuthentication;
    public String rsVenue;
    public String rsIcsUrl;
    public String rsPasscode;
    public String rsSmsField;
    public String rsMessageType;
    public String rsGuestSid;
    public String rsWebServiceRetries;
    public String rsCurrencyCode;
    public String rsPrinterOnApiKey;
    public String rsRoomControlsUrl;
    public String rsPrinterOnSearchRadius;
    public String rsUpdateInterval;
    public String rsDarkOnTimeout;
    public String rsIdleDimTimeout;
    public String rsCompleteDimTimeout;
    public String rsBrightnessControlEnabled;
    public String rsDefaultBrightnessLevel;
    public String rsRadioEnabled;
    public String rsGuestServiceEnabled;
    public String rsFeedsUrl;
    public String rsBingMapsKey;
    public String rsNorrilinSdkUsername;
    public String rsNorrilinSdkPassword;
    public String rsNorrilinSdkSubscription;

    //  Brand Applied Settings
    public String rsBrandIcsUrl;
    /**
     * Brand device names outrank the property names with the same role when deviceId is chosen.
     */
    public String rsBrandTabletDeviceName;
    public String rsBrandPhoneDeviceName;
    public String rsTabletDeviceName;
    public String rsPhoneDeviceName;
    public String rsLocationAllowed;
    public String rsGNRSourceName;
    public String rsBrandBingMapsKey;
    public String rsBrandSignInUrl;

    private Context context;
    private Locale locale;
    /**
     * Last system 12/24-hour setting read, returned by is24Hour when no context is available.
     */
    private boolean systemIs24Hour;

    /**
     * Assigned only in init; both parse methods and getAllatroSdkParams call through it.
     */
    private AllatroSdkParamsPersister persister;

    /**
     * Returns the singleton instance of the settings
     *
     * @return A GlobalSettings instance
     */
    public static GlobalSettings getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the cached values and sets up the Allatro params persister
     *
     * @param context Context necessary for operations
     * @return The singleton GlobalSettings instance
     */
    public GlobalSettings init(Context context) {
        // The context field must be set here because populateSettings and the preference readers
        // use it later, long after init returns.
        setContext(context);
        // Seeds the fallback so is24Hour has a system value even if the context is later
        // unavailable.
        systemIs24Hour = DateFormat.is24HourFormat(context);
        // Each read passes the field's current value as default, so a missing cache entry leaves
        // the field unchanged, for example isInRoomDevice stays false on a first launch.
        isInRoomDevice = IceCache.get(context, "inRoom", isInRoomDevice);
        roomControlsRoom = IceCache.get(context, "roomControlsRoom", roomControlsRoom);
        icsUrl = IceCache.get(context, "icsUrl", icsUrl);
        // Same "userSID" key that populateSettings reads, which is why a cached SID outranks one
        // from the property JSON.
        guestSID = IceCache.get(context, "userSID", guestSID);
        // Runs after the cache reads so any override replaces restored values.
        developerOverrides();

        // init must run before any parse method or getAllatroSdkParams, since those use this
        // persister.
        persister = IceApp.get(context).getIceAllatroGlue().getAllatroSdkParamsPersister();
        return INSTANCE;
    }

    /**
     * Assigns a new context. The application context of the given context is stored.
     *
     * @param context Context, preferably an application context
     */
    public void setContext(Context context) {
        // Storing the application context keeps the long-lived singleton from holding on to an
        // Activity or other short-lived context.
        this.context = context.getApplicationContext();
    }

    public boolean debugICEDescriptions() {
        // Returns false before init, when there is no context to read the cache through.
        return context != null && IceCache.get(context, "debugICEDescriptions", false);
    }

    /**
     * Returns the 12/24 hour format value. Uses the system setting if no preference is set by user
     *
     * @return True if 24 hour, false if 12 hour
     */
    public boolean is24Hour() {
        if (context != null) {
            // Refreshed on every call so the fallback follows changes to the system setting; a
            // stored "time24Hour" preference wins over it.
            systemIs24Hour = DateFormat.is24HourFormat(context);
            return IceCache.get(context, "time24Hour", systemIs24Hour);
        } else {
            return systemIs24Hour;
        }
    }

    /**
     * Returns the Celsius or Fahrenheit temperature value. Defaults to Celsius if no preference is set.
     *
     * @return True if Celsius, false if Fahrenheit
     */
    public boolean isCelsius() {
        // Celsius is assumed both when there is no context and when no "weatherUnit" preference is
        // stored.
        return context == null || IceCache.get(context, "weatherUnit", true);
    }

    /**
     * Returns the Celsius or Fahrenheit temperature value
     *
     * @return True if Celsius, false if Fahrenheit
     */
    public boolean isCelsius(boolean celsius) {
        // Same lookup as isCelsius(), but the caller's value replaces true as the default and as
        // the no-context result.
        if (context != null) {
            return IceCache.get(context, "weatherUnit", celsius);
        } else {
            return celsius;
        }
    }

    /**
     * Returns a {@link Locale} instance that's set either from the default locale field
     * or dynamically via reading the Language rs setting. If locale changes have not been
     * requested at runtime, defaults to {@link Locale#US}.
     *
     * @return The current {@link Locale} instance
     */
    public Locale getLocale() {
        // Precedence is the language code from PropertyLanguage, then the locale set by setLocale,
        // then Locale.US; for example after setLocale("fr") a property code "de-DE" still yields
        // Locale("de", "DE").
        Locale locale = this.locale;
        if (locale == null) locale = Locale.US;
        if (context != null) {
            try {
                String languageCode = PropertyLanguage.getInstance().getLanguageCode(context);
                if (!Utility.isStringNullOrEmpty(languageCode)) {
                    locale = buildLocale(languageCode);
                }
            } catch (Exception e) {
                // Any exception from the lookup or buildLocale is only logged, and the locale
                // chosen before the try is returned.
                IceLogger.w(TAG, "Failed to parse language code", e);
            }
        }
        return locale;
    }

    /**
     * Sets the locale field in this instance
     *
     * @param locale A language code to build the {@link Locale} from
     */
    public void setLocale(String locale) {
        // Null or empty input is ignored, so the previously set locale stays in effect.
        if (!Utility.isStringNullOrEmpty(locale)) {
            this.locale = buildLocale(locale);
        }
    }

    private static Locale buildLocale(String languageCode) {
        // "pt_BR" splits into two parts and gives new Locale("pt", "BR"); "en" gives new
        // Locale("en"); three or more parts, such as "zh-Hant-TW", are handed whole to
        // Locale.forLanguageTag.
        String[] result = LOCALE_SPLIT.split(languageCode);
        switch (result.length) {
            case 1:
                return new Locale(result[0]);
            case 2:
                return new Locale(result[0], result[1]);
            default:
                return Locale.forLanguageTag(languageCode);

        }
    }

    /**
     * Parses property common properties JSON.  Property-only code should
     * be placed into {@link #parsePropertyJson(String)}
     *
     * @param json JSON containing the keys
     */
    private void parseCommonProperties(JSONObject json) {
        // Shared by both parse methods, so whichever runs last sets these fields; since optString
        // returns "" for an absent key, a later parse without the key clears a value set by the
        // earlier one.
        rsPrinterOnApiKey = json.optString("printeron_api_key");
        rsPasscode = json.optString("passcode");
        rsPrinterOnSearchRadius = json.optString("printeron_search_distance_in_km");
    }

    private void parseAllatroSdkParams(JSONObject serversJson) {
        // Absent keys become empty strings, and the params are saved through the persister on
        // every call.
        AllatroSdkParams params = new AllatroSdkParams(
                serversJson.optString("oauth_client_id"),
                serversJson.optString("oauth_client_secret"),
                serversJson.optString("oauth_redirect_url"),
                serversJson.optString("kcs_base_url"),
                serversJson.optString("kcs_account_base_url")
        );
        setAllatroSdkParams(params);
    }

    /**
     * Parses property context data
     */
    public void parsePropertyJson(String propertyJson) {
        try {
            // Malformed JSON throws here, before any field changes, so populateSettings is skipped
            // and all settings keep their previous values.
            final JSONObject jsonObject = new JSONObject(propertyJson);
            parseCommonProperties(jsonObject);
            // Once a brand JSON with an ics_url has been parsed, the brand's SDK params are kept
            // and the property's are not saved; if the property is parsed first, its params are
            // saved and later overwritten by parseBrandJson.
            if (TextUtils.isEmpty(rsBrandIcsUrl)) parseAllatroSdkParams(jsonObject);

            //  Property-only keys
            rsIcsUrl = jsonObject.optString("ics_url");
            rsFeedsUrl = jsonObject.optString("feeds_url");
            rsTabletDeviceName = jsonObject.optString("tablet_device_name");
            rsPhoneDeviceName = jsonObject.optString("phone_device_name");
            rsGuestSid = jsonObject.optString("sid");
            rsWelcomeVideoFrequency = jsonObject.optString("welcome_video_play_frequency");
            rsDashboard = jsonObject.optString("dashboard");
            rsAuthentication = jsonObject.optString("authentication");
            rsVenue = jsonObject.optString("venue");
            rsSmsField = jsonObject.optString("sms_field");
            rsMessageType = jsonObject.optString("message_type");
            rsWebServiceRetries = jsonObject.optString("web_service_retries");
            rsCurrencyCode = jsonObject.optString("currency_code");
            rsRoomControlsUrl = jsonObject.optString("room_controls_server");
            // Set directly rather than through populateSettings, and defaults to true when the key
            // is absent.
            rsShareEnabled = jsonObject.optBoolean("share_enabled", true);
            rsUpdateInterval = jsonObject.optString("update_interval_in_seconds");
            rsDarkOnTimeout = jsonObject.optString("dark_on_timeout");
            rsIdleDimTimeout = jsonObject.optString("idle_dim_timeout");
            rsCompleteDimTimeout = jsonObject.optString("complete_dim_timeout");
            rsBrightnessControlEnabled = jsonObject.optString("brightness_control_enabled");
            rsDefaultBrightnessLevel = jsonObject.optString("default_brightness_level");
            rsRadioEnabled = jsonObject.optString("radio_enabled");
            rsGuestServiceEnabled = jsonObject.optString("guest_service_enabled");
            rsBingMapsKey = jsonObject.optString("bing_maps_api_key");
            rsNorrilinSdkUsername = jsonObject.optString("norrilin_sdk_username");
            rsNorrilinSdkPassword = jsonObject.optString("norrilin_sdk_password");
            rsNorrilinSdkSubscription = jsonObject.optString("norrilin_sdk_subscription");
            // These feature flags are also set directly; an absent key turns each of them off.
            filterMenusByAvailability = jsonObject.optBoolean("filter_menus_by_availability", false);
            scheduleOrdersAutomatically = jsonObject.optBoolean("schedule_orders_automatically", false);
            shouldEnableCLDR = jsonObject.optBoolean("enable_cldr", false);
            roomControlsAutoRegister = jsonObject.optBoolean("room_controls_auto_register", false);

            diningQuickAccessEnabled = jsonObject.optBoolean("dining_service_quick_access_enabled", false);

            storesESignatureEnabled = jsonObject.optBoolean("stores_e_signature_enabled", false);
            storesHotelInstructionsEnabled = jsonObject.optBoolean("stores_hotel_instructions_enabled", false);
            storesDeliveryMethodsEnabled = jsonObject.optBoolean("stores_delivery_methods_enabled", false);
            storesAnonymousPickupEnabled = jsonObject.optBoolean("stores_anonymous_pickup_enabled", false);

            voipQuickAccessPackage = jsonObject.optString("voip_service_quick_access_package");
            esperSdkToken = jsonObject.optString("esper_sdk_token");

            // Derives typed fields from these property values together with any brand values
            // already parsed.
            populateSettings();
        } catch (JSONException e) {
            // Errors are logged only; the caller gets no signal and settings keep whatever was
            // assigned before the failure.
            IceLogger.e(TAG, "Failure", e);
        }
    }

    /**
     * Parses brand context data
     */
    public void parseBrandJson(String brandJson) {
        try {
            final JSONObject jsonObject = new JSONObject(brandJson);
            // Read first because parsePropertyJson checks rsBrandIcsUrl to decide whether property
            // SDK params may be saved.
            rsBrandIcsUrl = jsonObject.optString("ics_url");
            parseCommonProperties(jsonObject);
            // Unlike the property path, brand JSON always saves its SDK params.
            parseAllatroSdkParams(jsonObject);

            //  Brand-only keys
            rsBrandTabletDeviceName = jsonObject.optString("tablet_device_name");
            rsBrandPhoneDeviceName = jsonObject.optString("phone_device_name");
            rsLocationAllowed = jsonObject.optString("location_allowed");
            rsGNRSourceName = jsonObject.optString("gnr_source_name");
            rsBrandBingMapsKey = jsonObject.optString("bing_maps_api_key");
            rsBrandSignInUrl = jsonObject.optString("fs_booking_sign_in_url");
            // Property raw fields left from any earlier property parse take part here; if none was
            // parsed they are null and the defaults apply.
            populateSettings();

        } catch (JSONException e) {
            IceLogger.e(TAG, "Failure", e);
        }
    }

    /**
     * Populates the property context settings
     */
    private void populateSettings() {
        // Every derived field is recomputed from the raw fields; most branches fall back to a
        // default when the raw value is empty, but icsUrl, brandIcsUrl, feedsUrl, passcode and
        // roomControlsUrl keep their previous values instead.
        if (!Utility.isStringNullOrEmpty(rsIcsUrl)) {
            this.icsUrl = rsIcsUrl;
            if (this.icsUrl.endsWith("/") == false)
                this.icsUrl += "/";
        }

        if(!Utility.isStringNullOrEmpty(rsBrandIcsUrl)){
            this.brandIcsUrl = rsBrandIcsUrl;

            if(brandIcsUrl.endsWith("/") == false){
                this.brandIcsUrl += "/";
            }

        }

        if (!Utility.isStringNullOrEmpty(rsFeedsUrl)) {
            this.feedsUrl = rsFeedsUrl;
        }

        // The form factor decides which pair of device names is consulted; within each pair the
        // brand name wins over the property name.
        if (Utility.isTabletDevice(context)) {
            if (!Utility.isStringNullOrEmpty(rsBrandTabletDeviceName)) {
                this.deviceId = rsBrandTabletDeviceName;
            } else if (!Utility.isStringNullOrEmpty(rsTabletDeviceName)) {
                this.deviceId = rsTabletDeviceName;
            } else {
                this.deviceId = "android";
            }
        } else {
            if (!Utility.isStringNullOrEmpty(rsBrandPhoneDeviceName)) {
                this.deviceId = rsBrandPhoneDeviceName;
            } else if (!Utility.isStringNullOrEmpty(rsPhoneDeviceName)) {
                this.deviceId = rsPhoneDeviceName;
            } else {
                this.deviceId = "android";
            }
        }

        if (!Utility.isStringNullOrEmpty(rsGuestSid)) {
            //  A SID already cached by the application takes precedence
            this.guestSID = IceCache.get(context, "userSID", rsGuestSid);
        }

        if (!Utility.isStringNullOrEmpty(rsLocationAllowed)) {
            // Boolean.parseBoolean is true only for "true" in any case, so "yes" disables
            // location; a missing value enables it.
            this.locationAllowed = Boolean.parseBoolean(rsLocationAllowed);
        } else {
            this.locationAllowed = true;
        }

        //  Welcome video frequency
        if (!Utility.isStringNullOrEmpty(rsWelcomeVideoFrequency)) {
            // "once" plays the video without forcing repeats, "always" sets both flags, and any
            // other value, or none, turns both off.
            if (rsWelcomeVideoFrequency.equalsIgnoreCase("once")) {
                this.playWelcomeVideo = true;
                this.alwaysPlayWelcomeVideo = false;
            } else if (rsWelcomeVideoFrequency.equalsIgnoreCase("always")) {
                this.playWelcomeVideo = true;
                this.alwaysPlayWelcomeVideo = true;
            } else {
                this.playWelcomeVideo = false;
                this.alwaysPlayWelcomeVideo = false;
            }
        } else {
            this.playWelcomeVideo = false;
            this.alwaysPlayWelcomeVideo = false;
        }

        if (!Utility.isStringNullOrEmpty(rsDashboard)) {
            this.dashboardEnabled = Boolean.parseBoolean(rsDashboard);
            // The dashboard is only kept on tablets; with no context the parsed value stands as
            // is.
            if (dashboardEnabled && context != null) {
                this.dashboardEnabled = Utility.isTabletDevice(context);
            }
        } else {
            this.dashboardEnabled = false;
        }

        if (!Utility.isStringNullOrEmpty(rsAuthentication)) {
            // "both", "code" and "name" map to the two authentication flags case-insensitively;
            // anything else disables both.
            if (rsAuthentication.equalsIgnoreCase("both")) {
                this.useNameAuthentication = true;
                this.useAccessCodeAuthentication = true;
            } else if (rsAuthentication.equalsIgnoreCase("code")) {
                this.useNameAuthentication = false;
                this.useAccessCodeAuthentication = true;
            } else if (rsAuthentication.equalsIgnoreCase("name")) {
                this.useNameAuthentication = true;
                this.useAccessCodeAuthentication = false;
            } else {
                //  Unknown authentication type
                this.useNameAuthentication = false;
                this.useAccessCodeAuthentication = false;
            }
        } else {
            this.useNameAuthentication = false;
            this.useAccessCodeAuthentication = false;
        }

        if (!Utility.isStringNullOrEmpty(rsVenue)) {
            // Only "inroom" marks the device as in-room; "public", any other value or none makes
            // it a global user. This replaces the cached value that init restored.
            if (rsVenue.equalsIgnoreCase("public")) {
                this.isGlobalUser = true;
                this.isInRoomDevice = false;
            } else if (rsVenue.equalsIgnoreCase("inroom")) {
                this.isGlobalUser = false;
                this.isInRoomDevice = true;
            } else {
                this.isGlobalUser = true;
                this.isInRoomDevice = false;
            }
        } else {
            this.isGlobalUser = true;
            this.isInRoomDevice = false;
        }

        if (!Utility.isStringNullOrEmpty(rsSmsField)) {
            // "on" enables notifications without the provider, "legacy" enables both, and any
            // other value disables both.
            if (rsSmsField.equalsIgnoreCase("on")) {
                this.useSMSNotification = true;
                this.useSMSProvider = false;
            } else if (rsSmsField.equalsIgnoreCase("legacy")) {
                this.useSMSNotification = true;
                this.useSMSProvider = true;
            } else {
                this.useSMSNotification = false;
                this.useSMSProvider = false;
            }
        } else {
            this.useSMSNotification = false;
            this.useSMSProvider = false;
        }

        if (!Utility.isStringNullOrEmpty(rsMessageType)) {
            // Only "guest", compared case-insensitively, turns guest messages on.
            if (rsMessageType.equalsIgnoreCase("guest")) {
                this.guestMessages = true;
            } else {
                this.guestMessages = false;
            }
        } else {
            this.guestMessages = false;
        }

        if (!Utility.isStringNullOrEmpty(rsPasscode)) {
            this.passcode = rsPasscode;
        }

        if (!Utility.isStringNullOrEmpty(rsWebServiceRetries)) {
            // Non-numeric text falls back to 5; "8" gives 8, and the parsed value is used without
            // a range check.
            this.maxWebServiceRetries = parseIntOrDefault(rsWebServiceRetries, DEFAULT_WS_RETRIES);
        } else {
            this.maxWebServiceRetries = DEFAULT_WS_RETRIES;
        }

        // A code that Currency.getInstance rejects falls back to USD as well as a missing one.
        if (!Utility.isStringNullOrEmpty(rsCurrencyCode) && isValidCurrencyCode(rsCurrencyCode)) {
            this.currencyCode = rsCurrencyCode;
        } else {
            this.currencyCode = DEFAULT_CURRENCY_CODE;
        }

        if (!Utility.isStringNullOrEmpty(rsRoomControlsUrl)) {
            this.roomControlsUrl = rsRoomControlsUrl;
            // roomControlsEnabled depends only on this raw value, so it turns off when the value
            // is empty even though roomControlsUrl keeps its previous value.
            this.roomControlsEnabled = true;
        } else {
            this.roomControlsEnabled = false;
        }

        // Only the presence of the API key matters here; the key itself is not copied into a typed
        // field.
        this.printerOnEnabled = !Utility.isStringNullOrEmpty(rsPrinterOnApiKey);

        // Utility.isNumeric is checked before Integer.parseInt, and anything it rejects gives the
        // 100 default.
        if (!Utility.isStringNullOrEmpty(rsPrinterOnSearchRadius) && Utility.isNumeric(rsPrinterOnSearchRadius)) {
            this.printerOnSearchRadius = Integer.parseInt(rsPrinterOnSearchRadius);
        } else {
            this.printerOnSearchRadius = DEFAULT_PRINTERON_SEARCH_RADIUS;
        }

        if (!Utility.isStringNullOrEmpty(rsUpdateInterval)) {
            // Seconds become milliseconds and are floored at 10000: "120" gives 120000, "3" gives
            // 10000, and "x" falls back to 300 seconds, giving 300000.
            this.updateInterval = Math.max(parseLongOrDefault(rsUpdateInterval, DEFAULT_UPDATE_INTERVAL / 1000) * 1000, MIN_UPDATE_INTERVAL);
        } else {
            this.updateInterval = DEFAULT_UPDATE_INTERVAL;
        }

        if (!Utility.isStringNullOrEmpty(rsDarkOnTimeout)) {
            // A missing value turns the screen dark on timeout; otherwise only "true" does.
            this.darkOnTimeout = Boolean.parseBoolean(rsDarkOnTimeout);
        } else {
            this.darkOnTimeout = true;
        }

        // Keys and SDK credentials are normalized to "" rather than null when absent.
        if(!Utility.isStringNullOrEmpty(rsBingMapsKey)){
            this.bingMapsKey = rsBingMapsKey;
        } else {
            this.bingMapsKey = "";
        }

        if (!Utility.isStringNullOrEmpty(rsBrandBingMapsKey)) {
            this.brandBingMapsKey = rsBrandBingMapsKey;
        } else {
            this.brandBingMapsKey = "";
        }

        if(!Utility.isStringNullOrEmpty(rsNorrilinSdkUsername)){
            this.norrilinSdkUsername = rsNorrilinSdkUsername;
        } else {
            this.norrilinSdkUsername = "";
        }

        if(!Utility.isStringNullOrEmpty(rsNorrilinSdkPassword)){
            this.norrilinSdkPassword = rsNorrilinSdkPassword;
        } else {
            this.norrilinSdkPassword = "";
        }

        if(!Utility.isStringNullOrEmpty(rsNorrilinSdkSubscription)){
            this.norrilinSdkSubscription = rsNorrilinSdkSubscription;
        } else {
            this.norrilinSdkSubscription = "";
        }

        // Seconds to milliseconds: "45" gives 45000, while unparseable text uses the 30-second
        // fallback, giving 30000.
        this.idleDimTimeout = !Utility.isStringNullOrEmpty(rsIdleDimTimeout) ?
                TimeUnit.SECONDS.toMillis(parseLongOrDefault(rsIdleDimTimeout, DEFAULT_WINDOW_DIM_TIMEOUT_MS / 1000)) : DEFAULT_WINDOW_DIM_TIMEOUT_MS;

        // Same conversion as the idle timeout, with a five-minute fallback for text that is not a
        // number.
        this.completeDimTimeout = !Utility.isStringNullOrEmpty(rsCompleteDimTimeout) ?
                TimeUnit.SECONDS.toMillis(parseLongOrDefault(rsCompleteDimTimeout, DEFAULT_COMPLETE_TIMEOUT_MS / 1000)) : DEFAULT_COMPLETE_TIMEOUT_MS;

        // Brightness control is on when the value is missing, otherwise only when it parses as
        // true.
        this.brightnessControlEnabled = Utility.isStringNullOrEmpty(rsBrightnessControlEnabled) ||
                Boolean.parseBoolean(rsBrightnessControlEnabled);

        // Non-numeric text gives 100; any parsed integer is used as it is.
        this.defaultBrightnessPercentLevel = !Utility.isStringNullOrEmpty(rsDefaultBrightnessLevel) ?
                parseIntOrDefault(rsDefaultBrightnessLevel, DEFAULT_BRIGHTNESS_LEVEL) : DEFAULT_BRIGHTNESS_LEVEL;

        // Like brightness control, a missing value enables the radio.
        this.radioEnabled = Utility.isStringNullOrEmpty(rsRadioEnabled) || Boolean.parseBoolean(rsRadioEnabled);

        // Guest services are likewise enabled unless a value other than "true" is supplied.
        this.guestServicesEnabled = Utility.isStringNullOrEmpty(rsGuestServiceEnabled) || Boolean.parseBoolean(rsGuestServiceEnabled);

        // Persisting these lets the next init restore the venue choice and server URL before any
        // JSON has been parsed.
        IceCache.put(context, "inRoom", this.isInRoomDevice);
        IceCache.put(context, "icsUrl", this.icsUrl);

        //  Do developer Overrides
        developerOverrides();
    }

    /**
     * Currency.getInstance throws IllegalArgumentException for codes it does not know, which is
     * caught and reported as invalid.
     */
    private boolean isValidCurrencyCode(String currencyCode) {
        try {
            final Currency instance = Currency.getInstance(currencyCode);
            return instance != null;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Returns the fallback for any text Integer.parseInt rejects, such as "12s" or a number
     * outside int range.
     */
    private static int parseIntOrDefault(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Long counterpart of parseIntOrDefault, used for the interval and timeout values that are
     * later scaled to milliseconds.
     */
    private static long parseLongOrDefault(String value, long fallback) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public Single<AllatroSdkParams> getAllatroSdkParams() {
        // Delegates to the persister set in init, returning the last saved params as an RxJava
        // Single.
        return persister.getAllatroSdkParams();
    }

    private void setAllatroSdkParams(AllatroSdkParams allatroSdkParams) {
        // Called after every brand parse and after property parses made without a brand ics_url.
        persister.saveAllatroSdkParams(allatroSdkParams);
    }

    /**
     * Hook for hard coded overrides of the parsed settings
     */
    private void developerOverrides() {
    }
}
