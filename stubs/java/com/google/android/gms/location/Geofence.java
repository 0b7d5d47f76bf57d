/*
 * Stand-in of Play services location (a device host that Robolectric does not have): the members
 * the app calls. Geofences are kept, with the intent they fire, instead of being watched; the
 * device's location settings are taken as on.
 */
package com.google.android.gms.location;

public final class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final int GEOFENCE_TRANSITION_DWELL = 4;

    private String requestId;
    private int transitionTypes;
    private double latitude;
    private double longitude;
    private float radius;

    private Geofence() {
    }

    public String getRequestId() {
        return requestId;
    }

    public int getTransitionTypes() {
        return transitionTypes;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public static final class Builder {
        private final Geofence fence = new Geofence();

        public Builder setRequestId(String requestId) {
            fence.requestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            fence.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            fence.latitude = latitude;
            fence.longitude = longitude;
            fence.radius = radius;
            return this;
        }

        /** Dwell, expiry and responsiveness only time a watch, which this stand-in does not run. */
        public Builder setLoiteringDelay(int milliseconds) {
            return this;
        }

        public Builder setExpirationDuration(long milliseconds) {
            return this;
        }

        public Builder setNotificationResponsiveness(int milliseconds) {
            return this;
        }

        /**
         * Hands back the same fence with no checks; Play services builds a new one and throws when
         * the request ID, transitions, region or expiration is unset.
         */
        public Geofence build() {
            return fence;
        }
    }
}
