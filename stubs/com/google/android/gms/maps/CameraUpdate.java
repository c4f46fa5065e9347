/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate of play-services-maps (left out of this
 * build; see model/LatLng): a camera move made by CameraUpdateFactory, applied by GoogleMap to
 * its camera and view size.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Move {
        CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
