/*
 * Stand-in for com.google.android.gms.maps.model.Polyline of play-services-maps (left out of this
 * build; see LatLng): a line that GoogleMap.addPolyline put on the map. It keeps its points,
 * width and colour and draws nothing.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private final float width;
    private final int color;

    /** Made by GoogleMap.addPolyline. */
    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<>(options.getPoints());
        this.width = options.getWidth();
        this.color = options.getColor();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    /** Takes the line off the map; nothing is drawn, so nothing else changes. */
    public void remove() {
    }
}
