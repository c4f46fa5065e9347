package com.fenvevo.base.analytics.reporting;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenvevo.android.logging.Log;

import javax.inject.Inject;

/**
 * Helper class to help upload Crashlytics data
 */
public class CrashlyticsHelper implements CrashTracker {

    //The only custom keys allowed to be sent to Crashlytics
    public static final String CUSTOM_KEY_COUNT = "count";
    public static final String CUSTOM_KEY_RESULT_COUNT = "result_count";
    public static final String CUSTOM_KEY_IS_CANCELLED = "is_cancelled";

    /**
     * Holds no state; all calls go straight to the shared Crashlytics instance.
     */
    @Inject
    public CrashlyticsHelper() {
    }

    /**
     * Sets the user identifier for further crash reporting.
     *
     * @param userIdentifier the user identifier to set.
     */
    @Override
    public void setUserIdentifier(String userIdentifier) {
        FirebaseCrashlytics.getInstance().setUserId(userIdentifier);
    }

    @Override
    public void logException(Exception exception) {
        FirebaseCrashlytics.getInstance().recordException(exception);
    }

    /**
     * Only "count" and "result_count" pass; any other key throws before anything is logged or
     * sent, so callers cannot add keys by accident.
     */
    public static void setCustomKeyIntValue(String key, int value) {
        switch (key) {
            case CUSTOM_KEY_COUNT:
            case CUSTOM_KEY_RESULT_COUNT:
                break;
            default:
                //If you received this exception chances are you're reporting more keys to Firebase
                //Note: There is a limit of 64 keys and it's not possible to delete them once they
                //are set.
                throw new IllegalStateException(
                    "Invalid Crashlytics custom key with int value: " + key +
                        ". Do NOT add another key without public discussion, there is a limit of "
                        + "64 keys and they cannot be deleted");
        }
        // Logged only after the key passes the check, so rejected keys never appear here.
        Log.d("Sending Crashlytics custom key: " + key
            + " with value: " + value);
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    /**
     * Only "is_cancelled" is accepted for boolean values; int keys are rejected here even though
     * they are valid in the int setter.
     */
    public static void setCustomKeyBooleanValue(String key, boolean value) {
        //prevent unwanted keys from being added as it's not possible to delete them once they are
        //set. There is a limit of 64 keys
        switch (key) {
            case CUSTOM_KEY_IS_CANCELLED:
                break;
            default:
                //If you received this exception chances are you're reporting more keys to Firebase
                //Note: There is a limit of 64 keys and it's not possible to delete them once they
                //are set.
                throw new IllegalStateException(
                    "Invalid Crashlytics custom key with boolean value: " + key +
                        ". Do NOT add another key without public discussion, there is a limit of "
                        + "64 keys and they cannot be deleted");
        }
        Log.d("Sending Crashlytics custom key: " + key
            + " with value: " + value);
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }
}
