/*
 * Part of the routing stand-ins (the HERE routing stand-in, stubs/com/here/sdk/routing, and the
 * directions server, DirectionsServer): routes by road are computed on their makers' servers,
 * which can't be had here, so a route is worked out from its two ends alone. It runs along the
 * great circle between them, as points no more than 500 m apart; its length is the great-circle
 * distance and its duration that length at an average town speed of 30 km/h.
 */
package com.altavo.standin;

import java.util.ArrayList;
import java.util.List;

public final class GreatCircle {
    /** Mean radius of the earth in metres. */
    static final double EARTH_RADIUS_M = 6371008.8;
    /** Assumed average speed of a car in town: 30 km/h, in metres per second. */
    static final double AVERAGE_SPEED_MPS = 30.0 / 3.6;
    /** The longest step between two points of a route's line, in metres. */
    static final double STEP_M = 500;

    private GreatCircle() {
    }

    /** Great-circle distance in metres (haversine) between two points in degrees. */
    public static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    /** Seconds that a car takes for this many metres at the average town speed. */
    public static int seconds(double metres) {
        return (int) Math.round(metres / AVERAGE_SPEED_MPS);
    }

    /**
     * The points {latitude, longitude} of the line from the first point to the second, both ends
     * included, spaced evenly along the great circle at most STEP_M apart.
     */
    public static List<double[]> line(double lat1, double lon1, double lat2, double lon2) {
        double d = metres(lat1, lon1, lat2, lon2) / EARTH_RADIUS_M; // angular distance
        int steps = Math.max(1, (int) Math.ceil(d * EARTH_RADIUS_M / STEP_M));
        double p1 = Math.toRadians(lat1), l1 = Math.toRadians(lon1), p2 = Math.toRadians(lat2), l2 = Math.toRadians(lon2);
        List<double[]> points = new ArrayList<>();
        points.add(new double[]{lat1, lon1});
        for (int i = 1; i < steps; i++) {
            // spherical interpolation between the two ends
            double f = (double) i / steps;
            double a = Math.sin((1 - f) * d) / Math.sin(d), b = Math.sin(f * d) / Math.sin(d);
            double x = a * Math.cos(p1) * Math.cos(l1) + b * Math.cos(p2) * Math.cos(l2);
            double y = a * Math.cos(p1) * Math.sin(l1) + b * Math.cos(p2) * Math.sin(l2);
            double z = a * Math.sin(p1) + b * Math.sin(p2);
            points.add(new double[]{Math.toDegrees(Math.atan2(z, Math.sqrt(x * x + y * y))), Math.toDegrees(Math.atan2(y, x))});
        }
        points.add(new double[]{lat2, lon2});
        return points;
    }
}
