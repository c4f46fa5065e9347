/*
 * Stand-in for com.google.android.gms.maps.model.Marker of play-services-maps (left out of this
 * build; see LatLng): a pin that GoogleMap.addMarker put on the map. The app only sets its
 * position, texts and visibility and opens its info window, and nothing is drawn, so it keeps
 * none of them; it refuses a marker without a position.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("a marker needs a position");
        }
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("a marker needs a position");
        }
    }

    public void setTitle(String title) {
    }

    public void setSnippet(String snippet) {
    }

    public void setVisible(boolean visible) {
    }

    public void showInfoWindow() {
    }
}
