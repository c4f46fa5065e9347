/*
 * Stand-in for com.google.android.libraries.places.api.net.PlacesClient of the Google Places SDK
 * (see api/Places): the client Places.createClient hands out. Quotes calls none of its requests.
 */
package com.google.android.libraries.places.api.net;

public interface PlacesClient {
}
