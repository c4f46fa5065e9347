/*
 * With these bounds, SequenceNumberImpl yields values from 1 to 127 and wraps at 128.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

internal const val MIN_SEQUENCE_NUMBER = 1 // inclusive
internal const val MAX_SEQUENCE_NUMBER = 128 // exclusive
