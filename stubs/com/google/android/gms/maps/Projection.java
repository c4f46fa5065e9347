/*
 * Stand-in for com.google.android.gms.maps.Projection of play-services-maps (left out of this
 * build; see model/LatLng): the region that a GoogleMap's view shows for its camera, worked out
 * with the Web Mercator projection (a world 256 dp wide at zoom 0, twice as wide at each level),
 * and the points of the view that show a position and the positions that its points show.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Works from the centre and zoom alone, leaving out the tilt and bearing that a Play services
 * camera can have.
 */
public final class Projection {
    static final double MAX_LATITUDE = 85.05112878;

    private final CameraPosition camera;
    private final int widthPx;
    private final int heightPx;
    private final float density;

    Projection(CameraPosition camera, int widthPx, int heightPx, float density) {
        this.camera = camera;
        this.widthPx = widthPx;
        this.heightPx = heightPx;
        this.density = density;
    }

    public VisibleRegion getVisibleRegion() {
        double world = worldPx(camera.zoom, density);
        double halfWidth = widthPx / 2.0 / world;
        double halfHeight = heightPx / 2.0 / world;
        double x = x(camera.target.longitude);
        double y = y(camera.target.latitude);
        double west;
        double east;
        if (halfWidth >= 0.5) {
            west = -180.0;
            east = Math.nextDown(180.0);
        } else {
            west = longitude(x - halfWidth);
            east = longitude(x + halfWidth);
        }
        LatLng southwest = new LatLng(latitude(Math.min(1.0, y + halfHeight)), west);
        LatLng northeast = new LatLng(latitude(Math.max(0.0, y - halfHeight)), east);
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    /** The point of the view (pixels from its top left corner) that shows a position. */
    public Point toScreenLocation(LatLng position) {
        double world = worldPx(camera.zoom, density);
        return new Point((int) Math.round((x(position.longitude) - x(camera.target.longitude)) * world + widthPx / 2.0),
                (int) Math.round((y(position.latitude) - y(camera.target.latitude)) * world + heightPx / 2.0));
    }

    /** The position that a point of the view shows. */
    public LatLng fromScreenLocation(Point point) {
        double world = worldPx(camera.zoom, density);
        return new LatLng(latitude(y(camera.target.latitude) + (point.y - heightPx / 2.0) / world),
                longitude(x(camera.target.longitude) + (point.x - widthPx / 2.0) / world));
    }

    /** Width of the whole world in pixels at a zoom level. */
    static double worldPx(float zoom, float density) {
        return 256.0 * density * Math.pow(2.0, zoom);
    }

    /** Longitude to x in [0, 1), west to east. */
    static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude to y in [0, 1], north to south. */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360.0 - 180.0;
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
