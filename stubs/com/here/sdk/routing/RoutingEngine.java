/*
 * Stand-in for com.here.sdk.routing.RoutingEngine of the HERE SDK for Android (not served by any
 * registry), with the members QuotesHere calls. HERE's routing runs on HERE's servers, which are
 * not rebuilt here: this engine answers from its inputs alone, each leg between two waypoints
 * computed as the directions stand-in computes a route (com.altavo.standin.GreatCircle: along the
 * great circle), its length the sum of the legs and its duration that length at an average town
 * speed.
 * The callback runs on the main thread.
 */
package com.here.sdk.routing;

import android.os.Handler;
import android.os.Looper;

import com.altavo.standin.GreatCircle;
import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.core.errors.InstantiationErrorException;

import java.util.ArrayList;
import java.util.List;

public final class RoutingEngine {
    private final Handler main = new Handler(Looper.getMainLooper());

    public RoutingEngine() throws InstantiationErrorException {
    }

    /**
     * carOptions is ignored, unlike HERE's engine, which routes with the car options it is given;
     * only the callback waits for the main thread, because the route itself is worked out on the
     * calling thread before this returns.
     */
    public void calculateRoute(List<Waypoint> waypoints, CarOptions carOptions, CalculateRouteCallback callback) {
        if (waypoints == null || waypoints.size() < 2) {
            main.post(() -> callback.onRouteCalculated(RoutingError.INVALID_PARAMETER, null));
            return;
        }
        List<GeoCoordinates> line = new ArrayList<>();
        double meters = 0;
        line.add(waypoints.get(0).coordinates);
        for (int i = 1; i < waypoints.size(); i++) {
            GeoCoordinates a = waypoints.get(i - 1).coordinates, b = waypoints.get(i).coordinates;
            meters += GreatCircle.metres(a.latitude, a.longitude, b.latitude, b.longitude);
            List<double[]> points = GreatCircle.line(a.latitude, a.longitude, b.latitude, b.longitude);
            for (double[] p : points.subList(1, points.size())) line.add(new GeoCoordinates(p[0], p[1]));
        }
        List<Route> routes = new ArrayList<>();
        routes.add(new Route(line, (int) Math.round(meters), GreatCircle.seconds(meters)));
        main.post(() -> callback.onRouteCalculated(null, routes));
    }
}
