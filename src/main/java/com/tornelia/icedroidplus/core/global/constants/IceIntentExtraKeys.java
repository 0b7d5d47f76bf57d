/*
 * Holds string constants used as keys and one action name for Intent extras that carry
 * reservation, destination, navigation, message and property data between components. Only the
 * string values matter at runtime: a sender and receiver match an extra by this text, so both must
 * use the same constant.
 */
package com.tornelia.icedroidplus.core.global.constants;

public class IceIntentExtraKeys {

    public static final String EXIT_ICE = "EXIT";
    public static final String NO_MOBILE_KEY_BUTTON = "noMobileKeyButton";
    public static final String GEOFENCE_SERVICE_NAME = "geofenceServiceName";
    public static final String GUEST_RESERVATION = "guestReservation";
    public static final String DESTINATIONS = "destinations";
    public static final String DESTINATION = "destination";
    public static final String BACK_NAVIGATION = "enableActivityBackNavigation";

    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE_TYPE = "type";
    /**
     * Unlike the other entries, this is a fully qualified action name rather than an extra key,
     * following the package-prefixed form Android uses for custom actions.
     */
    public static final String ACTION_SHOW_MESSAGE = "com.tornelia.icedroidplus.ACTION_SHOW_MESSAGE";

    public static final String PROPERTY_REMOTE_SETTINGS = "propertyRemoteSettings";

    /**
     * Intent extra used for navigating to a new ice destination
     */
    public static final String NAVIGATE_TO_MESSAGES = "navigateToMessages";
    public static final String NAVIGATE_TO_MENU = "navigateToMenu";
    public static final String PROPERTY_THEME = "propertyTheme";
}
