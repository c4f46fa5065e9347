/*
 * Stand-in for com.google.android.gms.maps.model.Marker of play-services-maps (left out of this
 * build; see LatLng): a pin that GoogleMap.addMarker put on the map. It keeps its position, whether
 * it shows and whether the user may drag it (GoogleMap moves it while it is dragged); its texts and
 * info window are taken and dropped, as nothing is drawn. It refuses a marker without a position.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;
    private boolean visible;
    /**
     * Fixed when the marker is made, where a Play services marker can change it with setDraggable.
     */
    private final boolean draggable;

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        setPosition(options.getPosition());
        visible = options.isVisible();
        draggable = options.isDraggable();
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("a marker needs a position");
        }
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setTitle(String title) {
    }

    public void setSnippet(String snippet) {
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void showInfoWindow() {
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isDraggable() {
        return draggable;
    }
}
