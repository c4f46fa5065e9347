/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor of play-services-maps (left out
 * of this build; see LatLng): the image of a marker, made by BitmapDescriptorFactory. Nothing is
 * drawn, so it carries nothing.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
