/*
 * Lazily creates a random device UUID and keeps it in the preferences passed in, so every later
 * call returns the same id.
 */
package com.fenvevo.merchant.reader.identitylib.models;

import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Who this device is to the SDK's servers: a random id made at the first request and kept.
 */
public class IdentityModel {

    private static final String DEVICE_UUID = "device_uuid";

    private final SharedPreferences mPreferences;

    public IdentityModel(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    /**
     * Synchronized so two first calls cannot each create and store a different id.
     */
    public synchronized UUID getDeviceUUID() {
        String uuid = mPreferences.getString(DEVICE_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            mPreferences.edit().putString(DEVICE_UUID, uuid).apply();
        }
        return UUID.fromString(uuid);
    }
}
