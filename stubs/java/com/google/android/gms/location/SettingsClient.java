/*
 * Stand-in of Play services location (a device host that Robolectric does not have): the members
 * the app calls. Geofences are kept, with the intent they fire, instead of being watched; the
 * device's location settings are taken as on.
 */
package com.google.android.gms.location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
    SettingsClient() {
    }

    /** The device's location is on, so every request's settings are met. */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        return Tasks.forResult(new LocationSettingsResponse());
    }
}
