/*
 * Stand-in for com.here.sdk.search.TextQuery of the HERE SDK for Android (not served by any
 * registry), with the members QuotesHere calls. The text searched for, near a point.
 */
package com.here.sdk.search;

import com.here.sdk.core.GeoCoordinates;

public final class TextQuery {
    final String query;
    final GeoCoordinates areaCenter;

    public TextQuery(String query, GeoCoordinates areaCenter) {
        this.query = query;
        this.areaCenter = areaCenter;
    }
}
