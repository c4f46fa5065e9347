/*
 * Forwards every call to android.util.Log under the fixed tag "SumUp", so all of the SDK's
 * messages can be filtered by that one tag. Callers pass only the message; the e overload that
 * takes a Throwable logs its stack trace as well.
 */
package com.fenvevo.android.logging;

/**
 * The SDK's logger: static calls with the message only, all under one tag.
 */
public final class Log {

    private static final String TAG = "SumUp";

    /**
     * No instances; all methods are static.
     */
    private Log() {
    }

    public static void v(String message) {
        android.util.Log.v(TAG, message);
    }

    public static void d(String message) {
        android.util.Log.d(TAG, message);
    }

    /**
     * A step worth keeping for a crash report. The crash tracker (CrashTracker) keeps exceptions
     * only, so the step goes to the log at debug level.
     */
    public static void dAndCrashTracker(String message) {
        android.util.Log.d(TAG, message);
    }

    public static void i(String message) {
        android.util.Log.i(TAG, message);
    }

    public static void w(String message) {
        android.util.Log.w(TAG, message);
    }

    public static void e(String message) {
        android.util.Log.e(TAG, message);
    }

    public static void e(String message, Throwable throwable) {
        android.util.Log.e(TAG, message, throwable);
    }

    public static void e(String message, String detail) {
        // Joins message and detail, e.g. e("login failed", "timeout") logs "login failed:
        // timeout".
        android.util.Log.e(TAG, message + ": " + detail);
    }
}
