/*
 * Stand-in of Play services location (a device host that Robolectric does not have): the members
 * the app calls. Geofences are kept, with the intent they fire, instead of being watched; the
 * device's location settings are taken as on.
 */
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /**
     * Starts at 0, unlike Play services' default of balanced power (102).
     */
    private int priority;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
