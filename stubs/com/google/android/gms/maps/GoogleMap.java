/*
 * Stand-in for com.google.android.gms.maps.GoogleMap of Google Play services maps
 * (play-services-maps, left out of this build): a real GoogleMap is made by Play services, a host
 * and renderer that Robolectric lacks. This one is made by SupportMapFragment; it keeps the camera
 * and hands out the polylines and markers that the app adds, and draws nothing. Its projection
 * uses the size of the fragment's view.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public final class GoogleMap {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private View view;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);

    GoogleMap(View view) {
        this.view = view;
    }

    synchronized void setView(View view) {
        this.view = view;
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options);
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options);
    }

    public synchronized void moveCamera(CameraUpdate update) {
        CameraPosition next = update.move.apply(camera, view.getWidth(), view.getHeight(), density());
        camera = new CameraPosition(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)));
    }

    /** Nothing is drawn, so the camera arrives at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public synchronized Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), density());
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }
}
