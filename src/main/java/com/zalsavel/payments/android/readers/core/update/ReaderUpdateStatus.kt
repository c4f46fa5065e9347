package com.zalsavel.payments.android.readers.core.update

internal sealed interface ReaderUpdateStatus {

    object UpToDate : ReaderUpdateStatus {
        override fun toString(): String = "UpToDate"
    }

    /**
     * Update-started handling requires this variant and copies its progress value into the reader
     * state.
     */
    sealed interface InProgress : ReaderUpdateStatus {
        val progress: Int
    }
}
