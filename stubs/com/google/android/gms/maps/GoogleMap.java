/*
 * Stand-in for com.google.android.gms.maps.GoogleMap of Google Play services maps
 * (play-services-maps, left out of this build): a real GoogleMap is made by Play services, a host
 * and renderer that Robolectric lacks. This one is made by SupportMapFragment; it keeps the camera
 * and hands out the polylines and markers that the app adds, and draws nothing. Its projection
 * uses the size of the fragment's view. As on a real map, a long press on a draggable marker shown
 * in the view picks it up, the finger moves it and lifting the finger drops it, each step told to
 * the marker drag listener.
 */
package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no polylines: addPolyline hands back a line that it never records, unlike a Play services
 * map, which shows the line until Polyline.remove is called. Only the camera, the markers and
 * touches on the view are kept; the map type, UI settings and the other listeners of the Play
 * services class are not there.
 */
public final class GoogleMap {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    /** How near (dp) to a marker's position a finger must come down to grab it. */
    static final float GRAB_DP = 24f;

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private View view;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private final List<Marker> markers = new ArrayList<>();
    private OnMarkerDragListener dragListener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Marker pressed, dragged;
    private final Runnable pickUp = () -> {
        dragged = pressed;
        if (dragListener != null) {
            dragListener.onMarkerDragStart(dragged);
        }
    };

    GoogleMap(View view) {
        setView(view);
    }

    synchronized void setView(View view) {
        this.view = view;
        view.setOnTouchListener((v, event) -> touch(event));
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        dragListener = listener;
    }

    /** A finger on the map: grabs, moves and drops a draggable marker. */
    private boolean touch(MotionEvent event) {
        Point at = new Point((int) event.getX(), (int) event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = markerAt(at);
                if (pressed != null) {
                    main.postDelayed(pickUp, ViewConfiguration.getLongPressTimeout());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    dragged.setPosition(getProjection().fromScreenLocation(at));
                    if (dragListener != null) {
                        dragListener.onMarkerDrag(dragged);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                main.removeCallbacks(pickUp);
                Marker dropped = dragged;
                pressed = dragged = null;
                if (dropped != null) {
                    dropped.setPosition(getProjection().fromScreenLocation(at));
                    if (dragListener != null) {
                        dragListener.onMarkerDragEnd(dropped);
                    }
                }
                return true;
            default:
                return false;
        }
    }

    /** The draggable marker shown nearest the point, if one lies within reach of the finger. */
    private Marker markerAt(Point at) {
        Projection projection = getProjection();
        Marker nearest = null;
        double best = GRAB_DP * density();
        for (Marker m : markers) {
            if (!m.isVisible() || !m.isDraggable()) {
                continue;
            }
            Point p = projection.toScreenLocation(m.getPosition());
            double d = Math.hypot(p.x - at.x, p.y - at.y);
            if (d <= best) {
                best = d;
                nearest = m;
            }
        }
        return nearest;
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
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
