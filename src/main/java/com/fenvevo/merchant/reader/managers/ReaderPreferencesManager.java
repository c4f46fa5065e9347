/*
 * Writes string settings of the reader module into whatever SharedPreferences it is given, one key
 * at a time.
 */
package com.fenvevo.merchant.reader.managers;

import android.content.SharedPreferences;

/**
 * The reader module's settings on this device, such as the selected environment.
 */
public class ReaderPreferencesManager {

    private final SharedPreferences mPreferences;

    public ReaderPreferencesManager(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    public void setKV(String key, String value) {
        // apply() saves to disk in the background, but a read of the same preferences right after
        // the call already sees the new value.
        mPreferences.edit().putString(key, value).apply();
    }
}
