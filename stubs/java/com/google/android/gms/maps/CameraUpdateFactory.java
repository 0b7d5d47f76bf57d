/*
 * Stand-in of the Google Maps SDK (a renderer that needs Play services, which has no host under
 * Robolectric): the members the app calls. The map draws nothing; it keeps the markers, lines and
 * camera moves it is given.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom, null);
    }

    /** The camera shows the bounds; the padding in pixels is not kept. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // Zoom stays 0; the real map picks the zoom that fits the bounds.
        return new CameraUpdate(bounds.getCenter(), 0, bounds);
    }
}
