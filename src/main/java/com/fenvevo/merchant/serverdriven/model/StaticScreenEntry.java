/*
 * Wraps a screen class and tells the caller whether to add it as a fragment or to start it as an
 * activity.
 */
package com.fenvevo.merchant.serverdriven.model;

import androidx.fragment.app.Fragment;

/**
 * A screen of the SDK that a directive opens by name (FlowState.getStaticScreenForRef): a
 * fragment shown in the checkout, or an activity that takes the checkout's place.
 */
public class StaticScreenEntry {

    private final Class<?> mActivityClass;

    public StaticScreenEntry(Class<?> screenClass) {
        mActivityClass = screenClass;
    }

    /** The class of the screen, an activity or a fragment. */
    public Class<?> getActivityClass() {
        return mActivityClass;
    }

    public boolean isFragment() {
        // True for Fragment and any subclass of it; every other class, such as
        // PaymentSettingsActivity, counts as an activity. The class must not be null.
        return Fragment.class.isAssignableFrom(mActivityClass);
    }

    @Override
    public String toString() {
        return "StaticScreenEntry{" + mActivityClass.getName() + "}";
    }
}
