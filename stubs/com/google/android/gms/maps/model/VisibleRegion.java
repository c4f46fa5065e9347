/*
 * Stand-in for com.google.android.gms.maps.model.VisibleRegion of play-services-maps (left out of
 * this build; see LatLng): the part of the earth a GoogleMap's view shows (no tilt or bearing, so
 * the bounds are the region).
 */
package com.google.android.gms.maps.model;

/**
 * Holds only the bounds, not the four corner points that the Play services class also gives.
 */
public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
