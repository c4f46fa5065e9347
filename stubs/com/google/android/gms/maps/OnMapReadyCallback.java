/*
 * Stand-in for com.google.android.gms.maps.OnMapReadyCallback of play-services-maps (left out of
 * this build; see model/LatLng): receives the GoogleMap of a SupportMapFragment.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
