package com.zalsavel.payments.android.core

/**
 * A location fix: degrees, accuracy in meters and the time of the fix in epoch milliseconds.
 */
class LocationData(
    val latitude: Double,
    val longitude: Double,
    val accuracy: Float,
    val time: Long
)
