/*
 * Carries the PIN digit count that toPinEvent reads from a status report.
 */
package com.zalsavel.payments.android.readers.vendors.miura

internal class PinEvent(
    val digits: Int,
)
