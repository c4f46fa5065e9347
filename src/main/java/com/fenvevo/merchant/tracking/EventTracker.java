package com.fenvevo.merchant.tracking;

import android.os.Bundle;

import com.fenvevo.analyticskit.Analytics;

/**
 * The SDK's event tracking, handed on to the analytics kit.
 */
public class EventTracker {

    private final Analytics mAnalytics;

    public EventTracker(Analytics analytics) {
        mAnalytics = analytics;
    }

    /** How long a call to one of the back ends took. */
    public void networkTiming(long durationMs, String category, String backend, String method) {
        Bundle params = new Bundle();
        params.putLong("duration_ms", durationMs);
        params.putString("category", category);
        params.putString("backend", backend);
        params.putString("method", method);
        mAnalytics.trackEvent("network_timing", params);
    }
}
