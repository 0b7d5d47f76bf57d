/*
 * Stand-in of Play services location (a device host that Robolectric does not have): the members
 * the app calls. Geofences are kept, with the intent they fire, instead of being watched; the
 * device's location settings are taken as on.
 */
package com.google.android.gms.location;

/**
 * Carries no settings states, unlike Play services.
 */
public final class LocationSettingsResponse {
}
