/*
 * Stand-in for com.here.sdk.search.Place of the HERE SDK for Android (not served by any registry),
 * with the members QuotesHere calls. A place found by a search (see SearchEngine).
 */
package com.here.sdk.search;

import com.altavo.standin.PlaceList;
import com.here.sdk.core.GeoCoordinates;

public final class Place {
    private final PlaceList.Place place;

    Place(PlaceList.Place place) {
        this.place = place;
    }

    public String getId() {
        return place.id;
    }

    public String getTitle() {
        return place.name;
    }

    public GeoCoordinates getCoordinates() {
        return new GeoCoordinates(place.latitude, place.longitude);
    }

    public Address getAddress() {
        Address a = new Address();
        a.houseNumOrName = place.houseNumOrName;
        a.streetName = place.street;
        a.postalCode = place.postalCode;
        a.city = place.city;
        return a;
    }
}
