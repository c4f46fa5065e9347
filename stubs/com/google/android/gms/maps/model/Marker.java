/*
 * Stand-in for com.google.android.gms.maps.model.Marker of play-services-maps (left out of this
 * build; see LatLng): a pin that GoogleMap.addMarker put on the map. It keeps its position,
 * texts, visibility and whether its info window is open, and draws nothing.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;
    private String title;
    private String snippet;
    private final boolean draggable;
    private boolean visible;
    private boolean infoWindowShown;

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("a marker needs a position");
        }
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        draggable = options.isDraggable();
        visible = options.isVisible();
    }

    public synchronized LatLng getPosition() {
        return position;
    }

    public synchronized void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("a marker needs a position");
        }
        this.position = position;
    }

    public synchronized String getTitle() {
        return title;
    }

    public synchronized void setTitle(String title) {
        this.title = title;
    }

    public synchronized String getSnippet() {
        return snippet;
    }

    public synchronized void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public synchronized boolean isVisible() {
        return visible;
    }

    /** A hidden marker also closes its info window. */
    public synchronized void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            infoWindowShown = false;
        }
    }

    /** Opens the info window (title and snippet) of a visible marker that has a title. */
    public synchronized void showInfoWindow() {
        infoWindowShown = visible && title != null;
    }

    public synchronized void hideInfoWindow() {
        infoWindowShown = false;
    }

    public synchronized boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
