/*
 * Gives an injectable Analytics whose methods all discard their input, and isEnabled reports
 * false, so nothing is ever recorded or sent.
 */
package com.fenvevo.base.analytics.tracking;

import android.os.Bundle;

import com.fenvevo.analyticskit.Analytics;

import javax.inject.Inject;

/**
 * Stub definition of Analytics
 */
public class AnalyticsTrackerStub implements Analytics {

    @Inject
    public AnalyticsTrackerStub() {
    }

    @Override
    public void setCurrentScreen(String screenName) {
        //no-op
    }

    @Override
    public void trackEvent(String event, Bundle values) {
        //no-op
    }

    @Override
    public void setUserID(String userID) {
        //no-op
    }

    @Override
    public void setUserProperty(String propertyName, String propertyValue) {
        //no-op
    }

    @Override
    public void setUserProperties(Bundle properties) {
        //no-op
    }

    @Override
    public void setEnabled(boolean enabled) {
        //no-op
    }

    @Override
    public boolean isEnabled() {
        // Stays false even after setEnabled(true), since setEnabled keeps no state.
        return false;
    }

    @Override
    public void flush() {
        //no-op
    }
}
