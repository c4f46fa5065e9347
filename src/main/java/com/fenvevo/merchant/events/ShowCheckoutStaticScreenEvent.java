/*
 * Pairs a screen name with the Bundle of extras to open it with. Both are stored as given, and a
 * null Bundle passes through to the receiver unchanged.
 */
package com.fenvevo.merchant.events;

import android.os.Bundle;

/**
 * The checkout opens one of the SDK's own screens (FlowState.StaticScreen) with these extras.
 */
public class ShowCheckoutStaticScreenEvent {

    private final String mScreenName;
    private final Bundle mExtras;

    public ShowCheckoutStaticScreenEvent(String screenName, Bundle extras) {
        mScreenName = screenName;
        mExtras = extras;
    }

    public String getScreenName() {
        return mScreenName;
    }

    public Bundle getExtras() {
        return mExtras;
    }
}
