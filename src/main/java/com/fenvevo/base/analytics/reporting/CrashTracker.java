/*
 * Declares the two calls a crash reporter takes: a user id and an exception.
 */
package com.fenvevo.base.analytics.reporting;

/**
 * Crash and exception reporting.
 */
public interface CrashTracker {

    void setUserIdentifier(String userIdentifier);

    void logException(Exception exception);
}
