/*
 * Lists the conditions that must hold before a reader is used. Declaration order sets each
 * ordinal, and the checker sorts denied lists by that ordinal.
 */
package com.zalsavel.payments.android.readers.core

enum class Requirement {

    Authentication,
    FineLocationPermission,
    LocationEnabled,
    BluetoothEnabled;

    /**
     * Each constant's text is the same as its name.
     */
    override fun toString(): String =
        when (this) {
            Authentication ->
                "Authentication"
            FineLocationPermission ->
                "FineLocationPermission"
            LocationEnabled ->
                "LocationEnabled"
            BluetoothEnabled ->
                "BluetoothEnabled"
        }
}
