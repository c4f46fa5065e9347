/*
 * Shows which PIN attempt is in progress, with None for unrecognised values.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.crone

enum class PinAttemptInfo {
    None, FirstAttempt, Retry, LastAttempt
}
