/*
 * Formats bytes as uppercase hex, two digits each; masking makes a byte of -1 print as FF.
 */
package com.zalsavel.payments.android.core

private const val UNICODE_BLOB_MASK = 0xff

fun ByteArray.toHexString(offset: Int = 0, length: Int = this.size): String =
        this
                .drop(offset)
                .take(length)
                .joinToString("") { (it.toInt() and UNICODE_BLOB_MASK).toString(16).padStart(2, '0') }
                .uppercase()
