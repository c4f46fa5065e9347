/*
 * Sends one analytics event each time a location services check is reported, with a fixed event
 * name and no properties.
 */
package com.fenvevo.merchant.reader.location;

import com.fenvevo.analyticskit.Analytics;

/**
 * Reports to the analytics how often the app checks the device's location services, so that
 * location services that fail to answer can be seen.
 */
public class LocationServicesHealthTracker {

    static final String EVENT_CHECKING_LOCATION_SERVICES = "checking_location_services";

    private final Analytics mAnalytics;

    public LocationServicesHealthTracker(Analytics analytics) {
        mAnalytics = analytics;
    }

    public void reportCheckingLocationServices() {
        // Passes null as the properties: the event carries only its name.
        mAnalytics.trackEvent(EVENT_CHECKING_LOCATION_SERVICES, null);
    }
}
