package com.zalsavel.payments.android.readers.vendors.datecs

/**
 * Crone sequence number
 */
interface SequenceNumber {

    /**
     * Returns the next Crone sequence number; consecutive calls give successive values within the
     * range.
     */
    fun nextValue(): Short
}
