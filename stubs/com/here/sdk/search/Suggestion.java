/*
 * Stand-in for com.here.sdk.search.Suggestion of the HERE SDK for Android (not served by any
 * registry), with the members QuotesHere calls. One result of a suggest request: a place (see
 * SearchEngine).
 */
package com.here.sdk.search;

public final class Suggestion {
    private final Place place;

    Suggestion(Place place) {
        this.place = place;
    }

    /**
     * Every suggestion here carries a place; in HERE's SDK, getPlace gives null for a suggestion
     * that is only a query.
     */
    public Place getPlace() {
        return place;
    }
}
