/*
 * Stand-in for com.here.sdk.routing.RoutingEngine of the HERE SDK for Android (not served by any
 * registry), with the members QuotesHere calls. HERE's routing runs on HERE's servers, which are
 * not rebuilt here: this engine answers from its inputs alone, a route along the straight
 * (great-circle) legs between the waypoints, its length the sum of the legs and its duration that
 * length at an assumed average town speed. The callback runs on the main thread.
 */
package com.here.sdk.routing;

import android.os.Handler;
import android.os.Looper;

import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.core.errors.InstantiationErrorException;

import java.util.ArrayList;
import java.util.List;

public final class RoutingEngine {
    /** Mean radius of the earth in metres. */
    static final double EARTH_RADIUS_M = 6371008.8;
    /** Assumed average speed of a car in town: 30 km/h, in metres per second. */
    static final double AVERAGE_SPEED_MPS = 30.0 / 3.6;

    private final Handler main = new Handler(Looper.getMainLooper());

    public RoutingEngine() throws InstantiationErrorException {
    }

    public void calculateRoute(List<Waypoint> waypoints, CarOptions carOptions, CalculateRouteCallback callback) {
        if (waypoints == null || waypoints.size() < 2) {
            main.post(() -> callback.onRouteCalculated(RoutingError.INVALID_PARAMETER, null));
            return;
        }
        List<GeoCoordinates> line = new ArrayList<>();
        double meters = 0;
        for (Waypoint w : waypoints) {
            if (!line.isEmpty()) {
                meters += distance(line.get(line.size() - 1), w.coordinates);
            }
            line.add(w.coordinates);
        }
        List<Route> routes = new ArrayList<>();
        routes.add(new Route(line, (int) Math.round(meters), (int) Math.round(meters / AVERAGE_SPEED_MPS)));
        main.post(() -> callback.onRouteCalculated(null, routes));
    }

    /** Great-circle distance in metres (haversine). */
    static double distance(GeoCoordinates a, GeoCoordinates b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }
}
