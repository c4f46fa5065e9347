/*
 * Stand-in for com.here.sdk.routing.CalculateRouteCallback of the HERE SDK for Android (not served
 * by any registry), with the members QuotesHere calls. Receives the result of
 * RoutingEngine.calculateRoute.
 */
package com.here.sdk.routing;

import java.util.List;

public interface CalculateRouteCallback {
    void onRouteCalculated(RoutingError routingError, List<Route> routes);
}
