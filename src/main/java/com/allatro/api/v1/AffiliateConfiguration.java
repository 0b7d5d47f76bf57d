/*
 * Holds a flat set of settings that Gson fills from JSON, matching each field to the snake_case
 * key in its @SerializedName annotation, and that Android can flatten into a Parcel and rebuild.
 * Forty of the forty-six fields are kept as raw strings, including ones whose keys name flags,
 * volumes, minutes, coordinates and a tax value. Three are LocalTime and three are nullable
 * Boolean. Data comes in through Gson, through the setters, or through CREATOR, which reads a
 * Parcel field by field in the order writeToParcel writes it. Every field must be read back at the
 * same position and with the same kind of call that wrote it.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.threeten.bp.LocalTime;

/**
 * Implementing Parcelable lets an instance be written into a Parcel, for example inside a Bundle,
 * and recreated through CREATOR on the other side; Gson uses the annotated fields directly and
 * does not go through the accessors below.
 */
public class AffiliateConfiguration implements Parcelable {
   /**
    * The fields are declared in the order the Parcel constructor reads them and writeToParcel
    * writes them; a new field has to be added at the same position in both methods, or every later
    * field is read from the wrong slot.
    */
   @SerializedName("accepted_credit_card_types")
   private String acceptedCreditCardTypes;
   @SerializedName("pms_config")
   private String pmsConfig;
   @SerializedName("pos_config")
   private String posConfig;
   @SerializedName("sr_integration_config")
   private String srIntegrationConfig;
   @SerializedName("room_controls_service_url")
   private String roomControlsServiceUrl;
   @SerializedName("room_controls_config")
   private String roomControlsConfig;
   @SerializedName("digital_key_config")
   private String digitalKeyConfig;
   @SerializedName("wifi_credentials")
   private String wifiCredentials;
   @SerializedName("tv_bundle")
   private String tvBundle;
   @SerializedName("tablet_bundle")
   private String tabletBundle;
   @SerializedName("mobile_bundle")
   private String mobileBundle;
   @SerializedName("tablet_launcher_config")
   private String tabletLauncherConfig;
   @SerializedName("tablet_launcher_config_all_apps")
   private String tabletLauncherConfigAllApps;
   @SerializedName("surveymonkey_survey_hash")
   private String surveymonkeySurveyHash;
   /**
    * Numeric settings such as this one are stored as text: with Gson's string handling a JSON
    * number arrives as its literal text, so 15 becomes "15", and nothing in this class parses or
    * range-checks it.
    */
   @SerializedName("tablet_volume_default")
   private String tabletVolumeDefault;
   @SerializedName("tablet_volume_max")
   private String tabletVolumeMax;
   /**
    * This field and the next two are LocalTime rather than String, so the parcel code moves them
    * with writeValue/readValue instead of writeString/readString; mixing those calls for one field
    * would put the stream out of step.
    */
   @SerializedName("check_in_time")
   private LocalTime checkInTime;
   @SerializedName("check_out_time")
   private LocalTime checkOutTime;
   @SerializedName("echeckin_time_min")
   private LocalTime echeckinTimeMin;
   @SerializedName("tablet_inactivity_timeout_minutes")
   private String tabletInactivityTimeoutMinutes;
   /**
    * Flag-like keys from here down are also plain strings; a JSON true arrives as the text "true",
    * and a missing or null key leaves the field null, so the class itself never decides whether a
    * feature is on.
    */
   @SerializedName("precheckin_enabled")
   private String precheckinEnabled;
   @SerializedName("echeckin_enabled")
   private String echeckinEnabled;
   @SerializedName("expedited_checkin_enabled")
   private String expeditedCheckinEnabled;
   @SerializedName("echeckout_enabled")
   private String echeckoutEnabled;
   @SerializedName("gems_guest_service_enabled")
   private String gemsGuestServiceEnabled;
   @SerializedName("tablet_conversational_ui_enabled")
   private String tabletConversationalUiEnabled;
   @SerializedName("miracast_supported")
   private String miracastSupported;
   @SerializedName("send_kernel_logs_enabled")
   private String sendKernelLogsEnabled;
   @SerializedName("is_nevaya_enabled")
   private String isNevayaEnabled;
   @SerializedName("nevaya_api_key")
   private String nevayaApiKey;
   @SerializedName("adx_integration_enabled")
   private String adxIntegrationEnabled;
   @SerializedName("terms_enabled")
   private String termsEnabled;
   @SerializedName("location_router_enabled")
   private String locationRouterEnabled;
   /**
    * Coordinates stay as text; Double.parseDouble on the returned value throws
    * NumberFormatException for non-numeric text and NullPointerException when the field is null.
    */
   @SerializedName("latitude")
   private String latitude;
   @SerializedName("longitude")
   private String longitude;
   @SerializedName("use_metric_system")
   private String useMetricSystem;
   @SerializedName("use_24h_time_format")
   private String use24hTimeFormat;
   @SerializedName("sales_tax")
   private String salesTax;
   @SerializedName("kilt_common_doors")
   private String kiltCommonDoors;
   @SerializedName("language_tag")
   private String languageTag;
   @SerializedName("icedroid_remote_settings_url")
   private String icedroidRemoteSettingsUrl;
   @SerializedName("disable_auto_join_when_associated")
   private String disableAutoJoinWhenAssociated;
   /**
    * These three flags are boxed Boolean, so a key absent from the JSON leaves null, which is
    * distinct from false; unboxing a null into a boolean throws NullPointerException.
    */
   @SerializedName("cc_on_file")
   private Boolean ccOnFile;
   @SerializedName("cc_manual_entry_enabled")
   private Boolean ccManualEntryEnabled;
   @SerializedName("id_verification_required")
   private Boolean idVerificationRequired;
   /**
    * Last field in declaration order and therefore the last value in the Parcel stream.
    */
   @SerializedName("tos_url")
   private String tosUrl;

   /**
    * No args constructor for use in serialization
    *
    */
   public AffiliateConfiguration() {
   }


   /**
    * Package-private so it is reached through CREATOR; it reads in exactly the order writeToParcel
    * writes, and each read consumes the next value, so one skipped or extra read shifts every
    * field after it.
    */
   AffiliateConfiguration(Parcel in) {
      // readString hands back null when null was written, so a null string field comes back as
      // null rather than an empty string.
      acceptedCreditCardTypes = in.readString();
      pmsConfig = in.readString();
      posConfig = in.readString();
      srIntegrationConfig = in.readString();
      roomControlsServiceUrl = in.readString();
      roomControlsConfig = in.readString();
      digitalKeyConfig = in.readString();
      wifiCredentials = in.readString();
      tvBundle = in.readString();
      tabletBundle = in.readString();
      mobileBundle = in.readString();
      tabletLauncherConfig = in.readString();
      tabletLauncherConfigAllApps = in.readString();
      surveymonkeySurveyHash = in.readString();
      tabletVolumeDefault = in.readString();
      tabletVolumeMax = in.readString();
      // readValue returns Object and needs a class loader to resolve the tagged type; this class's
      // own loader is passed, and the cast throws ClassCastException if the stream is out of step
      // and the next value is not a LocalTime.
      checkInTime = (LocalTime)in.readValue(getClass().getClassLoader());
      checkOutTime = (LocalTime)in.readValue(getClass().getClassLoader());
      echeckinTimeMin = (LocalTime)in.readValue(getClass().getClassLoader());
      tabletInactivityTimeoutMinutes = in.readString();
      precheckinEnabled = in.readString();
      echeckinEnabled = in.readString();
      expeditedCheckinEnabled = in.readString();
      echeckoutEnabled = in.readString();
      gemsGuestServiceEnabled = in.readString();
      tabletConversationalUiEnabled = in.readString();
      miracastSupported = in.readString();
      sendKernelLogsEnabled = in.readString();
      isNevayaEnabled = in.readString();
      nevayaApiKey = in.readString();
      adxIntegrationEnabled = in.readString();
      termsEnabled = in.readString();
      locationRouterEnabled = in.readString();
      latitude = in.readString();
      longitude = in.readString();
      useMetricSystem = in.readString();
      use24hTimeFormat = in.readString();
      salesTax = in.readString();
      kiltCommonDoors = in.readString();
      languageTag = in.readString();
      icedroidRemoteSettingsUrl = in.readString();
      disableAutoJoinWhenAssociated = in.readString();
      // Boolean goes through readValue so the three states survive the trip: a written null comes
      // back as null, and true or false come back boxed.
      ccOnFile = (Boolean)in.readValue(getClass().getClassLoader());
      ccManualEntryEnabled = (Boolean)in.readValue(getClass().getClassLoader());
      idVerificationRequired = (Boolean)in.readValue(getClass().getClassLoader());
      // Final read; it must stay paired with the final writeString in writeToParcel.
      tosUrl = in.readString();
   }

   /**
    * The Parcelable contract requires a public static field named CREATOR; the framework looks it
    * up by that name to rebuild instances, so renaming it breaks unparceling.
    */
   public static final Creator<AffiliateConfiguration> CREATOR = new Creator<AffiliateConfiguration>() {
      @Override
      public AffiliateConfiguration createFromParcel(Parcel in) {
         // Delegates to the Parcel constructor, which owns the field order.
         return new AffiliateConfiguration(in);
      }

      @Override
      public AffiliateConfiguration[] newArray(int size) {
         // Returns an array of the requested size whose slots are all null; the framework fills it
         // when a typed array of these objects is read from a Parcel.
         return new AffiliateConfiguration[size];
      }
   };

   /**
    * @return The acceptedCreditCardTypes
    *
    */
   public String getAcceptedCreditCardTypes() {
      // Returns the stored reference as-is: the JSON text, a value set later, or null when the key
      // was missing or null in the JSON.
      return acceptedCreditCardTypes;
   }

   /**
    *
    * @param acceptedCreditCardTypes
    * The accepted_credit_card_types
    *
    */
   public void setAcceptedCreditCardTypes(String acceptedCreditCardTypes) {
      // No validation happens in this setter or any other here; any string, null included,
      // replaces the field, and later calls to toString or writeToParcel carry the new value.
      this.acceptedCreditCardTypes = acceptedCreditCardTypes;
   }

   /**
    * @return The pmsConfig
    *
    */
   public String getPmsConfig() {
      return pmsConfig;
   }

   /**
    *
    * @param pmsConfig
    * The pms_config
    *
    */
   public void setPmsConfig(String pmsConfig) {
      this.pmsConfig = pmsConfig;
   }

   /**
    * @return The posConfig
    *
    */
   public String getPosConfig() {
      return posConfig;
   }

   /**
    *
    * @param posConfig
    * The pos_config
    *
    */
   public void setPosConfig(String posConfig) {
      this.posConfig = posConfig;
   }


   /**
    * @return The srIntegrationConfig
    *
    */
   public String getSrIntegrationConfig() {
      return srIntegrationConfig;
   }

   /**
    *
    * @param srIntegrationConfig
    * The sr_integration_config
    *
    */
   public void setSrIntegrationConfig(String srIntegrationConfig) {
      this.srIntegrationConfig = srIntegrationConfig;
   }

   /**
    * @return The roomControlsServiceUrl
    *
    */
   public String getRoomControlsServiceUrl() {
      return roomControlsServiceUrl;
   }

   /**
    *
    * @param roomControlsServiceUrl
    * The room_controls_service_url
    *
    */
   public void setRoomControlsServiceUrl(String roomControlsServiceUrl) {
      this.roomControlsServiceUrl = roomControlsServiceUrl;
   }

   /**
    * @return The roomControlsConfig
    *
    */
   public String getRoomControlsConfig() {
      return roomControlsConfig;
   }

   /**
    *
    * @param roomControlsConfig
    * The room_controls_config
    *
    */
   public void setRoomControlsConfig(String roomControlsConfig) {
      this.roomControlsConfig = roomControlsConfig;
   }

   /**
    * @return The digitalKeyConfig
    *
    */
   public String getDigitalKeyConfig() {
      return digitalKeyConfig;
   }

   /**
    *
    * @param digitalKeyConfig
    * The digital_key_config
    *
    */
   public void setDigitalKeyConfig(String digitalKeyConfig) {
      this.digitalKeyConfig = digitalKeyConfig;
   }

   /**
    * @return The wifiCredentials
    *
    */
   public String getWifiCredentials() {
      // Same plain accessor pattern: the text is returned unparsed, and any structure inside it is
      // left to the caller.
      return wifiCredentials;
   }

   /**
    *
    * @param wifiCredentials
    * The wifi_credentials
    *
    */
   public void setWifiCredentials(String wifiCredentials) {
      this.wifiCredentials = wifiCredentials;
   }

   /**
    * @return The tvBundle
    *
    */
   public String getTvBundle() {
      return tvBundle;
   }

   /**
    *
    * @param tvBundle
    * The tv_bundle
    *
    */
   public void setTvBundle(String tvBundle) {
      this.tvBundle = tvBundle;
   }

   /**
    * @return The tabletBundle
    *
    */
   public String getTabletBundle() {
      return tabletBundle;
   }

   /**
    *
    * @param tabletBundle
    * The tablet_bundle
    *
    */
   public void setTabletBundle(String tabletBundle) {
      this.tabletBundle = tabletBundle;
   }

   /**
    * @return The mobileBundle
    *
    */
   public String getMobileBundle() {
      return mobileBundle;
   }

   /**
    *
    * @param mobileBundle
    * The mobile_bundle
    *
    */
   public void setMobileBundle(String mobileBundle) {
      this.mobileBundle = mobileBundle;
   }

   /**
    * @return The tabletLauncherConfig
    *
    */
   public String getTabletLauncherConfig() {
      return tabletLauncherConfig;
   }

   /**
    *
    * @param tabletLauncherConfig
    * The tablet_launcher_config
    *
    */
   public void setTabletLauncherConfig(String tabletLauncherConfig) {
      this.tabletLauncherConfig = tabletLauncherConfig;
   }

   /**
    * @return The tabletLauncherConfigAllApps
    *
    */
   public String getTabletLauncherConfigAllApps() {
      return tabletLauncherConfigAllApps;
   }

   /**
    *
    * @param tabletLauncherConfigAllApps
    * The tablet_launcher_config_all_apps
    *
    */
   public void setTabletLauncherConfigAllApps(String tabletLauncherConfigAllApps) {
      this.tabletLauncherConfigAllApps = tabletLauncherConfigAllApps;
   }

   /**
    * @return The surveymonkeySurveyHash
    *
    */
   public String getSurveymonkeySurveyHash() {
      return surveymonkeySurveyHash;
   }

   /**
    *
    * @param surveymonkeySurveyHash
    * The surveymonkey_survey_hash
    *
    */
   public void setSurveymonkeySurveyHash(String surveymonkeySurveyHash) {
      this.surveymonkeySurveyHash = surveymonkeySurveyHash;
   }

   /**
    * @return The tabletVolumeDefault
    *
    */
   public String getTabletVolumeDefault() {
      return tabletVolumeDefault;
   }

   /**
    *
    * @param tabletVolumeDefault
    * The tablet_volume_default
    *
    */
   public void setTabletVolumeDefault(String tabletVolumeDefault) {
      this.tabletVolumeDefault = tabletVolumeDefault;
   }

   /**
    * @return The tabletVolumeMax
    *
    */
   public String getTabletVolumeMax() {
      return tabletVolumeMax;
   }

   /**
    *
    * @param tabletVolumeMax
    * The tablet_volume_max
    *
    */
   public void setTabletVolumeMax(String tabletVolumeMax) {
      this.tabletVolumeMax = tabletVolumeMax;
   }

   /**
    * @return The checkInTime
    *
    */
   public LocalTime getCheckInTime() {
      // LocalTime is immutable, so returning the stored instance gives callers no way to change
      // this object's state.
      return checkInTime;
   }

   /**
    *
    * @param checkInTime
    * The check_in_time
    *
    */
   public void setCheckInTime(LocalTime checkInTime) {
      // Null is accepted; writeToParcel then writes a null tag and the Parcel constructor reads
      // null back.
      this.checkInTime = checkInTime;
   }

   /**
    * @return The checkOutTime
    *
    */
   public LocalTime getCheckOutTime() {
      return checkOutTime;
   }

   /**
    *
    * @param checkOutTime
    * The check_out_time
    *
    */
   public void setCheckOutTime(LocalTime checkOutTime) {
      this.checkOutTime = checkOutTime;
   }


   /**
    * @return The EcheckinTimeMin
    *
    */
   public LocalTime getEcheckinTimeMin() {
      // Field name and accessor name match, though the setter's parameter is spelled differently.
      return echeckinTimeMin;
   }

   /**
    *
    * @param minEcheckinTime
    * The echeckin_time_min
    *
    */
   public void setEcheckinTimeMin(LocalTime minEcheckinTime) {
      // Assigns the parameter to echeckinTimeMin; the differing parameter name does not change
      // which field is set.
      this.echeckinTimeMin = minEcheckinTime;
   }

   /**
    * @return The tabletInactivityTimeoutMinutes
    *
    */
   public String getTabletInactivityTimeoutMinutes() {
      return tabletInactivityTimeoutMinutes;
   }

   /**
    *
    * @param tabletInactivityTimeoutMinutes
    * The tablet_inactivity_timeout_minutes
    *
    */
   public void setTabletInactivityTimeoutMinutes(String tabletInactivityTimeoutMinutes) {
      this.tabletInactivityTimeoutMinutes = tabletInactivityTimeoutMinutes;
   }

   /**
    * @return The precheckinEnabled
    *
    */
   public String getPrecheckinEnabled() {
      // Returns text, not a boolean; writing "true".equals(getPrecheckinEnabled()) puts the
      // literal first, so a null value gives false instead of a NullPointerException.
      return precheckinEnabled;
   }

   /**
    *
    * @param precheckinEnabled
    * The precheckin_enabled
    *
    */
   public void setPrecheckinEnabled(String precheckinEnabled) {
      this.precheckinEnabled = precheckinEnabled;
   }

   /**
    * @return The echeckinEnabled
    *
    */
   public String getEcheckinEnabled() {
      return echeckinEnabled;
   }

   /**
    *
    * @param echeckinEnabled
    * The echeckin_enabled
    *
    */
   public void setEcheckinEnabled(String echeckinEnabled) {
      this.echeckinEnabled = echeckinEnabled;
   }

   /**
    * @return The expeditedCheckinEnabled
    *
    */
   public String getExpeditedCheckinEnabled() {
      return expeditedCheckinEnabled;
   }

   /**
    *
    * @param expeditedCheckinEnabled
    * The expedited_checkin_enabled
    *
    */
   public void setExpeditedCheckinEnabled(String expeditedCheckinEnabled) {
      this.expeditedCheckinEnabled = expeditedCheckinEnabled;
   }

   /**
    * @return The echeckoutEnabled
    *
    */
   public String getEcheckoutEnabled() {
      return echeckoutEnabled;
   }

   /**
    *
    * @param echeckoutEnabled
    * The echeckout_enabled
    *
    */
   public void setEcheckoutEnabled(String echeckoutEnabled) {
      this.echeckoutEnabled = echeckoutEnabled;
   }

   /**
    * @return The gemsGuestServiceEnabled
    *
    */
   public String getGemsGuestServiceEnabled() {
      return gemsGuestServiceEnabled;
   }

   /**
    *
    * @param gemsGuestServiceEnabled
    * The gems_guest_service_enabled
    *
    */
   public void setGemsGuestServiceEnabled(String gemsGuestServiceEnabled) {
      this.gemsGuestServiceEnabled = gemsGuestServiceEnabled;
   }

   /**
    * @return The tabletConversationalUiEnabled
    *
    */
   public String getTabletConversationalUiEnabled() {
      return tabletConversationalUiEnabled;
   }

   /**
    *
    * @param tabletConversationalUiEnabled
    * The tablet_conversational_ui_enabled
    *
    */
   public void setTabletConversationalUiEnabled(String tabletConversationalUiEnabled) {
      this.tabletConversationalUiEnabled = tabletConversationalUiEnabled;
   }

   /**
    * Accessors without javadoc behave like the rest: a plain read and write of the field, which
    * sits in its declared position in the Parcel stream.
    */
   public String getMiracastSupported() {
      return miracastSupported;
   }

   public void setMiracastSupported(String miracastSupported) {
      this.miracastSupported = miracastSupported;
   }

   /**
    * @return The sendKernelLogsEnabled
    *
    */
   public String getSendKernelLogsEnabled() {
      return sendKernelLogsEnabled;
   }

   /**
    *
    * @param sendKernelLogsEnabled
    * The send_kernel_logs_enabled
    *
    */
   public void setSendKernelLogsEnabled(String sendKernelLogsEnabled) {
      this.sendKernelLogsEnabled = sendKernelLogsEnabled;
   }

   /**
    * @return The isNevayaEnabled
    *
    */
   public String getIsNevayaEnabled() {
      return isNevayaEnabled;
   }

   /**
    *
    * @param isNevayaEnabled
    * The is_nevaya_enabled
    *
    */
   public void setIsNevayaEnabled(String isNevayaEnabled) {
      this.isNevayaEnabled = isNevayaEnabled;
   }

   /**
    * @return The nevayaApiKey
    *
    */
   public String getNevayaApiKey() {
      return nevayaApiKey;
   }

   /**
    *
    * @param nevayaApiKey
    * The nevaya_api_key
    *
    */
   public void setNevayaApiKey(String nevayaApiKey) {
      this.nevayaApiKey = nevayaApiKey;
   }

   /**
    * @return The adxIntegrationEnabled
    *
    */
   public String getAdxIntegrationEnabled() {
      return adxIntegrationEnabled;
   }

   /**
    *
    * @param adxIntegrationEnabled
    * The adx_integration_enabled
    *
    */
   public void setAdxIntegrationEnabled(String adxIntegrationEnabled) {
      this.adxIntegrationEnabled = adxIntegrationEnabled;
   }

   /**
    * @return The termsEnabled
    *
    */
   public String getTermsEnabled() {
      return termsEnabled;
   }

   /**
    *
    * @param termsEnabled
    * The terms_enabled
    *
    */
   public void setTermsEnabled(String termsEnabled) {
      this.termsEnabled = termsEnabled;
   }

   /**
    * @return The locationRouterEnabled
    *
    */
   public String getLocationRouterEnabled() {
      return locationRouterEnabled;
   }

   /**
    *
    * @param locationRouterEnabled
    * The location_router_enabled
    *
    */
   public void setLocationRouterEnabled(String locationRouterEnabled) {
      this.locationRouterEnabled = locationRouterEnabled;
   }

   /**
    * @return The latitude
    *
    */
   public String getLatitude() {
      // Returned exactly as received; no trimming, locale handling or numeric check is applied.
      return latitude;
   }

   /**
    *
    * @param latitude
    * The latitude
    *
    */
   public void setLatitude(String latitude) {
      this.latitude = latitude;
   }

   /**
    * @return The longitude
    *
    */
   public String getLongitude() {
      return longitude;
   }

   /**
    *
    * @param longitude
    * The longitude
    *
    */
   public void setLongitude(String longitude) {
      this.longitude = longitude;
   }

   /**
    * @return The useMetricSystem
    *
    */
   public String getUseMetricSystem() {
      return useMetricSystem;
   }

   /**
    *
    * @param useMetricSystem
    * The use_metric_system
    *
    */
   public void setUseMetricSystem(String useMetricSystem) {
      this.useMetricSystem = useMetricSystem;
   }

   /**
    * @return The use24hTimeFormat
    *
    */
   public String getUse24hTimeFormat() {
      return use24hTimeFormat;
   }

   /**
    *
    * @param use24hTimeFormat
    * The use_24h_time_format
    *
    */
   public void setUse24hTimeFormat(String use24hTimeFormat) {
      this.use24hTimeFormat = use24hTimeFormat;
   }

   /**
    * @return The salesTax
    *
    */
   public String getSalesTax() {
      // Kept as text, so converting it, for example with new BigDecimal(getSalesTax()), throws
      // NumberFormatException on non-numeric text and NullPointerException on null.
      return salesTax;
   }

   /**
    *
    * @param salesTax
    * The sales_tax
    *
    */
   public void setSalesTax(String salesTax) {
      this.salesTax = salesTax;
   }

   /**
    * @return The kiltCommonDoors
    *
    */
   public String getKiltCommonDoors() {
      return kiltCommonDoors;
   }

   /**
    *
    * @param kiltCommonDoors
    * The kilt_common_doors
    *
    */
   public void setKiltCommonDoors(String kiltCommonDoors) {
      this.kiltCommonDoors = kiltCommonDoors;
   }

   /**
    * @return The languageTag
    *
    */
   public String getLanguageTag() {
      // The tag is stored as given; nothing here checks that it is well formed before a caller
      // hands it to something like Locale.forLanguageTag.
      return languageTag;
   }

   /**
    *
    * @param languageTag
    * The language_tag
    *
    */
   public void setLanguageTag(String languageTag) {
      this.languageTag = languageTag;
   }

   /**
    * Plain pass-through accessor; a null field is returned as null.
    */
   public String getIcedroidRemoteSettingsUrl() {
      return icedroidRemoteSettingsUrl;
   }

   public void setIcedroidRemoteSettingsUrl(String icedroidRemoteSettingsUrl) {
      this.icedroidRemoteSettingsUrl = icedroidRemoteSettingsUrl;
   }

   public String getDisableAutoJoinWhenAssociated() {
      return disableAutoJoinWhenAssociated;
   }

   public void setDisableAutoJoinWhenAssociated(String disableAutoJoinWhenAssociated) {
      this.disableAutoJoinWhenAssociated = disableAutoJoinWhenAssociated;
   }
   /**
    * @return The ccOnFile
    *
    */
   public Boolean getCcOnFile() {
      // Boxed result: assigning it to a primitive boolean throws NullPointerException when the key
      // was absent, so check for null or compare with Boolean.TRUE.equals.
      return ccOnFile;
   }

   /**
    *
    * @param ccOnFile
    * The cc_on_file
    *
    */
   public void setCcOnFile(Boolean ccOnFile) {
      this.ccOnFile = ccOnFile;
   }

   /**
    * @return The ccManualEntryEnabled
    *
    */
   public Boolean getCcManualEntryEnabled() {
      // Same three-state Boolean as the field above; null means the value was never supplied, not
      // false.
      return ccManualEntryEnabled;
   }

   /**
    *
    * @param ccManualEntryEnabled
    * The cc_manual_entry_enabled
    *
    */
   public void setCcManualEntryEnabled(Boolean ccManualEntryEnabled) {
      this.ccManualEntryEnabled = ccManualEntryEnabled;
   }

   /**
    * @return The idVerificationRequired
    *
    */
   public Boolean getIdVerificationRequired() {
      // Null-able like the other Boolean accessors;
      // Boolean.TRUE.equals(getIdVerificationRequired()) treats null as false.
      return idVerificationRequired;
   }

   /**
    *
    * @param idVerificationRequired
    * The id_verification_required
    *
    */
   public void setIdVerificationRequired(Boolean idVerificationRequired) {
      this.idVerificationRequired = idVerificationRequired;
   }

   /**
    * @return the tosUrl
    */
   public String getTosUrl() {
      return tosUrl;
   }

   /**
    * @param tosUrl the tosUrl to set
    */
   public void setTosUrl(String tosUrl) {
      // Replaces the last value in the Parcel stream; like the other setters it performs no format
      // check.
      this.tosUrl = tosUrl;
   }

   /**
    * Builds a multi-line dump with every field on its own line, in declaration order, including
    * every string value as stored.
    */
   @Override
   public String toString() {
      // Each value is wrapped in quotes through string concatenation, so a null field prints as
      // "null" in quotes, a LocalTime uses its own toString, and a Boolean prints true or false;
      // for example ccOnFile left null yields the line   ccOnFile="null", and only the final
      // tosUrl line drops the trailing comma before the closing brace.
      return "AffiliateConfiguration: {\n" +
         "  acceptedCreditCardTypes=\"" + acceptedCreditCardTypes + "\",\n" +
         "  pmsConfig=\"" + pmsConfig + "\",\n" +
         "  posConfig=\"" + posConfig + "\",\n" +
         "  srIntegrationConfig=\"" + srIntegrationConfig + "\",\n" +
         "  roomControlsServiceUrl=\"" + roomControlsServiceUrl + "\",\n" +
         "  roomControlsConfig=\"" + roomControlsConfig + "\",\n" +
         "  digitalKeyConfig=\"" + digitalKeyConfig + "\",\n" +
         "  wifiCredentials=\"" + wifiCredentials + "\",\n" +
         "  tvBundle=\"" + tvBundle + "\",\n" +
         "  tabletBundle=\"" + tabletBundle + "\",\n" +
         "  mobileBundle=\"" + mobileBundle + "\",\n" +
         "  tabletLauncherConfig=\"" + tabletLauncherConfig + "\",\n" +
         "  tabletLauncherConfigAllApps=\"" + tabletLauncherConfigAllApps + "\",\n" +
         "  surveymonkeySurveyHash=\"" + surveymonkeySurveyHash + "\",\n" +
         "  tabletVolumeDefault=\"" + tabletVolumeDefault + "\",\n" +
         "  tabletVolumeMax=\"" + tabletVolumeMax + "\",\n" +
         "  checkInTime=\"" + checkInTime + "\",\n" +
         "  checkOutTime=\"" + checkOutTime + "\",\n" +
         "  echeckinTimeMin=\"" + echeckinTimeMin + "\",\n" +
         "  tabletInactivityTimeoutMinutes=\"" + tabletInactivityTimeoutMinutes + "\",\n" +
         "  precheckinEnabled=\"" + precheckinEnabled + "\",\n" +
         "  echeckinEnabled=\"" + echeckinEnabled + "\",\n" +
         "  expeditedCheckinEnabled=\"" + expeditedCheckinEnabled + "\",\n" +
         "  echeckoutEnabled=\"" + echeckoutEnabled + "\",\n" +
         "  gemsGuestServiceEnabled=\"" + gemsGuestServiceEnabled + "\",\n" +
         "  tabletConversationalUiEnabled=\"" + tabletConversationalUiEnabled + "\",\n" +
         "  miracastSupported=\"" + miracastSupported + "\",\n" +
         "  sendKernelLogsEnabled=\"" + sendKernelLogsEnabled + "\",\n" +
         "  isNevayaEnabled=\"" + isNevayaEnabled + "\",\n" +
         "  nevayaApiKey=\"" + nevayaApiKey + "\",\n" +
         "  adxIntegrationEnabled=\"" + adxIntegrationEnabled + "\",\n" +
         "  termsEnabled=\"" + termsEnabled + "\",\n" +
         "  locationRouterEnabled=\"" + locationRouterEnabled + "\",\n" +
         "  latitude=\"" + latitude + "\",\n" +
         "  longitude=\"" + longitude + "\",\n" +
         "  useMetricSystem=\"" + useMetricSystem + "\",\n" +
         "  use24hTimeFormat=\"" + use24hTimeFormat + "\",\n" +
         "  salesTax=\"" + salesTax + "\",\n" +
         "  kiltCommonDoors=\"" + kiltCommonDoors + "\",\n" +
         "  languageTag=\"" + languageTag + "\",\n" +
         "  icedroidRemoteSettingsUrl=\"" + icedroidRemoteSettingsUrl + "\",\n" +
         "  disableAutoJoinWhenAssociated=\"" + disableAutoJoinWhenAssociated + "\",\n" +
         "  ccOnFile=\"" + ccOnFile + "\",\n" +
         "  ccManualEntryEnabled=\"" + ccManualEntryEnabled + "\",\n" +
         "  idVerificationRequired=\"" + idVerificationRequired + "\",\n" +
         "  tosUrl=\"" + tosUrl + "\"\n" +
         "}";
   }

   /**
    * Returning 0 declares that the flattened data contains no file descriptors, since every field
    * is a string, a boxed Boolean or a LocalTime.
    */
   @Override
   public int describeContents() {
      return 0;
   }

   /**
    * The flags argument is ignored; the write sequence alone defines the format the Parcel
    * constructor expects, one value per field in declaration order.
    */
   @Override
   public void writeToParcel(Parcel dest, int flags) {
      // writeString accepts null and records it so readString can return null, so string fields
      // need no null check before writing.
      dest.writeString(acceptedCreditCardTypes);
      dest.writeString(pmsConfig);
      dest.writeString(posConfig);
      dest.writeString(srIntegrationConfig);
      dest.writeString(roomControlsServiceUrl);
      dest.writeString(roomControlsConfig);
      dest.writeString(digitalKeyConfig);
      dest.writeString(wifiCredentials);
      dest.writeString(tvBundle);
      dest.writeString(tabletBundle);
      dest.writeString(mobileBundle);
      dest.writeString(tabletLauncherConfig);
      dest.writeString(tabletLauncherConfigAllApps);
      dest.writeString(surveymonkeySurveyHash);
      dest.writeString(tabletVolumeDefault);
      dest.writeString(tabletVolumeMax);
      // writeValue chooses an encoding from the runtime type and writes a type tag that readValue
      // uses to rebuild the object; a null field is written as a null tag alone.
      dest.writeValue(checkInTime);
      dest.writeValue(checkOutTime);
      dest.writeValue(echeckinTimeMin);
      // Back to writeString for the strings that follow the three times, matching the switch in
      // the reading constructor.
      dest.writeString(tabletInactivityTimeoutMinutes);
      dest.writeString(precheckinEnabled);
      dest.writeString(echeckinEnabled);
      dest.writeString(expeditedCheckinEnabled);
      dest.writeString(echeckoutEnabled);
      dest.writeString(gemsGuestServiceEnabled);
      dest.writeString(tabletConversationalUiEnabled);
      dest.writeString(miracastSupported);
      dest.writeString(sendKernelLogsEnabled);
      dest.writeString(isNevayaEnabled);
      dest.writeString(nevayaApiKey);
      dest.writeString(adxIntegrationEnabled);
      dest.writeString(termsEnabled);
      dest.writeString(locationRouterEnabled);
      dest.writeString(latitude);
      dest.writeString(longitude);
      dest.writeString(useMetricSystem);
      dest.writeString(use24hTimeFormat);
      dest.writeString(salesTax);
      dest.writeString(kiltCommonDoors);
      dest.writeString(languageTag);
      dest.writeString(icedroidRemoteSettingsUrl);
      dest.writeString(disableAutoJoinWhenAssociated);
      // The Booleans also go through writeValue, which keeps null distinct from false on the
      // reading side.
      dest.writeValue(ccOnFile);
      dest.writeValue(ccManualEntryEnabled);
      dest.writeValue(idVerificationRequired);
      // Last write; any field added after it must also be read after the final readString in the
      // Parcel constructor.
      dest.writeString(tosUrl);
   }
}
