/*
 * Stand-in for com.here.sdk.search.Suggestion of the HERE SDK for Android (not served by any
 * registry), with the members QuotesHere calls. One result of a suggest request; a query
 * suggestion has no place.
 */
package com.here.sdk.search;

public final class Suggestion {
    private final Place place;

    public Suggestion(Place place) {
        this.place = place;
    }

    public Place getPlace() {
        return place;
    }
}
