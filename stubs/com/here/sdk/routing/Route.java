/*
 * Stand-in for com.here.sdk.routing.Route of the HERE SDK for Android (not served by any
 * registry), with the members QuotesHere calls. A calculated route: its line, length and duration.
 */
package com.here.sdk.routing;

import com.here.sdk.core.GeoCoordinates;

import java.util.ArrayList;
import java.util.List;

public final class Route {
    private final List<GeoCoordinates> polyline;
    private final int lengthInMeters;
    private final int durationInSeconds;

    Route(List<GeoCoordinates> polyline, int lengthInMeters, int durationInSeconds) {
        this.polyline = new ArrayList<>(polyline);
        this.lengthInMeters = lengthInMeters;
        this.durationInSeconds = durationInSeconds;
    }

    public List<GeoCoordinates> getPolyline() {
        return new ArrayList<>(polyline);
    }

    public int getLengthInMeters() {
        return lengthInMeters;
    }

    public int getDurationInSeconds() {
        return durationInSeconds;
    }
}
