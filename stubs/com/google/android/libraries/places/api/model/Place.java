/*
 * Stand-in for com.google.android.libraries.places.api.model.Place of the Google Places SDK (see
 * api/Places), with the fields Quotes asks for (id, name and position) and the name and position
 * that its listeners read. The autocomplete stand-in (widget/AutocompleteSupportFragment) makes
 * one for the place picked; a field that was not asked for is null.
 */
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public abstract class Place {
    public enum Field {
        ID,
        NAME,
        LAT_LNG
    }

    /**
     * Offers no getId even when ID is asked for, unlike the Places SDK Place, which has it.
     */
    public abstract String getName();

    public abstract LatLng getLatLng();
}
