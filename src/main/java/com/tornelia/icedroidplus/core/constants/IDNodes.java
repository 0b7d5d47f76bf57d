/*
 * Defines only named string constants, with no methods and no state, laid out in sections that
 * each open with a ..._GROUP constant followed by item constants whose values end in suffixes such
 * as Label, Text, Hint, Title or Button. Nothing in the class ties an item to a group except its
 * position under a section comment, so the grouping is a convention of layout only. Many item
 * values repeat across sections, for example "confirmLabel" and "submitLabel", so an item value
 * alone never singles out one entry; it needs the group beside it. Every field is a public static
 * final String set from a literal, which makes each one a compile-time constant.
 */
package com.tornelia.icedroidplus.core.constants;

/**
 * Because every field is a compile-time constant, javac copies its literal into each class that
 * reads it, so changing a value here reaches other classes only after they too are recompiled;
 * renaming a field, by contrast, changes no value at all.
 */
public class IDNodes {
    // Global
    public static final String ID_GLOBAL_GROUP = "global";
    /**
     * ID_GLOBAL_INVALID and ID_GLOBAL_REQUIRED hold the same literals as ID_STORE_INVALID and
     * ID_STORE_REQUIRED, "invalidLabel" and "requiredLabel"; each pair is told apart only by the
     * group constant of its section, so editing one field's value leaves its twin unchanged.
     */
    public static final String ID_GLOBAL_INVALID = "invalidLabel";
    public static final String ID_GLOBAL_REQUIRED = "requiredLabel";
    public static final String ID_GLOBAL_OK = "okLabel";
    /**
     * ID_GLOBAL_SSL_ERROR is the one error-type key in the "global" section, unlike the generic
     * invalid, required and ok keys above it.
     */
    public static final String ID_GLOBAL_SSL_ERROR = "sslErrorLabel";
    // Dashboard
    public static final String ID_DASHBOARD_GROUP = "dashboard";
    /**
     * All dashboard keys below, alarm, room controls, weather, radio and greeting alike, sit under
     * the single "dashboard" group; the subsections are told apart only by the alarm, room,
     * weather and radio prefixes in their values.
     */
    public static final String ID_DASHBOARD_MINUTES_LABEL = "dashboardMinutesLabel";
    public static final String ID_DASHBOARD_MAIN_MENU = "mainMenu";
    /**
     * ID_DASHBOARD_CONFIRM, ID_VIDEO_CONFIRM, ID_LANGUAGE_CONFIRMATION_CONFIRM and
     * ID_REQUEST_CONFIRM all hold "confirmLabel"; equal constant strings are interned, so the four
     * compare equal by both equals and ==, and any two of them as case labels in one switch fail
     * to compile as duplicate labels.
     */
    public static final String ID_DASHBOARD_CONFIRM = "confirmLabel";
    public static final String ID_DASHBOARD_SETTINGS_DONE = "settingsDoneLabel";
    /**
     * The sound keys from alarm1Label to alarmTranceLabel build their values from the name parts
     * in camel case, e.g. ID_DASHBOARD_ALARM_RED_ALERT gives "alarmRedAlertLabel", but the next
     * entries show that this pattern does not hold for every field.
     */
    public static final String ID_DASHBOARD_ALARM_1 = "alarm1Label";
    public static final String ID_DASHBOARD_ALARM_2 = "alarm2Label";
    public static final String ID_DASHBOARD_ALARM_AMBIENT = "alarmAmbientLabel";
    public static final String ID_DASHBOARD_ALARM_BIRDS = "alarmBirdsLabel";
    public static final String ID_DASHBOARD_ALARM_CHILL = "alarmChillLabel";
    public static final String ID_DASHBOARD_ALARM_DIGITAL = "alarmDigitalLabel";
    public static final String ID_DASHBOARD_ALARM_DRUMS = "alarmDrumsLabel";
    public static final String ID_DASHBOARD_ALARM_GUITAR = "alarmGuitarLabel";
    public static final String ID_DASHBOARD_ALARM_OCEAN = "alarmOceanLabel";
    public static final String ID_DASHBOARD_ALARM_PIANO = "alarmPianoLabel";
    public static final String ID_DASHBOARD_ALARM_RED_ALERT = "alarmRedAlertLabel";
    public static final String ID_DASHBOARD_ALARM_TRANCE = "alarmTranceLabel";
    /**
     * Here name and value diverge: ID_DASHBOARD_ALARM_UNAVAILABLE holds
     * "alarmDateUnavailableText", a Text value carrying an extra Date word, so a search for a
     * value built from the constant's own words would miss it.
     */
    public static final String ID_DASHBOARD_ALARM_UNAVAILABLE = "alarmDateUnavailableText";
    public static final String ID_DASHBOARD_ALARM_CLEAR = "alarmClearLabel";
    public static final String ID_DASHBOARD_ALARM_UNSET = "alarmUnsetLabel";
    /**
     * The class has three separate 12/24-hour pairs: these two, ID_SETTINGS_TIME_12/24
     * ("time12HourLabel", "time24HourLabel") and ID_DATE_TIME_FORMAT_TIME_12/24 ("timeFormat12",
     * "timeFormat24"); each pair has its own values and group, so changing one pair leaves the
     * other two as they are.
     */
    public static final String ID_DASHBOARD_ALARM_24_HOUR = "alarm24HourLabel";
    public static final String ID_DASHBOARD_ALARM_12_HOUR = "alarm12HourLabel";
    /**
     * Only the snooze action and its duration caption sit in the dashboard group; the selectable
     * lengths of five, ten and fifteen minutes and none are ID_REQUEST_SNOOZE_* further down,
     * under "request".
     */
    public static final String ID_DASHBOARD_ALARM_SNOOZE = "alarmSnoozeLabel";
    public static final String ID_DASHBOARD_ALARM_SNOOZE_DURATION = "alarmSnoozeDurationLabel";
    public static final String ID_DASHBOARD_ALARM_STOP = "alarmStopLabel";
    public static final String ID_DASHBOARD_ALARM_CONFIRMATION = "alarmConfirmationLabel";
    /**
     * ID_DASHBOARD_ROOM_LABEL and ID_MOBILE_KEY_ROOM_LABEL both hold "roomLabel"; only their
     * groups, "dashboard" and "mobileKey", separate them.
     */
    public static final String ID_DASHBOARD_ROOM_LABEL = "roomLabel";
    public static final String ID_DASHBOARD_ROOM_CONTROLS = "roomControlsLabel";
    /**
     * Room controls have two empty-state values, one for missing data and one for a missing room,
     * both unlike the bare "noDataText" that ID_HOME_NO_DATA and ID_INFO_NO_DATA share.
     */
    public static final String ID_DASHBOARD_ROOM_CONTROLS_NO_DATA = "roomControlsNoDataText";
    public static final String ID_DASHBOARD_ROOM_CONTROLS_NO_ROOM = "roomControlsNoRoomText";
    /**
     * Weather has a label and its own no-data text, again distinct from the home section's
     * ID_HOME_CURRENT_WEATHER value.
     */
    public static final String ID_DASHBOARD_WEATHER = "weatherLabel";
    public static final String ID_DASHBOARD_WEATHER_NO_DATA = "weatherNoDataText";
    /**
     * Every radio value starts with "radio" and ends in Label, covering volume, location, genre,
     * station search and the sleep timer with its separate off choice.
     */
    public static final String ID_DASHBOARD_RADIO = "radioLabel";
    public static final String ID_DASHBOARD_RADIO_VOLUME = "radioVolumeLabel";
    public static final String ID_DASHBOARD_RADIO_LOCATION = "radioLocationLabel";
    public static final String ID_DASHBOARD_RADIO_SLEEP_TIMER = "radioSleepTimerLabel";
    public static final String ID_DASHBOARD_RADIO_SLEEP_TIMER_OFF = "radioSleepTimerOffLabel";
    public static final String ID_DASHBOARD_RADIO_GENRE = "radioGenreLabel";
    public static final String ID_DASHBOARD_RADIO_FIND_STATION = "radioFindStationLabel";
    /**
     * Two unset values exist for the radio, one for the filter and one for the station, so they
     * can be shown apart when either one is missing.
     */
    public static final String ID_DASHBOARD_RADIO_UNSET_FILTER = "radioUnsetFilterLabel";
    public static final String ID_DASHBOARD_RADIO_UNSET_STATION = "radioUnsetStationLabel";
    /**
     * ID_DASHBOARD_GREEETING holds "dashboardGreeting" and, like "dashboardMinutesLabel", keeps
     * the dashboard prefix that most dashboard values drop, so the prefix cannot be inferred from
     * the group.
     */
    public static final String ID_DASHBOARD_GREEETING = "dashboardGreeting";
    public static final String ID_DASHBOARD_USER_UNAVAILABLE = "userUnavailableText";
    /**
     * ID_DASHBOARD_DINING_LABEL holds "diningServiceQuickAccess", with no Label suffix, so a
     * constant's _LABEL ending does not predict the ending of its value.
     */
    public static final String ID_DASHBOARD_DINING_LABEL = "diningServiceQuickAccess";
    // Navigation
    public static final String ID_NAVIGATION_GROUP = "navigation";
    /**
     * The four navigation keys are return, parent, dashboard and services; "dashboardLabel" here
     * is a different value from every key in the "dashboard" group.
     */
    public static final String ID_NAVIGATION_RETURN_LABEL = "returnLabel";
    public static final String ID_NAVIGATION_PARENT_LABEL = "parentLabel";
    public static final String ID_NAVIGATION_DASHBOARD_LABEL = "dashboardLabel";
    public static final String ID_NAVIGATION_SERVICES_LABEL = "servicesLabel";
    // Home
    public static final String ID_HOME_GROUP = "home";
    /**
     * ID_HOME_MAIN_MENU holds "mainMenuLabel" while ID_DASHBOARD_MAIN_MENU holds "mainMenu", so
     * the two main-menu keys differ in value as well as in group.
     */
    public static final String ID_HOME_WELCOME = "welcomeLabel";
    public static final String ID_HOME_MAIN_MENU = "mainMenuLabel";
    /**
     * "noDataText" is shared with ID_INFO_NO_DATA in the "infopage" group; only the group
     * separates them.
     */
    public static final String ID_HOME_NO_DATA = "noDataText";
    public static final String ID_HOME_VIEW_ALL = "viewAllLabel";
    public static final String ID_HOME_CURRENT_WEATHER = "currentWeatherLabel";
    /**
     * ID_HOME_NEW_MESSAGES and ID_HOME_MORE_MENUS carry no suffix at all, so values in this
     * section must be copied as they are rather than built from the pattern of their neighbors.
     */
    public static final String ID_HOME_NEW_MESSAGES = "newMessages";
    public static final String ID_HOME_MORE_MENUS = "moreMenus";
    // Video
    public static final String ID_VIDEO_GROUP = "video";
    public static final String ID_VIDEO_CONFIRM = "confirmLabel";
    /**
     * ID_VIDEO_NO_SUPPORT is one of the few keys in the class that pair a no-support text with a
     * confirm key in a section of only two items.
     */
    public static final String ID_VIDEO_NO_SUPPORT = "noSupportText";
    // Info Page
    public static final String ID_INFO_GROUP = "infopage";
    /**
     * The "infopage" group has this single item, sharing "noDataText" with the home section.
     */
    public static final String ID_INFO_NO_DATA = "noDataText";
    // Announcements
    public static final String ID_ANNOUNCEMENTS_GROUP = "announcements";
    /**
     * The "announcements" group holds one key, "moreLabel", separate from home's "viewAllLabel"
     * and "moreMenus".
     */
    public static final String ID_ANNOUNCEMENTS_MORE = "moreLabel";
    // Comment Card
    public static final String ID_COMMENT_CARD_GROUP = "commentcard";
    /**
     * Comment card keys cover a required-answer text, an error message and submit; the comment
     * card confirmation title and subtitle are not here but in the request section, as
     * ID_REQUEST_COMMENT_CARD_CONFIRMATION_*, under "request".
     */
    public static final String ID_COMMENT_CARD_ANSWER_REQUIRED = "answerRequiredText";
    public static final String ID_COMMENT_CARD_ERROR_MESSAGE = "errorMessage";
    /**
     * "submitLabel" is held by five fields: comment card, express checkout, request, PIN and
     * postcard; only the group tells them apart.
     */
    public static final String ID_COMMENT_CARD_SUBMIT = "submitLabel";
    // Currency
    public static final String ID_CURRENCY_GROUP = "currency";
    /**
     * Currency has two distinct price captions, one for complimentary items and one for free ones,
     * each with its own value.
     */
    public static final String ID_CURRENCY_COMPLIMENTARY = "complimentaryItemLabel";
    public static final String ID_CURRENCY_FREE = "freeLabel";
    // Date Time Format
    public static final String ID_DATE_TIME_FORMAT_GROUP = "dateTimeFormat";
    /**
     * The group value "dateTimeFormat" is camel case while most group values, such as
     * "expresscheckout" or "commentcard", are all lower case, so a group value cannot be derived
     * from its constant name either.
     */
    public static final String ID_DATE_TIME_FORMAT_TIME_12 = "timeFormat12";
    public static final String ID_DATE_TIME_FORMAT_TIME_24 = "timeFormat24";
    // Express Checkout
    public static final String ID_EXPRESS_CHECKOUT_GROUP = "expresscheckout";
    /**
     * "descriptionText" appears in three groups: express checkout, language confirmation and
     * premium.
     */
    public static final String ID_EXPRESS_CHECKOUT_DESCRIPTION = "descriptionText";
    /**
     * The email label and hint values, "emailAddressLabel" and "emailAddressHintLabel", are the
     * same literals as ID_SHARE_EMAIL_ADDRESS and ID_SHARE_EMAIL_ADDRESS_HINT.
     */
    public static final String ID_EXPRESS_CHECKOUT_EMAIL_ADDRESS = "emailAddressLabel";
    public static final String ID_EXPRESS_CHECKOUT_EMAIL_ADDRESS_HINT = "emailAddressHintLabel";
    public static final String ID_EXPRESS_CHECKOUT_SUBMIT = "submitLabel";
    /**
     * "validationInvalidLabel" is shared with ID_REQUEST_VALIDATION_INVALID and
     * ID_SHARE_VALIDATION_INVALID; express checkout has no matching required-validation key, while
     * request and share both hold "validationRequiredLabel".
     */
    public static final String ID_EXPRESS_CHECKOUT_VALIDATION_INVALID = "validationInvalidLabel";
    // Profile
    public static final String ID_PROFILE_GROUP = "profile";
    /**
     * ID_PROFILE_LOG_IN and ID_PROFILE_LOG_OUT hold the bare "logIn" and "logOut", with no suffix,
     * and differ from mobile key's "logOutTitle", "logOutPrompt" and "logOutCancel".
     */
    public static final String ID_PROFILE_LOG_IN = "logIn";
    public static final String ID_PROFILE_LOG_OUT = "logOut";
    /**
     * The profile folio keys ("folioLabel", "folioExpressCheckoutLabel", "folioTotalLabel") are
     * separate values from the mobile key folio keys such as "folioTitle" and
     * "folioTotalChargesLabel".
     */
    public static final String ID_PROFILE_FOLIO = "folioLabel";
    public static final String ID_PROFILE_FOLIO_EXPRESS_CHECKOUT = "folioExpressCheckoutLabel";
    public static final String ID_PROFILE_FOLIO_TOTAL = "folioTotalLabel";
    public static final String ID_PROFILE_MESSAGES = "messagesLabel";
    public static final String ID_PROFILE_NO_MESSAGES = "noMessagesLabel";
    public static final String ID_PROFILE_REQUESTS = "requestsLabel";
    /**
     * "offerMessageTitle" is a Title value among profile keys that otherwise end in Label.
     */
    public static final String ID_PROFILE_OFFER_MESSAGE_TITLE = "offerMessageTitle";
    public static final String ID_PROFILE_LANGUAGES = "languagesLabel";
    /**
     * Profile keeps two settings keys, "accountSettingsLabel" and "settingsLabel", each with its
     * own value.
     */
    public static final String ID_PROFILE_ACCOUNT_SETTINGS = "accountSettingsLabel";
    public static final String ID_PROFILE_SETTINGS = "settingsLabel";
    // Language Confirmation
    public static final String ID_LANGUAGE_CONFIRMATION_GROUP = "languageconfirmation";
    /**
     * Language confirmation has only a description and a confirm key, and both of their values
     * recur in other groups.
     */
    public static final String ID_LANGUAGE_CONFIRMATION_DESCRIPTION = "descriptionText";
    public static final String ID_LANGUAGE_CONFIRMATION_CONFIRM = "confirmLabel";
    // Settings
    public static final String ID_SETTINGS_GROUP = "settings";
    /**
     * Each settings unit comes as a header key plus one key per option: temperature with Celsius
     * and Fahrenheit, distance with miles and kilometers, and time with 12 and 24 hour.
     */
    public static final String ID_SETTINGS_TEMPERATURE = "temperatureLabel";
    public static final String ID_SETTINGS_TEMPERATURE_C = "temperatureCelsiusLabel";
    public static final String ID_SETTINGS_TEMPERATURE_F = "temperatureFahrenheitLabel";
    public static final String ID_SETTINGS_DISTANCE = "distanceUnitsLabel";
    public static final String ID_SETTINGS_DISTANCE_MI = "distanceMilesLabel";
    public static final String ID_SETTINGS_DISTANCE_KM = "distanceKilometersLabel";
    public static final String ID_SETTINGS_TIME = "timeLabel";
    public static final String ID_SETTINGS_TIME_12 = "time12HourLabel";
    public static final String ID_SETTINGS_TIME_24 = "time24HourLabel";
    // Notifications Settings
    public static final String ID_NOTIFICATIONS_GROUP = "notifications";
    /**
     * The "notifications" group holds a single text item.
     */
    public static final String ID_NOTIFICATIONS_APP_USE = "appUseReminderText";
    // Use credit card button
    public static final String ID_USE_CREDIT_CARD_BUTTON_LABEL = "useCreditCardButtonLabel";
    // Credit Card
    public static final String ID_CREDIT_CARD_GROUP = "creditCardInput";
    /**
     * Credit card input uses the group value "creditCardInput"; ID_USE_CREDIT_CARD_BUTTON_LABEL
     * just above has no group constant of its own, and ID_CREDIT_CARD_ATTACHED and
     * ID_CREDIT_CARD_NOT_ATTACHED sit in the identity verification section instead.
     */
    public static final String ID_CREDIT_CARD_IS_NEEDED_TOAST = "creditCardIsNeededToast";
    public static final String ID_CREDIT_CARD_REQUIREMENT_LABEL = "creditCardRequirementLabel";
    // Requests
    public static final String ID_REQUEST_GROUP = "request";
    /**
     * A second group constant, "requestHistory", follows ID_REQUEST_GROUP with no items between
     * them, so nothing in the class says which of the two groups the request keys below belong to.
     */
    public static final String ID_REQUEST_HISTORY_GROUP = "requestHistory";
    /**
     * "dateHeaderLabel" and "timeHeaderLabel" are the same values as ID_STORE_DATE and
     * ID_STORE_TIME.
     */
    public static final String ID_REQUEST_DATE = "dateHeaderLabel";
    public static final String ID_REQUEST_TIME = "timeHeaderLabel";
    public static final String ID_REQUEST_COMMENT = "commentHeaderLabel";
    public static final String ID_REQUEST_COMMENT_HINT = "commentHintLabel";
    /**
     * Most request form fields come as a pair: a HeaderLabel value for the caption and a HintLabel
     * value for the placeholder, e.g. "contactHeaderLabel" with "contactHintLabel".
     */
    public static final String ID_REQUEST_CONTACT_LABEL = "contactHeaderLabel";
    public static final String ID_REQUEST_CONTACT_HINT = "contactHintLabel";
    public static final String ID_REQUEST_CONFIRM = "confirmLabel";
    public static final String ID_REQUEST_SUBMIT = "submitLabel";
    /**
     * The two validation values are shared with the share section, and the invalid one with
     * express checkout as well.
     */
    public static final String ID_REQUEST_VALIDATION_INVALID = "validationInvalidLabel";
    public static final String ID_REQUEST_VALIDATION_REQUIRED = "validationRequiredLabel";
    /**
     * The ticket, room number and access code pairs follow the header and hint pattern; the room
     * number pair's values carry a "guest" prefix that the constant names leave out.
     */
    public static final String ID_REQUEST_TICKET_NUMBER = "ticketNumberHeaderLabel";
    public static final String ID_REQUEST_TICKET_NUMBER_HINT = "ticketNumberHintLabel";
    public static final String ID_REQUEST_ROOM_NUMBER = "guestRoomNumberHeaderLabel";
    public static final String ID_REQUEST_ROOM_NUMBER_HINT = "guestRoomNumberHintLabel";
    public static final String ID_REQUEST_ACCESS_CODE = "accessCodeHeaderLabel";
    public static final String ID_REQUEST_ACCESS_CODE_HINT = "accessCodeHintLabel";
    /**
     * Full name and last name each have their own header and hint pair, all carrying the guest
     * prefix in the value.
     */
    public static final String ID_REQUEST_FULL_NAME = "guestFullNameHeaderLabel";
    public static final String ID_REQUEST_FULL_NAME_HINT = "guestFullNameHintLabel";
    public static final String ID_REQUEST_LAST_NAME = "guestLastNameHeaderLabel";
    public static final String ID_REQUEST_LAST_NAME_HINT = "guestLastNameHintLabel";
    public static final String ID_REQUEST_EMAIL = "guestEmailHeaderLabel";
    public static final String ID_REQUEST_EMAIL_HINT = "guestEmailHintLabel";
    /**
     * "phoneNumberHeaderLabel" is also ID_STORE_CONTACT_NUMBER_HEADER, but the hints differ: this
     * one is "phoneNumberHintLabel" and the store's is "phoneNumberHint".
     */
    public static final String ID_REQUEST_PHONE_NUMBER = "phoneNumberHeaderLabel";
    public static final String ID_REQUEST_PHONE_NUMBER_HINT = "phoneNumberHintLabel";
    /**
     * From and to each have a generic header, a hint, and automobile and railway header variants,
     * which makes four values per direction.
     */
    public static final String ID_REQUEST_FROM = "fromHeaderLabel";
    public static final String ID_REQUEST_FROM_HINT = "fromHintLabel";
    public static final String ID_REQUEST_FROM_AUTO = "fromHeaderAutomobileLabel";
    public static final String ID_REQUEST_FROM_RAILWAY = "fromHeaderRailwayLabel";
    public static final String ID_REQUEST_TO = "toHeaderLabel";
    public static final String ID_REQUEST_TO_HINT = "toHintLabel";
    public static final String ID_REQUEST_TO_AUTO = "toHeaderAutomobileLabel";
    public static final String ID_REQUEST_TO_RAILWAY = "toHeaderRailwayLabel";
    /**
     * The arrival date value is "guestArrivalDateHeaderLabel", while the pickup date and time
     * values are "guestDateHeaderLabel" and "guestTimeHeaderLabel", with no pickup word in them.
     */
    public static final String ID_REQUEST_ARRIVAL_DATE = "guestArrivalDateHeaderLabel";
    public static final String ID_REQUEST_PICKUP_DATE = "guestDateHeaderLabel";
    public static final String ID_REQUEST_PICKUP_TIME = "guestTimeHeaderLabel";
    /**
     * Persons and options follow the header and hint pattern; options adds three more header
     * variants for concierge, engineering and wakeup call.
     */
    public static final String ID_REQUEST_PERSONS = "personsHeaderLabel";
    public static final String ID_REQUEST_PERSONS_HINT = "personsHintLabel";
    public static final String ID_REQUEST_OPTIONS = "optionsHeaderLabel";
    public static final String ID_REQUEST_OPTIONS_HINT = "optionsHintLabel";
    public static final String ID_REQUEST_OPTIONS_CONCIERGE = "optionsHeaderConciergeLabel";
    public static final String ID_REQUEST_OPTIONS_ENGINEERING = "optionsHeaderEngineeringLabel";
    public static final String ID_REQUEST_OPTIONS_WAKEUP_CALL = "optionsHeaderWakeupCallLabel";
    /**
     * The four SMS values, header, hint, provider header and provider hint, are the same literals
     * as ID_STORE_SMS, ID_STORE_SMS_HINT, ID_STORE_SMS_PROVIDER and ID_STORE_SMS_PROVIDER_HINT.
     */
    public static final String ID_REQUEST_SMS = "smsHeaderLabel";
    public static final String ID_REQUEST_SMS_HINT = "smsHintLabel";
    public static final String ID_REQUEST_SMS_PROVIDER = "smsProviderHeaderLabel";
    public static final String ID_REQUEST_SMS_PROVIDER_HINT = "smsProviderHintLabel";
    /**
     * ID_REQUEST_ERROR holds the generic "errorText", while the confirmation keys split into a
     * generic title and subtitle and a comment card title and subtitle.
     */
    public static final String ID_REQUEST_CONFIRMATION_DONE = "requestConfirmationDoneLabel";
    public static final String ID_REQUEST_ERROR = "errorText";
    public static final String ID_REQUEST_CONFIRMATION_TITLE = "genericConfirmationTitleText";
    public static final String ID_REQUEST_CONFIRMATION_SUBTITLE = "genericConfirmationSubtitleText";
    public static final String ID_REQUEST_COMMENT_CARD_CONFIRMATION_TITLE = "commentCardConfirmationTitle";
    public static final String ID_REQUEST_COMMENT_CARD_CONFIRMATION_SUBTITLE = "commentCardConfirmationSubtitle";
    /**
     * The time-updated text and the time picker's done label are distinct from the store and
     * flight stats "doneLabel".
     */
    public static final String ID_REQUEST_TIME_UPDATED = "timeUpdatedText";
    public static final String ID_REQUEST_TIME_PICKER_DONE = "timePickerDoneLabel";
    /**
     * Four snooze choices, for five, ten and fifteen minutes and for none, each with its own
     * value; the names spell out the numbers and the values do too.
     */
    public static final String ID_REQUEST_SNOOZE_FIVE = "snoozeMinutesFive";
    public static final String ID_REQUEST_SNOOZE_TEN = "snoozeMinutesTen";
    public static final String ID_REQUEST_SNOOZE_FIFTEEN = "snoozeMinutesFifteen";
    public static final String ID_REQUEST_SNOOZE_NONE = "snoozeNone";
    // Share
    public static final String ID_SHARE_GROUP = "share";
    /**
     * Share's comment caption is "commentLabel", unlike request's "commentHeaderLabel", though
     * both use the same hint value, "commentHintLabel".
     */
    public static final String ID_SHARE_COMMENT = "commentLabel";
    public static final String ID_SHARE_COMMENT_HINT = "commentHintLabel";
    public static final String ID_SHARE_EMAIL_ADDRESS = "emailAddressLabel";
    public static final String ID_SHARE_EMAIL_ADDRESS_HINT = "emailAddressHintLabel";
    /**
     * "sendLabel" appears only in this section; the other form sections use submit keys.
     */
    public static final String ID_SHARE_SEND = "sendLabel";
    public static final String ID_SHARE_VALIDATION_INVALID = "validationInvalidLabel";
    public static final String ID_SHARE_VALIDATION_REQUIRED = "validationRequiredLabel";
    // Store
    public static final String ID_STORE_GROUP = "stores";
    /**
     * The store group value is the plural "stores", though the constants are named STORE.
     */
    public static final String ID_STORE_ORDER = "orderLabel";
    /**
     * Three nutrition captions, for calories, carbs and fat, each with its own value.
     */
    public static final String ID_STORE_CALORIES = "caloriesLabel";
    public static final String ID_STORE_CARBS = "carbsLabel";
    public static final String ID_STORE_FAT = "fatLabel";
    /**
     * These match ID_GLOBAL_INVALID and ID_GLOBAL_REQUIRED in value and differ only by group.
     */
    public static final String ID_STORE_INVALID = "invalidLabel";
    public static final String ID_STORE_REQUIRED = "requiredLabel";
    public static final String ID_STORE_TOTAL = "totalLabel";
    public static final String ID_STORE_QUANTITY = "quantityLabel";
    public static final String ID_STORE_ADD_ITEM = "addItemLabel";
    /**
     * Reservation name and email are header-only keys with no hint companions, unlike the request
     * section's guest name and email pairs.
     */
    public static final String ID_STORE_RESERVATION_NAME = "reservationNameHeaderLabel";
    public static final String ID_STORE_RESERVATION_EMAIL = "reservationEmailHeaderLabel";
    public static final String ID_STORE_DATE = "dateHeaderLabel";
    public static final String ID_STORE_TIME = "timeHeaderLabel";
    public static final String ID_STORE_SMS = "smsHeaderLabel";
    public static final String ID_STORE_SMS_HINT = "smsHintLabel";
    public static final String ID_STORE_SMS_PROVIDER = "smsProviderHeaderLabel";
    public static final String ID_STORE_SMS_PROVIDER_HINT = "smsProviderHintLabel";
    /**
     * ID_STORE_SUBMIT holds "submitOrderLabel", not the "submitLabel" shared by five other
     * sections.
     */
    public static final String ID_STORE_SUBMIT = "submitOrderLabel";
    public static final String ID_STORE_REQUEST_ITEM_CONFIRMATION = "requestItemConfirmation";
    /**
     * "doneLabel" is shared with ID_FLIGHT_STATS_DONE and ID_DAILY_EVENTS_DONE.
     */
    public static final String ID_STORE_DONE = "doneLabel";
    public static final String ID_STORE_CANCEL = "cancelLabel";
    public static final String ID_STORE_CLEAR_CART_CONFIRMATION = "clearCartConfirmationText";
    public static final String ID_STORE_EMPTY_ORDER = "emptyOrderText";
    public static final String ID_STORE_HOTEL_INSTRUCTIONS = "hotelInstructionsText";
    public static final String ID_STORE_MENU_UNAVAILABLE = "menuUnavailableText";
    public static final String ID_STORE_NO_AVAILABILITY = "noAvailabilityText";
    public static final String ID_STORE_ADDED_ITEM_TEXT = "addedItemText";
    public static final String ID_STORE_ADDED_ITEM_TEXT_DESCRIPTION = "addedItemTextDescription";
    /**
     * These two values, like several in this class, do not follow from the constant names and must
     * be copied character for character when referenced elsewhere.
     */
    public static final String ID_STORE_ADD_ITEM_NOTIFICATION_TITLE = "itemAddedToOrderNotifcationTitleLabel";
    public static final String ID_STORE_ADD_ITEM_NOTIFICATION_MESSAGE = "itemAddedToOrderNotifcationMessageLabel";
    public static final String ID_STORE_VIEW_ORDER_LABEL = "viewOrderLabel";
    public static final String ID_STORE_CUSTOM_CONFIRMATION = "customConfirmation";
    /**
     * The order summary fee lines are e-signature, gratuity, service fee and tax, next to
     * ID_STORE_TOTAL further up.
     */
    public static final String ID_STORE_E_SIGNATURE = "eSignatureLabel";
    public static final String ID_STORE_GRATUITY = "gratuityLabel";
    public static final String ID_STORE_SERVICE_FEE = "serviceFeeLabel";
    public static final String ID_STORE_TAX = "taxLabel";
    public static final String ID_STORE_UPGRADE = "upgradeLabel";
    /**
     * "upgradeItemNoneText" is the no-upgrade choice that goes with ID_STORE_UPGRADE.
     */
    public static final String ID_STORE_SPA_UPGRADE_NONE = "upgradeItemNoneText";
    /**
     * The spa confirmation has a second value for when the booked time was shifted.
     */
    public static final String ID_STORE_SPA_CONFIRMATION = "spaConfirmation";
    public static final String ID_STORE_SPA_CONFIRMATION_TIME_SHIFTED = "spaConfirmationTimeShifted";
    public static final String ID_STORE_CHANGE_DELIVERY = "changeDeliveryLabel";
    public static final String ID_STORE_CHANGE_DELIVERY_ALERT_TITLE = "changeDeliveryAlertLabel";
    /**
     * The future-date warning is a title and description pair.
     */
    public static final String ID_STORE_WARNING_FUTURE_DATE_TITLE = "warningFutureDateTitleLabel";
    public static final String ID_STORE_WARNING_FUTURE_DATE_DESCRIPTION = "warningFutureDateDescriptionLabel";
    public static final String ID_STORE_AVAILABILITY = "availabilityText";
    public static final String ID_STORE_SELECT_DATE_TIME = "selectDateTimeText";
    public static final String ID_STORE_DISMISS = "dismissLabel";
    /**
     * Cancellation and terms hold "cancellationPolicyLabel" and "viewTermsLabel"; neither value
     * repeats the constant's own word.
     */
    public static final String ID_STORE_CANCELLATION = "cancellationPolicyLabel";
    public static final String ID_STORE_SERVES = "servesLabel";
    public static final String ID_STORE_TERMS = "viewTermsLabel";
    public static final String ID_STORE_CONTINUE = "continueLabel";
    public static final String ID_STORE_SPECIAL_INSTRUCTIONS = "specialInstructionsLabel";
    public static final String ID_STORE_CLEAR_ORDER = "clearOrderLabel";
    public static final String ID_STORE_UPSELL_DESCRIPTION = "upsellText";
    public static final String ID_STORE_UPSELL_DONE = "upsellDoneLabel";
    public static final String ID_STORE_DELIVERY_LABEL = "orderDeliveryLabel";
    public static final String ID_STORE_CONTINUE_SHOPPING_LABEL = "continueShoppingLabel";
    public static final String ID_STORE_CART_TITLE = "cartTitleLabel";
    /**
     * ID_STORE_ALTERNATE_LOCATION_LABEL holds "alternateLocation", with no suffix; the store has
     * several separate confirmation values: requestItem, custom, spa, dining and laundry valet.
     */
    public static final String ID_STORE_ALTERNATE_LOCATION_LABEL = "alternateLocation";
    public static final String ID_STORE_DINING_CONFIRMATION = "diningConfirmation";
    /**
     * The header value matches ID_REQUEST_PHONE_NUMBER, but the hint is "phoneNumberHint", not
     * request's "phoneNumberHintLabel".
     */
    public static final String ID_STORE_CONTACT_NUMBER_HEADER = "phoneNumberHeaderLabel";
    public static final String ID_STORE_CONTACT_NUMBER_HINT = "phoneNumberHint";
    /**
     * Gender is a header with three options: male, female and no preference.
     */
    public static final String ID_STORE_GENDER = "genderLabel";
    public static final String ID_STORE_GENDER_MALE = "genderMaleLabel";
    public static final String ID_STORE_GENDER_FEMALE = "genderFemaleLabel";
    public static final String ID_STORE_GENDER_NP = "genderNoPreferenceLabel";
    public static final String ID_STORE_LAUNDRY_VALET_CONFIRMATION = "laundryValetConfirmation";
    /**
     * The remote delivery option keys cover a read-only title plus pickup order id, label and
     * detail, all prefixed "deliveryOption".
     */
    public static final String ID_STORE_REMOTE_DELIVERY_OPTION_TITLE_READ_ONLY_LABEL = "deliveryOptionTitleReadOnlyLabel";
    public static final String ID_STORE_REMOTE_DELIVERY_OPTION_PICKUPORDER_ID = "deliveryOptionPickupOrderId";
    public static final String ID_STORE_REMOTE_DELIVERY_OPTION_PICKUPORDER_LABEL = "deliveryOptionPickupOrderLabel";
    public static final String ID_STORE_REMOTE_DELIVERY_OPTION_PICKUPORDER_DETAIL = "deliveryOptionPickupOrderDetail";
    /**
     * Delivery method is a header with two options, personal and contactless, each prefixed
     * "deliveryMethodOption".
     */
    public static final String ID_STORE_DELIVERY_METHOD = "deliveryMethod";
    public static final String ID_STORE_DELIVERY_METHOD_PERSONAL = "deliveryMethodOptionPersonal";
    public static final String ID_STORE_DELIVERY_METHOD_CONTACTLESS = "deliveryMethodOptionContactless";
    public static final String ID_STORE_PICK = "pickText";
    // Map Search
    public static final String ID_MAP_SEARCH_GROUP = "directions";
    /**
     * The map search group value is "directions", while ID_MAPS_DIRECTIONS in the "maps" group
     * holds "directionsLabel"; the two are separate values in separate groups.
     */
    public static final String ID_MAP_SEARCH_ORIGIN_HEADER = "originHeaderLabel";
    public static final String ID_MAP_SEARCH_ORIGIN_HINT = "originHintText";
    public static final String ID_MAP_SEARCH_DESTINATION_HEADER = "destinationHeaderLabel";
    public static final String ID_MAP_SEARCH_DESTINATION_HINT = "destinationHintText";
    public static final String ID_MAP_SEARCH_SEARCH = "searchLabel";
    /**
     * The no-directions error is the only error key in this section.
     */
    public static final String ID_MAP_SEARCH_NO_DIRECTIONS_ERROR = "noDirectionsErrorText";
    // Maps
    public static final String ID_MAPS_GROUP = "maps";
    /**
     * The "maps" group holds two captions, one for directions and one for maps.
     */
    public static final String ID_MAPS_DIRECTIONS = "directionsLabel";
    public static final String ID_MAPS_MAPS = "mapsLabel";
    // PIN
    public static final String ID_PIN_GROUP = "pin";
    /**
     * The PIN keys are bare, generic values, "headerLabel", "hintLabel" and "submitLabel", so they
     * stand apart from others only through the "pin" group.
     */
    public static final String ID_PIN_HEADER = "headerLabel";
    public static final String ID_PIN_HINT = "hintLabel";
    public static final String ID_PIN_SUBMIT = "submitLabel";
    // Postcard
    public static final String ID_POST_CARD_GROUP = "postcard";
    /**
     * Postcard uses some bare-word values, "title", "subject" and "confirmation", with no suffix.
     */
    public static final String ID_POST_CARD_TITLE = "title";
    public static final String ID_POST_CARD_MOBILE_TITLE = "mobileTitle";
    public static final String ID_POST_CARD_SUBMIT = "submitLabel";
    public static final String ID_POST_CARD_CONFIRMATION = "confirmation";
    public static final String ID_POST_CARD_USER_LABEL = "userEmailLabel";
    /**
     * The postcard's "toLabel" and "fromLabel" are different values from request's "toHeaderLabel"
     * and "fromHeaderLabel".
     */
    public static final String ID_POST_CARD_TO_LABEL = "toLabel";
    public static final String ID_POST_CARD_RECIPIENT_LABEL = "recipientEmailLabel";
    public static final String ID_POST_CARD_SUBJECT = "subject";
    public static final String ID_POST_CARD_MESSAGE_BODY_HINT = "messageHint";
    public static final String ID_POST_CARD_FROM_LABEL = "fromLabel";
    /**
     * Postcard has two failure texts, one for retrieval and one for submission.
     */
    public static final String ID_POST_CARD_RETRIEVAL_ERROR = "retrievalError";
    public static final String ID_POST_CARD_SUBMISSION_ERROR = "submissionError";
    // Flight Stats
    public static final String ID_FLIGHT_STATS_GROUP = "flightstats";
    /**
     * The flight stats filter captions cover airline, airport, all, arrivals, departures, filter
     * and time range.
     */
    public static final String ID_FLIGHT_STATS_AIRLINE = "airlineLabel";
    public static final String ID_FLIGHT_STATS_AIRPORT = "airportLabel";
    public static final String ID_FLIGHT_STATS_ALL = "allLabel";
    public static final String ID_FLIGHT_STATS_ARRIVALS = "arrivalsLabel";
    public static final String ID_FLIGHT_STATS_DEPARTURES = "departuresLabel";
    public static final String ID_FLIGHT_STATS_DONE = "doneLabel";
    public static final String ID_FLIGHT_STATS_FILTER = "filterLabel";
    public static final String ID_FLIGHT_STATS_TIME_RANGE = "timeRangeLabel";
    /**
     * ID_FLIGHT_STATS_ERROR holds "noFlightLabel"; the constant's ERROR word does not appear in
     * the value.
     */
    public static final String ID_FLIGHT_STATS_ERROR = "noFlightLabel";
    public static final String ID_FLIGHT_STATS_MINUTES_LATE = "minutesLateLabel";
    /**
     * The five flight statuses, canceled, delayed, landed, on time and unknown, follow the pattern
     * of status word plus "StatusLabel".
     */
    public static final String ID_FLIGHT_STATS_STATUS_CANCELED = "canceledStatusLabel";
    public static final String ID_FLIGHT_STATS_STATUS_DELAYED = "delayedStatusLabel";
    public static final String ID_FLIGHT_STATS_STATUS_LANDED = "landedStatusLabel";
    public static final String ID_FLIGHT_STATS_STATUS_ON_TIME = "onTimeStatusLabel";
    public static final String ID_FLIGHT_STATS_STATUS_UNKNOWN = "unknownStatusLabel";
    // Premium
    public static final String ID_PREMIUM_GROUP = "premium";
    /**
     * Premium's title and description use the generic "titleText" and "descriptionText", the
     * latter shared with two other groups.
     */
    public static final String ID_PREMIUM_TITLE = "titleText";
    public static final String ID_PREMIUM_DESCRIPTION = "descriptionText";
    public static final String ID_PREMIUM_PAY = "payLabel";
    // RoomControls
    public static final String ID_ROOMCONTROLS_GROUP = "roomControls";
    /**
     * The "roomControls" group is separate from the dashboard's room control keys, which sit under
     * "dashboard".
     */
    public static final String ID_ROOMCONTROLS_CONNECTION_LOST = "connectionLost";
    // Daily Events
    public static final String ID_DAILY_EVENTS_GROUP = "dailyevents";
    /**
     * Daily events keys cover date, done, events, floor plans and company.
     */
    public static final String ID_DAILY_EVENTS_DATE = "dateLabel";
    public static final String ID_DAILY_EVENTS_DONE = "doneLabel";
    public static final String ID_DAILY_EVENTS_EVENTS = "eventsLabel";
    public static final String ID_DAILY_EVENTS_FLOOR_PLANS = "floorPlansLabel";
    public static final String ID_DAILY_EVENTS_COMPANY = "companyLabel";
    // Printer
    public static final String ID_PRINTER_GROUP = "printer";
    /**
     * Every printer value starts with "printerOn"; the button label line has a space before its
     * semicolon, which does not affect the value.
     */
    public static final String ID_PRINTER_BUTTON_LABEL = "printerOnPrintButtonLabel" ;
    public static final String ID_PRINTER_USER_EMAIL = "printerOnUserEmailLabel";
    public static final String ID_PRINTER_EMAIL_HINT = "printerOnUserEmailHint";
    public static final String ID_PRINTER_EMAIL_INVALID = "printerOnUserEmailInvalidText";
    /**
     * Printer outcomes are three errors, for location services, locating printers and printing,
     * plus one success text for a queued job.
     */
    public static final String ID_PRINTER_LOCATION_SERVICES_ERROR = "printerOnErrorLocationServices";
    public static final String ID_PRINTER_GENERIC_ERROR = "printerOnErrorLocatingPrinters";
    public static final String ID_PRINTER_PRINT_ERROR = "printerOnPrinterErrorText";
    public static final String ID_PRINTER_PRINT_SUCCESS = "printerOnPrintJobQueuedText";
    // Identity Verification
    public static final String ID_ID_VERIFICATION_GROUP = "idVerification";
    /**
     * Identity verification values carry no group prefix, so short values here such as
     * "landingTitle" also occur under "mobileKey".
     */
    public static final String ID_ID_REQUIREMENT_LABEL = "idVerificationRequiredLabel";
    public static final String ID_ID_IS_VERIFIED = "isVerified";
    public static final String ID_ID_IS_NOT_VERIFIED = "idNotVerified";
    /**
     * Front, back and self images each have a title, description and shutter button key, following
     * the pattern of image name plus "ImageTitle", "ImageDescription" or "ImageShutterButton".
     */
    public static final String ID_ID_VERIFICATION_DOCUMENT_FRONT_IMAGE_TITLE = "documentFrontImageTitle";
    public static final String ID_ID_VERIFICATION_DOCUMENT_FRONT_IMAGE_DESCRIPTION = "documentFrontImageDescription";
    public static final String ID_ID_VERIFICATION_DOCUMENT_FRONT_IMAGE_SHUTTER_BUTTON = "documentFrontImageShutterButton";
    public static final String ID_ID_VERIFICATION_DOCUMENT_BACK_IMAGE_TITLE = "documentBackImageTitle";
    public static final String ID_ID_VERIFICATION_DOCUMENT_BACK_IMAGE_DESCRIPTION = "documentBackImageDescription";
    public static final String ID_ID_VERIFICATION_DOCUMENT_BACK_IMAGE_SHUTTER_BUTTON = "documentBackImageShutterButton";
    public static final String ID_ID_VERIFICATION_SELF_IMAGE_TITLE = "selfImageTitle";
    public static final String ID_ID_VERIFICATION_SELF_IMAGE_DESCRIPTION = "selfImageDescription";
    public static final String ID_ID_VERIFICATION_SELF_IMAGE_SHUTTER_BUTTON = "selfImageShutterButton";
    /**
     * Self-image failures have three keys: an error title, its message and a canceled error.
     */
    public static final String ID_ID_VERIFICATION_SELF_IMAGE_ERROR = "selfImageError";
    public static final String ID_ID_VERIFICATION_SELF_IMAGE_ERROR_MESSAGE = "selfImageErrorMessage";
    public static final String ID_ID_VERIFICATION_SELF_IMAGE_CANCELED_ERROR = "selfImageCanceledError";
    public static final String ID_ID_VERIFICATION_DOCUMENT_RETAKE_BUTTON = "documentRetakeButton";
    public static final String ID_ID_VERIFICATION_DOCUMENT_CONTINUE_BUTTON = "documentContinueButton";
    /**
     * Document errors come as two title and description pairs, one general and one for
     * classification.
     */
    public static final String ID_ID_VERIFICATION_DOCUMENT_ERROR = "documentError";
    public static final String ID_ID_VERIFICATION_DOCUMENT_CLASSIFICATION_ERROR = "documentClassificationError";
    public static final String ID_ID_VERIFICATION_DOCUMENT_ERROR_DESCRIPTION = "documentErrorDescription";
    public static final String ID_ID_VERIFICATION_DOCUMENT_CLASSIFICATION_ERROR_DESCRIPTION = "documentClassificationErrorDescription";
    /**
     * The steps screen has a title, a description, two requisites with title, subtitle and
     * continue button each, and a start button.
     */
    public static final String ID_ID_VERIFICATION_STEPS_TITLE = "stepsTitle";
    public static final String ID_ID_VERIFICATION_STEPS_DESCRIPTION = "stepsDescription";
    public static final String ID_ID_VERIFICATION_STEPS_REQUISITE_ONE_TITLE = "stepsRequisiteOneTitle";
    public static final String ID_ID_VERIFICATION_STEPS_REQUISITE_ONE_SUBTITLE = "stepsRequisiteOneSubtitle";
    public static final String ID_ID_VERIFICATION_STEPS_REQUISITE_ONE_CONTINUE_BUTTON = "stepsRequisiteOneContinueButton";
    public static final String ID_ID_VERIFICATION_STEPS_REQUISITE_TWO_TITLE = "stepsRequisiteTwoTitle";
    public static final String ID_ID_VERIFICATION_STEPS_REQUISITE_TWO_SUBTITLE = "stepsRequisiteTwoSubtitle";
    public static final String ID_ID_VERIFICATION_STEPS_REQUISITE_TWO_CONTINUE_BUTTON = "stepsRequisiteTwoContinueButton";
    public static final String ID_ID_VERIFICATION_STEPS_START_BUTTON = "stepsStartButton";
    /**
     * The result keys pair a title with a description or message for success, connectivity and
     * backend outcomes; the error, self and document results have single keys.
     */
    public static final String ID_ID_VERIFICATION_RESULT_SUCCESS = "resultSuccess";
    public static final String ID_ID_VERIFICATION_RESULT_SUCCESS_DESCRIPTION = "resultSuccessDescription";
    public static final String ID_ID_VERIFICATION_RESULT_ERROR = "resultError";
    public static final String ID_ID_VERIFICATION_RESULT_ERROR_BUTTON = "resultErrorButton";
    public static final String ID_ID_VERIFICATION_RESULT_CONECTIVITY_ERROR = "resultConectivityError";
    public static final String ID_ID_VERIFICATION_RESULT_CONECTIVITY_ERROR_MESSAGE = "resultConectivityErrorMessage";
    public static final String ID_ID_VERIFICATION_RESULT_BACKEND_ERROR = "resultBackendError";
    public static final String ID_ID_VERIFICATION_RESULT_BACKEND_ERROR_MESSAGE = "resultBackendErrorMessage";
    public static final String ID_ID_VERIFICATION_RESULT_SELF_ERROR = "resultSelfError";
    public static final String ID_ID_VERIFICATION_ERROR_BUTTON = "errorButton";
    /**
     * ID_CREDIT_CARD_ATTACHED and ID_CREDIT_CARD_NOT_ATTACHED sit under the idVerification
     * section, not under ID_CREDIT_CARD_GROUP's "creditCardInput".
     */
    public static final String ID_CREDIT_CARD_ATTACHED = "creditCardAttached";
    public static final String ID_CREDIT_CARD_NOT_ATTACHED = "creditCardNotAttached";
    /**
     * The SDK initialize error is a title and message pair, apart from the SDK action keys further
     * down.
     */
    public static final String ID_ID_VERIFICATION_SDK_INITIALIZE_ERROR = "sdkInitializeError";
    public static final String ID_ID_VERIFICATION_SDK_INITIALIZE_ERROR_MESSAGE = "sdkInitializeErrorMessage";
    public static final String ID_ID_VERIFICATION_RESULT_DOCUMENT_ERROR = "resultDocumentError";
    public static final String ID_ID_VERIFICATION_RESULT_CONTINUE_BUTTON = "resultContinueButton";
    public static final String ID_ID_VERIFICATION_RESULT_DOCUMENT_IMAGE_TITLE = "resultDocumentImageTitle";
    public static final String ID_ID_VERIFICATION_RESULT_DOCUMENT_IMAGE_SUBTITLE = "resultDocumentImageSubtitle";
    public static final String ID_ID_VERIFICATION_RESULT_SELF_IMAGE_TITLE = "resultSelfImageTitle";
    /**
     * "landingTitle", "landingSubtitle" and "landingText" are also ID_MOBILE_KEY_LANDING_*, told
     * apart only by group; privacy policy, terms and "and" look like pieces that make up one
     * sentence of consent text.
     */
    public static final String ID_ID_VERIFICATION_LANDING_TITLE = "landingTitle";
    public static final String ID_ID_VERIFICATION_LANDING_SUBTITLE = "landingSubtitle";
    public static final String ID_ID_VERIFICATION_LANDING_TEXT = "landingText";
    public static final String ID_ID_VERIFICATION_LANDING_PRIVACY_POLICY = "landingPrivacyPolicy";
    public static final String ID_ID_VERIFICATION_LANDING_TERMS_AND_CONDITIONS = "landingTermsAndConditions";
    public static final String ID_ID_VERIFICATION_LANDING_AND = "landingAnd";
    public static final String ID_ID_VERIFICATION_LANDING_CONFIRMATION_BUTTON = "landingConfirmationButton";
    /**
     * The document-failed screen has a title, a description and a retake button, apart from
     * ID_ID_VERIFICATION_DOCUMENT_RETAKE_BUTTON above.
     */
    public static final String ID_ID_VERIFICATION_DOCUMENT_FAILED_TITLE = "documentFailedTitle";
    public static final String ID_ID_VERIFICATION_DOCUMENT_FAILED_DECRIPTION = "documentFailedDescription";
    public static final String ID_ID_VERIFICATION_DOCUMENT_FAILED_RETAKE_BUTTON = "documentFailedRetakeButton";
    /**
     * Five SDK action keys name the steps initialize, open camera, upload, classify and crop, each
     * as "sdk" plus action plus "Action".
     */
    public static final String ID_ID_VERIFICATION_SDK_INITIALIZE_ACTION = "sdkInitializeAction";
    public static final String ID_ID_VERIFICATION_SDK_OPEN_CAMERA_ACTION = "sdkOpenCameraAction";
    public static final String ID_ID_VERIFICATION_SDK_UPLOAD_IMAGE_ACTION = "sdkUploadImageAction";
    public static final String ID_ID_VERIFICATION_SDK_CLASSIFY_IMAGE_ACTION = "sdkClassifyImageAction";
    public static final String ID_ID_VERIFICATION_SDK_CROP_IMAGE_ACTION = "sdkCropImageAction";
    // Mobile Key
    public static final String ID_MOBILE_KEY_GROUP = "mobileKey";
    /**
     * Mobile key values also carry no group prefix, so generic-looking values such as "roomLabel"
     * and "landingTitle" collide with other groups.
     */
    public static final String ID_MOBILE_KEY_THANK_YOU_MESSAGE = "thankYouMessage";
    public static final String ID_MOBILE_KEY_RESERVATION_DETAIL_TITLE = "reservationDetailTitle";
    public static final String ID_MOBILE_KEY_HELP_VIEW_FIRST_POINT = "helpViewFirstPoint";
    public static final String ID_MOBILE_KEY_HELP_VIEW_SECOND_POINT = "helpViewSecondPoint";
    public static final String ID_MOBILE_KEY_HELP_VIEW_THIRD_POINT = "helpViewThirdPoint";
    public static final String ID_MOBILE_KEY_HELP_VIEW_QUESTION_LABEL = "helpViewQuestionLabel";
    /**
     * Each error state comes as a title and description pair: key no longer available, reservation
     * checked out, no internet and import reservation.
     */
    public static final String ID_MOBILE_KEY_ERROR_KEY_NO_LONGER_AVAILABLE_TITLE = "errorKeyNoLongerAvailableTitle";
    public static final String ID_MOBILE_KEY_ERROR_KEY_NO_LONGER_AVAILABLE_DESCRIPTION = "errorKeyNoLongerAvailableDescription";
    public static final String ID_MOBILE_KEY_ERROR_RESERVATION_IS_CHECKED_OUT_TITLE = "errorReservationIsCheckedOutTitle";
    public static final String ID_MOBILE_KEY_ERROR_RESERVATION_IS_CHECKED_OUT_DESCRIPTION = "errorReservationIsCheckedOutDescription";
    public static final String ID_MOBILE_KEY_DESCRIPTION_BOTTOM_LABEL_RESERVATION_DETAIL = "descriptionBottomLabelReservationDetail";
    public static final String ID_MOBILE_KEY_REGISTER_TITLE = "registerTitle";
    public static final String ID_MOBILE_KEY_LOGIN_TITLE = "loginTitle";
    public static final String ID_MOBILE_KEY_SUCCESS_KEY_ACTIVATION_TITLE = "successKeyActivationTitle";
    public static final String ID_MOBILE_KEY_SUCCESS_KEY_ACTIVATION_DESCRIPTION = "successKeyActivationDescription";
    /**
     * Seven action buttons: activate, access, refresh, request check-in, review folio, check out
     * and try again, each ending in "ActionButton".
     */
    public static final String ID_MOBILE_KEY_ACTIVATE_KEY_ACTION_BUTTON = "activateKeyActionButton";
    public static final String ID_MOBILE_KEY_ACCESS_KEY_ACTION_BUTTON = "accessKeyActionButton";
    public static final String ID_MOBILE_KEY_REFRESH_RESERVATION_ACTION_BUTTON = "refreshReservationActionButton";
    public static final String ID_MOBILE_KEY_REQUEST_CHECK_IN_ACTION_BUTTON = "requestCheckInActionButton";
    public static final String ID_MOBILE_KEY_REVIEW_FOLIO_ACTION_BUTTON = "reviewFolioActionButton";
    public static final String ID_MOBILE_KEY_CHECK_OUT_ACTION_BUTTON = "checkOutActionButton";
    public static final String ID_MOBILE_KEY_TRY_AGAIN_ACTION_BUTTON = "tryAgainActionButton";
    public static final String ID_MOBILE_KEY_ERROR_NO_INTERNET_CONNECTION_TITLE = "errorNoInternetConnectionTitle";
    public static final String ID_MOBILE_KEY_ERROR_NO_INTERNET_CONNECTION_DESCRIPTION = "errorNoInternetConnectionDescription";
    public static final String ID_MOBILE_KEY_ERROR_IMPORT_RESERVATION_TITLE = "errorImportReservationTitle";
    public static final String ID_MOBILE_KEY_ERROR_IMPORT_RESERVATION_DESCRIPTION = "errorImportReservationDescription";
    /**
     * Lock scanning paused has a title and a button title.
     */
    public static final String ID_MOBILE_KEY_LOCKSCANNING_PAUSED_TITLE = "lockscanningPausedTitle";
    public static final String ID_MOBILE_KEY_LOCKSCANNING_PAUSED_BUTTON_TITLE = "lockscanningPausedButtonTitle";
    /**
     * The lock opening view has success, description, error, how-to-use button and time remaining
     * values.
     */
    public static final String ID_MOBILE_KEY_LOCK_OPENING_VIEW_SUCCESS = "lockOpeningViewSuccess";
    public static final String ID_MOBILE_KEY_LOCK_OPENING_VIEW_DESCRIPTION = "lockOpeningViewDescription";
    public static final String ID_MOBILE_KEY_LOCK_OPENING_VIEW_ERROR = "lockOpeningViewError";
    public static final String ID_MOBILE_KEY_LOCK_OPENING_VIEW_HOW_TO_USE_BUTTON = "lockOpeningViewHowToUseButton";
    public static final String ID_MOBILE_KEY_LOCK_OPENING_VIEW_TIME_REMAINING = "lockOpeningViewTimeRemaining";
    /**
     * ID_MOBILE_KEY_NOTIFICATION_KEY_AVAILABLE holds "keyActivated"; neither the notification nor
     * the available word appears in the value.
     */
    public static final String ID_MOBILE_KEY_NOTIFICATION_KEY_AVAILABLE = "keyActivated";
    /**
     * Banner values cover success title, check-in success, check-out success and error, and two
     * error titles, one for the front desk and one for try again.
     */
    public static final String ID_MOBILE_KEY_BANNER_SUCCESS_TITLE = "bannerSuccessTitle";
    public static final String ID_MOBILE_KEY_BANNER_SUCCESS_CHECK_IN = "bannerSuccessCheckIn";
    public static final String ID_MOBILE_KEY_BANNER_CHECK_OUT_SUCCESS = "bannerCheckOutSuccess";
    public static final String ID_MOBILE_KEY_BANNER_CHECK_OUT_ERROR_FRONT_DESK = "bannerCheckOutErrorFrontDesk";
    public static final String ID_MOBILE_KEY_BANNER_ERROR_FRONT_DESK_TITLE = "bannerErrorFrontDeskTitle";
    public static final String ID_MOBILE_KEY_BANNER_ERROR_TRY_AGAIN_TITLE = "bannerErrorTryAgainTitle";
    public static final String ID_MOBILE_KEY_TITLE = "mobileKeyTitle";
    /**
     * The landing keys match ID_ID_VERIFICATION_LANDING_TITLE, _SUBTITLE and _TEXT in value;
     * "landingButtonText" belongs to this section only.
     */
    public static final String ID_MOBILE_KEY_LANDING_TITLE = "landingTitle";
    public static final String ID_MOBILE_KEY_LANDING_SUBTITLE = "landingSubtitle";
    public static final String ID_MOBILE_KEY_LANDING_TEXT = "landingText";
    public static final String ID_MOBILE_KEY_LANDING_BUTTON_TEXT = "landingButtonText";
    /**
     * "roomLabel" is shared with ID_DASHBOARD_ROOM_LABEL, while "stayLabel", "guestLabel" and
     * "nightLabel" occur only here.
     */
    public static final String ID_MOBILE_KEY_ROOM_LABEL = "roomLabel";
    public static final String ID_MOBILE_KEY_STAY_LABEL = "stayLabel";
    public static final String ID_MOBILE_KEY_GUEST_LABEL = "guestLabel";
    public static final String ID_MOBILE_KEY_NIGHT_LABEL = "nightLabel";
    /**
     * Seven reservation statuses: check-in requested, checked in, checked out, not checked in,
     * check-in failed, check-out failed and check-out requested.
     */
    public static final String ID_MOBILE_KEY_STATUS_CHECK_IN_REQUESTED = "statusCheckInRequested";
    public static final String ID_MOBILE_KEY_STATUS_CHECKED_IN = "statusCheckedIn";
    public static final String ID_MOBILE_KEY_STATUS_CHECKED_OUT = "statusCheckedOut";
    public static final String ID_MOBILE_KEY_STATUS_NOT_CHECKED_IN = "statusNotCheckedIn";
    public static final String ID_MOBILE_KEY_STATUS_CHECK_IN_FAILED = "statusCheckInFailed";
    public static final String ID_MOBILE_KEY_STATUS_CHECK_OUT_FAILED = "statusCheckOutFailed";
    public static final String ID_MOBILE_KEY_STATUS_CHECK_OUT_REQUESTED = "statusCheckOutRequested";
    public static final String ID_MOBILE_KEY_REGISTRATION_DESCRIPTION = "registrationDescription";
    /**
     * The folio total and accept-charges keys end in Label, but the connectivity message that
     * follows uses the "folioCheckOut" prefix.
     */
    public static final String ID_MOBILE_KEY_FOLIO_TOTAL_CHARGES = "folioTotalChargesLabel";
    public static final String ID_MOBILE_KEY_FOLIO_ACCEPT_CHARGES = "folioAcceptChargesLabel";
    public static final String ID_MOBILE_KEY_FOLIO_CHECKOUT_CONNECTIVITY_ERROR_MESSAGE = "folioCheckOutConnectivityErrorMessage";
    public static final String ID_MOBILE_KEY_FOLIO_TITLE = "folioTitle";
    public static final String ID_MOBILE_KEY_FOLIO_ROOM_LABEL = "folioRoomLabel";
    public static final String ID_MOBILE_KEY_FOLIO_EMAIL_HINT = "folioEmailHint";
    /**
     * The constants say FOLIO_CONFIRM and FOLIO_EMAIL_ERROR, but every value carries
     * "folioCheckOut", e.g. ID_MOBILE_KEY_FOLIO_CONFIRM_TITLE holds "folioCheckOutConfirmTitle".
     */
    public static final String ID_MOBILE_KEY_FOLIO_CONFIRM_TITLE = "folioCheckOutConfirmTitle";
    public static final String ID_MOBILE_KEY_FOLIO_CONFIRM_DESCRIPTION = "folioCheckOutConfirmDescription";
    public static final String ID_MOBILE_KEY_FOLIO_CONFIRM_CANCEL = "folioCheckOutConfirmCancel";
    public static final String ID_MOBILE_KEY_FOLIO_CONFIRM_CONTINUE = "folioCheckOutConfirmContinue";
    public static final String ID_MOBILE_KEY_FOLIO_EMAIL_ERROR_DESCRIPTION = "folioCheckOutEmailErrorDescription";
    public static final String ID_MOBILE_KEY_FOLIO_EMAIL_ERROR_CANCEL = "folioCheckOutEmailErrorCancel";
    public static final String ID_MOBILE_KEY_FOLIO_EMAIL_ERROR_CONTINUE = "folioCheckOutEmailErrorContinue";
    public static final String ID_MOBILE_KEY_FOLIO_EMAIL_ERROR_TITLE = "folioCheckOutEmailErrorTitle";
    public static final String ID_MOBILE_KEY_CHECK_IN_REQUIREMENTS = "checkInRequirements";
    /**
     * ID_MOBILE_KEY_TERMS_OF_STAY holds the short "tosLabel".
     */
    public static final String ID_MOBILE_KEY_TERMS_OF_STAY = "tosLabel";
    /**
     * The expedited check-in keys cover a notice title and description, a notes caption with its
     * hint, and a time.
     */
    public static final String ID_MOBILE_KEY_EXPEDITED_CHECK_IN_NOTICE_TITLE = "expeditedCheckInNoticeTitle";
    public static final String ID_MOBILE_KEY_EXPEDITED_CHECK_IN_NOTICE_DESCRIPTION = "expeditedCheckInNoticeDescription";
    public static final String ID_MOBILE_KEY_EXPEDITED_CHECK_IN_NOTES = "expeditedCheckInNotes";
    public static final String ID_MOBILE_KEY_EXPEDITED_CHECK_IN_NOTES_HINT = "expeditedCheckInNotesHint";
    public static final String ID_MOBILE_KEY_EXPEDITED_CHECK_IN_TIME = "expeditedCheckInTime";
    /**
     * The log-out dialog has a title, a prompt and a cancel key, separate from the profile's
     * "logOut".
     */
    public static final String ID_MOBILE_KEY_LOG_OUT_TITLE = "logOutTitle";
    public static final String ID_MOBILE_KEY_LOG_OUT_PROMPT = "logOutPrompt";
    public static final String ID_MOBILE_KEY_LOG_OUT_CANCEL = "logOutCancel";
    /**
     * Four floating button values: primary and secondary, for the offline case and for the normal
     * case.
     */
    public static final String ID_MOBILE_KEY_FLOATING_BUTTON_OFFLINE_CASE_PRIMARY = "floatingActionButtonOfflineCasePrimary";
    public static final String ID_MOBILE_KEY_FLOATING_BUTTON_OFFLINE_CASE_SECONDARY = "floatingActionButtonOfflineCaseSecondary";
    public static final String ID_MOBILE_KEY_FLOATING_BUTTON_CASE_PRIMARY = "floatingActionButtonCasePrimary";
    public static final String ID_MOBILE_KEY_FLOATING_BUTTON_CASE_SECONDARY = "floatingActionButtonCaseSecondary";
    /**
     * Five state button values: upcoming, check-in, mobile key, checked in and checked out.
     */
    public static final String ID_MOBILE_KEY_STATE_BUTTON_UPCOMING = "stateButtonUpcoming";
    public static final String ID_MOBILE_KEY_STATE_BUTTON_CHECK_IN = "stateButtonCheckIn";
    public static final String ID_MOBILE_KEY_STATE_BUTTON_MOBILE_KEY = "stateButtonMobileKey";
    public static final String ID_MOBILE_KEY_STATE_BUTTON_CHECKED_IN = "stateButtonCheckedIn";
    public static final String ID_MOBILE_KEY_STATE_BUTTON_CHECKED_OUT = "stateButtonCheckedOut";
    /**
     * ID_MOBILE_KEY_EXIT_TITLE holds "exitFlow", with no title word in the value.
     */
    public static final String ID_MOBILE_KEY_EXIT_TITLE = "exitFlow";
    /**
     * Every manual import value starts with "reservationManualImport": a title, a header title,
     * help, and a label and hint for both invite code and last name, plus a submit button label.
     */
    public static final String ID_MOBILE_KEY_RESERVATION_MANUAL_IMPORT_TITLE = "reservationManualImportTitle";
    public static final String ID_MOBILE_KEY_RESERVATION_MANUAL_IMPORT_INVITE_CODE_HINT = "reservationManualImportInviteCodeHint";
    public static final String ID_MOBILE_KEY_RESERVATION_MANUAL_IMPORT_LAST_NAME_HINT = "reservationManualImportLastNameHint";
    public static final String ID_MOBILE_KEY_RESERVATION_MANUAL_IMPORT_HEADER_TITLE = "reservationManualImportHeaderTitle";
    public static final String ID_MOBILE_KEY_RESERVATION_MANUAL_IMPORT_HELP = "reservationManualImportHelp";
    public static final String ID_MOBILE_KEY_RESERVATION_MANUAL_IMPORT_INVITE_CODE_LABEL = "reservationManualImportInviteCodeLabel";
    public static final String ID_MOBILE_KEY_RESERVATION_MANUAL_IMPORT_LAST_NAME_LABEL = "reservationManualImportLastNameLabel";
    public static final String ID_MOBILE_KEY_RESERVATION_MANUAL_IMPORT_SUBMIT_BUTTON_LABEL = "reservationManualImportSubmitButtonLabel";
    /**
     * The no-reservation screen has a description title, a button title and a main title.
     */
    public static final String ID_MOBILE_KEY_NO_RESERVATION_DESCRIPTION_TITLE = "noReservationDescriptionTitle";
    public static final String ID_MOBILE_KEY_NO_RESERVATION_BUTTON_TITLE = "noReservationButtonTitle";
    public static final String ID_MOBILE_KEY_NO_RESERVATION_MAIN_TITLE = "noReservationMainTitle";
    /**
     * The reservation list has a title, three section titles for now, upcoming and past, a footer
     * title with a separate link key, and a header title.
     */
    public static final String ID_MOBILE_KEY_RESERVATION_LIST_TITLE = "reservationListTitle";
    public static final String ID_MOBILE_KEY_RESERVATION_LIST_SECTION_TITLE_NOW = "reservationListSectionTitleNow";
    public static final String ID_MOBILE_KEY_RESERVATION_LIST_SECTION_TITLE_UPCOMING = "reservationListSectionTitleUpcoming";
    public static final String ID_MOBILE_KEY_RESERVATION_LIST_SECTION_TITLE_PAST = "reservationListSectionTitlePast";
    public static final String ID_MOBILE_KEY_RESERVATION_LIST_FOOTER_TITLE = "reservationListFooterTitle";
    public static final String ID_MOBILE_KEY_RESERVATION_LIST_FOOTER_TITLE_LINK = "reservationListFooterTitleLink";
    public static final String ID_MOBILE_KEY_RESERVATION_LIST_HEADER_TITLE = "reservationListHeaderTitle";
}
