/*
 * Holds a file-private constant of three, the frame header size.
 */
package com.zalsavel.payments.android.readers.vendors.miura.command

private const val HEADER_SIZE = 3
