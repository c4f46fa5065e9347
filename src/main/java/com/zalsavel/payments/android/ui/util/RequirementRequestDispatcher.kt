/*
 * Turns each Requirement into the matching request: a runtime permission prompt, a system settings
 * screen, or the SDK login. Only the permission prompt returns through onRequestPermissionsResult,
 * and only with this class's request code; there a grant rebuilds location tracking. The settings
 * screens and the login report nothing back here.
 */
package com.zalsavel.payments.android.ui.util

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.fragment.app.Fragment
import com.zalsavel.payments.android.core.LocationInfoController
import com.zalsavel.payments.android.readers.core.Requirement
import com.zalsavel.payments.android.sdk.ZalsaVelSDK

/**
 * Asks the user for what a [Requirement] needs: the location permission, switching location or
 * Bluetooth on, or logging in.
 */
class RequirementRequestDispatcher(private val context: Context) {

    /**
     * The when covers every Requirement value, so each one leads to exactly one request.
     */
    fun request(fragment: Fragment, requirement: Requirement) {
        when (requirement) {
            // Uses the fragment's own permission request, so the result comes back to that
            // fragment with the code below.
            Requirement.FineLocationPermission ->
                @Suppress("DEPRECATION")
                fragment.requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_LOCATION_PERMISSION)
            Requirement.LocationEnabled ->
                fragment.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            Requirement.BluetoothEnabled ->
                fragment.startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
            Requirement.Authentication ->
                ZalsaVelSDK.user.login(fragment.requireActivity())
        }
    }

    /** A granted location permission makes the location state look again. */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Results for other codes are ignored, so a fragment can pass every result through here.
        if (requestCode != REQUEST_LOCATION_PERMISSION) return
        // An empty grantResults, as from a cancelled prompt, grants nothing and leaves the
        // location state alone.
        if (grantResults.any { it == PackageManager.PERMISSION_GRANTED }) {
            // A new controller is built from the stored context each time; stopping before
            // starting makes it start over with the new permission.
            LocationInfoController(context).run {
                stop()
                start()
            }
        }
    }

    private companion object {
        /**
         * Pairs the permission request with its result; the value only has to match on both sides.
         */
        const val REQUEST_LOCATION_PERMISSION = 0x2A1
    }
}
