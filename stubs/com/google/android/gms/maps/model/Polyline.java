/*
 * Stand-in for com.google.android.gms.maps.model.Polyline of play-services-maps (left out of this
 * build; see LatLng): a line that GoogleMap.addPolyline put on the map. It keeps its points and
 * draws nothing.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;

    /** Made by GoogleMap.addPolyline. */
    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<>(options.getPoints());
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    /** Takes the line off the map; nothing is drawn, so nothing else changes. */
    public void remove() {
    }
}
