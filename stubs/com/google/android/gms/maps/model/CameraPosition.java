/*
 * Stand-in for com.google.android.gms.maps.model.CameraPosition of play-services-maps (left out
 * of this build; see LatLng): where a GoogleMap looks, its centre and zoom level.
 */
package com.google.android.gms.maps.model;

/**
 * Keeps no tilt or bearing, unlike the Play services class.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        if (target == null) {
            throw new NullPointerException("camera target must not be null");
        }
        this.target = target;
        this.zoom = zoom;
    }
}
