package com.fenvevo.analyticskit;

import android.os.Bundle;

/**
  * A no-op implementation of Analytics
  */
public class NoopAnalytics implements Analytics {

    /**
     * Every tracking call here is dropped; nothing is stored or sent.
     */
    @Override
    public void setCurrentScreen(String screenName) {
        //Not implemented
    }

    @Override
    public void trackEvent(String eventName, Bundle params) {
        //Not implemented
    }

    @Override
    public void setUserID(String userID) {
        //Not implemented
    }

    @Override
    public void setUserProperty(String name, String value) {
        //Not implemented
    }

    @Override
    public void setUserProperties(Bundle userProperties) {
        //Not implemented
    }

    @Override
    public void setEnabled(boolean enabled) {
        //Not implemented
    }

    /**
     * Reports analytics as disabled, so callers that check this before tracking skip their work.
     */
    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void flush() {
        //Not implemented
    }

}
