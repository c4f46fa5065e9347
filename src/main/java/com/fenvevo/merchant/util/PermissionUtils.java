/*
 * Checks and requests the RECORD_AUDIO permission, and opens the app's system settings page for
 * when the user has refused it permanently.
 */
package com.fenvevo.merchant.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The microphone permission that the cable readers need (they talk over the audio jack).
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    public static boolean hasMicrophonePermission(Context context) {
        // ContextCompat also covers devices without runtime permissions, where the install-time
        // grant reports as granted.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestMicrophonePermission(Activity activity, int requestCode) {
        // The answer arrives in the activity's onRequestPermissionsResult with this requestCode,
        // so the caller must match on it.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, requestCode);
    }

    /** The system's settings of this app, where a permission refused for good can be granted. */
    public static void startSettingsActivity(Activity activity) {
        // The package: URI selects this app's own details page.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
