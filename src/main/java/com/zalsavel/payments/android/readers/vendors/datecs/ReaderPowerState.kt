/*
 * Two-valued power state; PowerOff is declared first, so its ordinal is 0.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

enum class ReaderPowerState {
    PowerOff,
    PowerOn
}
