package com.zalsavel.payments.android.readers.vendors.datecs.crone

/**
 * Size of the crone command header
 *
 */
internal const val CRONE_HEADER_SIZE = 6
