/*
 * Stand-in for com.google.android.gms.maps.model.LatLng of Google Play services maps
 * (play-services-maps), which this build leaves out: Robolectric has no Play services to make a
 * map. A plain value class: latitude clamped to [-90, 90], longitude wrapped into [-180, 180).
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        if (longitude >= -180.0 && longitude < 180.0) {
            this.longitude = longitude;
        } else {
            this.longitude = ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        }
    }
}
