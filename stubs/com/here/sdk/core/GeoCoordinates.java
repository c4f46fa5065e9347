/*
 * Stand-in for com.here.sdk.core.GeoCoordinates of the HERE SDK for Android (not served by any
 * registry), with the members QuotesHere calls. A point on the earth in degrees.
 */
package com.here.sdk.core;

public final class GeoCoordinates {
    public final double latitude;
    public final double longitude;

    public GeoCoordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
