/*
 * Stand-in of the Google Maps SDK (a renderer that needs Play services, which has no host under
 * Robolectric): the members the app calls. The map draws nothing; it keeps the markers, lines and
 * camera moves it is given.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0.0f;
    public static final float HUE_GREEN = 120.0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
