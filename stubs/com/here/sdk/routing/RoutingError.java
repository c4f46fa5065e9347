/*
 * Stand-in for com.here.sdk.routing.RoutingError of the HERE SDK for Android (not served by any
 * registry), with the members QuotesHere calls. Why no route was calculated.
 */
package com.here.sdk.routing;

public enum RoutingError {
    /** Fewer than two waypoints were given. */
    INVALID_PARAMETER
}
