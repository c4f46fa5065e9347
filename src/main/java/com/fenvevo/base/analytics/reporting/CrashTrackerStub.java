/*
 * Implements CrashTracker by doing nothing; the @Inject constructor lets the injector build it
 * with no module code.
 */
package com.fenvevo.base.analytics.reporting;

import javax.inject.Inject;

/**
 * Stub definition of CrashTracker: nothing is reported.
 */
public class CrashTrackerStub implements CrashTracker {

    @Inject
    public CrashTrackerStub() {
    }

    @Override
    public void setUserIdentifier(String userIdentifier) {
        //no-op
    }

    @Override
    public void logException(Exception exception) {
        //no-op
    }
}
