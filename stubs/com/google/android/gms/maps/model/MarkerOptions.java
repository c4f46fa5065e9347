/*
 * Stand-in for com.google.android.gms.maps.model.MarkerOptions of play-services-maps (left out of
 * this build; see LatLng): the position, title and visibility of a marker to add to a GoogleMap.
 * Nothing is drawn, so only the position, which a marker needs, is kept.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
