/*
 * Stand-in of Play services location (a device host that Robolectric does not have): the members
 * the app calls. Geofences are kept, with the intent they fire, instead of being watched; the
 * device's location settings are taken as on.
 */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class LocationSettingsRequest {
    final List<LocationRequest> requests = new ArrayList<>();

    public static final class Builder {
        private final LocationSettingsRequest request = new LocationSettingsRequest();

        public Builder addLocationRequest(LocationRequest locationRequest) {
            request.requests.add(locationRequest);
            return this;
        }

        public LocationSettingsRequest build() {
            return request;
        }
    }
}
