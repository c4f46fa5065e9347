/*
 * Stand-in for com.google.android.libraries.places.widget.listener.PlaceSelectionListener of the
 * Google Places SDK (see api/Places): the listener Quotes gives an AutocompleteSupportFragment,
 * told of the place picked, or of an error when no places can be had.
 */
package com.google.android.libraries.places.widget.listener;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;

public interface PlaceSelectionListener {
    void onPlaceSelected(Place place);

    void onError(Status status);
}
