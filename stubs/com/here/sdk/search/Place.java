/*
 * Stand-in for com.here.sdk.search.Place of the HERE SDK for Android (not served by any registry),
 * with the members QuotesHere calls. A place found by a search; SearchEngine finds none, so
 * nothing in this build makes one.
 */
package com.here.sdk.search;

import com.here.sdk.core.GeoCoordinates;

public abstract class Place {

    public abstract String getId();

    public abstract String getTitle();

    public abstract GeoCoordinates getCoordinates();

    public abstract Address getAddress();
}
