/*
 * Stand-in for com.google.android.libraries.places.api.Places of the Google Places SDK for
 * Android, in the form Quotes calls it (initialize, createClient). The SDK that the registry
 * serves (places 6.x) no longer has this form. No Places server is reached: the key is only kept.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    private static String apiKey;

    private Places() {
    }

    public static synchronized void initialize(Context context, String key) {
        if (context == null) {
            throw new NullPointerException("context must not be null");
        }
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("API key must not be empty");
        }
        apiKey = key;
    }

    public static synchronized PlacesClient createClient(Context context) {
        if (apiKey == null) {
            throw new IllegalStateException("Places must be initialized first");
        }
        return new PlacesClient() {
        };
    }
}
