/*
 * Stand-in for com.here.sdk.search.Place of the HERE SDK for Android (not served by any registry),
 * with the members QuotesHere calls. A place found by a search.
 */
package com.here.sdk.search;

import com.here.sdk.core.GeoCoordinates;

public final class Place {
    private final String id;
    private final String title;
    private final GeoCoordinates coordinates;
    private final Address address;

    public Place(String id, String title, GeoCoordinates coordinates, Address address) {
        this.id = id;
        this.title = title;
        this.coordinates = coordinates;
        this.address = address;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public GeoCoordinates getCoordinates() {
        return coordinates;
    }

    public Address getAddress() {
        return address;
    }
}
