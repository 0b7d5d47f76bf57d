/*
 * Stand-in of the Google Maps SDK (a renderer that needs Play services, which has no host under
 * Robolectric): the members the app calls. The map draws nothing; it keeps the markers, lines and
 * camera moves it is given.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }
}
