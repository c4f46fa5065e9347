/*
 * Stand-in for com.google.android.gms.maps.model.PolylineOptions of play-services-maps (left out
 * of this build; see LatLng): the points, width and colour of a line to add to a GoogleMap.
 * Nothing is drawn, so only the points are kept.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
