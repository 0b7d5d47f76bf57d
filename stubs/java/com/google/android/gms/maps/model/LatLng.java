/*
 * Stand-in of the Google Maps SDK (a renderer that needs Play services, which has no host under
 * Robolectric): the members the app calls. The map draws nothing; it keeps the markers, lines and
 * camera moves it is given.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * Unlike the SDK, latitude is not clamped, longitude is not wrapped, and equals compares
     * identity only.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
