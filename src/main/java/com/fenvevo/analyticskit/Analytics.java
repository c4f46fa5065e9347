/*
 * Lists what an analytics back end must accept: the current screen, named events with a Bundle of
 * parameters, the user id and properties, an on/off switch and flush.
 */
package com.fenvevo.analyticskit;

import android.os.Bundle;

/**
 * Event tracking as the SDK's screens and helpers report it.
 */
public interface Analytics {

    void setCurrentScreen(String screenName);

    void trackEvent(String eventName, Bundle params);

    void setUserID(String userID);

    void setUserProperty(String name, String value);

    void setUserProperties(Bundle userProperties);

    void setEnabled(boolean enabled);

    boolean isEnabled();

    void flush();
}
