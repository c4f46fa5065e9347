/*
 * Stores, per permission, whether it may still be requested, as booleans in the preferences file
 * passed in.
 */
package com.fenvevo.merchant.reader.identitylib.managers;

import android.content.SharedPreferences;

/**
 * What the reader module keeps of the user's answers on this device: for each runtime permission,
 * whether the system may still be asked for it (PermissionUtils).
 */
public class IdentityPreferencesManager {

    private static final String CAN_ASK_PERMISSION = "can_ask_permission_";

    private final SharedPreferences mPreferences;

    public IdentityPreferencesManager(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    public void setCanAskPermission(String permissionType, boolean canAsk) {
        // The key is the prefix plus the permission string, so each permission has its own entry.
        mPreferences.edit().putBoolean(CAN_ASK_PERMISSION + permissionType, canAsk).apply();
    }

    /** True until an answer said otherwise: a permission never asked for may be asked. */
    public Boolean canAskPermission(String permissionType) {
        // The primitive is boxed, so the result is never null.
        return mPreferences.getBoolean(CAN_ASK_PERMISSION + permissionType, true);
    }
}
