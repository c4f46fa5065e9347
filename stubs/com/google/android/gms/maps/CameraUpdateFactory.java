/*
 * Stand-in for com.google.android.gms.maps.CameraUpdateFactory of play-services-maps (left out of
 * this build; see model/LatLng): the camera moves the app asks of a GoogleMap.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Needs no map or MapsInitializer call first, unlike the Play services class, whose methods fail
 * until the maps SDK has been initialized.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /** Centres on a point, keeping the zoom. */
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate((current, w, h, d) -> new CameraPosition(latLng, current.zoom));
    }

    /** Keeps the centre, sets the zoom. */
    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate((current, w, h, d) -> new CameraPosition(current.target, zoom));
    }

    /**
     * Centres on the bounds at the greatest zoom that shows them whole inside the map view less
     * {@code padding} pixels on each side. The view must have been laid out.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((current, w, h, d) -> {
            int width = w - 2 * padding;
            int height = h - 2 * padding;
            if (width <= 0 || height <= 0) {
                throw new IllegalStateException("map view of " + w + "x" + h
                        + " px has no room for the bounds (not laid out yet, or padding too large)");
            }
            double west = Projection.x(bounds.southwest.longitude);
            double dx = Projection.x(bounds.northeast.longitude) - west;
            if (dx < 0) {
                dx += 1.0; // the bounds cross the 180th meridian
            }
            double north = Projection.y(bounds.northeast.latitude);
            double south = Projection.y(bounds.southwest.latitude);
            double zoom0 = Projection.worldPx(0f, d);
            double zoom = Math.min(log2(width / (dx * zoom0)), log2(height / ((south - north) * zoom0)));
            LatLng centre = new LatLng(Projection.latitude((north + south) / 2),
                    Projection.longitude(west + dx / 2));
            return new CameraPosition(centre, (float) Math.min(zoom, Float.MAX_VALUE));
        });
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2.0);
    }
}
