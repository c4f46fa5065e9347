/*
 * Stand-in for com.google.android.libraries.places.api.model.RectangularBounds of the Google
 * Places SDK (see api/Places): the area that autocomplete results lean towards. Without a Places
 * server there are no results to lean, so it keeps nothing; it refuses a south corner north of
 * the north one.
 */
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class RectangularBounds {

    private RectangularBounds() {
    }

    public static RectangularBounds newInstance(LatLng southwest, LatLng northeast) {
        if (northeast.latitude < southwest.latitude) {
            throw new IllegalArgumentException("southern latitude exceeds northern latitude");
        }
        return new RectangularBounds();
    }
}
