/*
 * read() yields the next whole plain command or null; close releases the source.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.crone

import java.io.Closeable

internal interface CronePlainCommandReader: Closeable {
    fun read() : CroneCommand?
}
