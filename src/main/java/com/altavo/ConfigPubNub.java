/*
 * Holds a context and a driver flag between construction and releaseInstances, leaving a log entry
 * at each step.
 */
package com.altavo;

import android.content.Context;

/**
 * The publish/subscribe channel of the driver's position updates (ENABLE_PUBNUB), held by
 * UpdateDriverLocationService while it runs; released when the service stops.
 */
public class ConfigPubNub {

    private Context context;
    private final boolean isDriver;

    public ConfigPubNub(Context context, boolean isDriver) {
        this.context = context;
        this.isDriver = isDriver;
        Breadcrumb.leaveBreadcrumb("I=PubNub configured driver=" + isDriver);
    }

    public void releaseInstances() {
        // Dropping the context means this object no longer keeps the service or activity reachable
        // after release.
        context = null;
        Breadcrumb.leaveBreadcrumb("I=PubNub released");
    }
}
