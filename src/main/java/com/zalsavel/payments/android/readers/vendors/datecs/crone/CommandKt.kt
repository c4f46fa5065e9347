package com.zalsavel.payments.android.readers.vendors.datecs.crone

/**
 * Size of command header
 *
 */
private const val HEADER_SIZE = 6
