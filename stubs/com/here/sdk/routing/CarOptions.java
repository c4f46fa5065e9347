/*
 * Stand-in for com.here.sdk.routing.CarOptions of the HERE SDK for Android (not served by any
 * registry), with the members QuotesHere calls. Options of a route by car (QuotesHere sets none).
 */
package com.here.sdk.routing;

public final class CarOptions {
}
