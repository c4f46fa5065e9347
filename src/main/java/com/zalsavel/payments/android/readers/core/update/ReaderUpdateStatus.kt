/*
 * Models a reader's update status: either up to date, or in progress with a progress value.
 */
package com.zalsavel.payments.android.readers.core.update

interface ReaderUpdateStatus {

    object UpToDate : ReaderUpdateStatus {
        override fun toString(): String = "UpToDate"
    }

    interface InProgress : ReaderUpdateStatus {
        val progress: Int
    }
}
