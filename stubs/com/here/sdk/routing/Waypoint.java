/*
 * Stand-in for com.here.sdk.routing.Waypoint of the HERE SDK for Android (not served by any
 * registry), with the members QuotesHere calls. A stop of a route.
 */
package com.here.sdk.routing;

import com.here.sdk.core.GeoCoordinates;

public final class Waypoint {
    public final GeoCoordinates coordinates;

    public Waypoint(GeoCoordinates coordinates) {
        this.coordinates = coordinates;
    }
}
