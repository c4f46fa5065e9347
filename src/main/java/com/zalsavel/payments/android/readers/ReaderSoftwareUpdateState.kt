/*
 * Lists the phases a reader's software update can report. Only InProgress carries a progress
 * number, and only Failed carries an error.
 */
package com.zalsavel.payments.android.readers

import com.zalsavel.payments.android.readers.core.update.UpdateReaderError

sealed class ReaderSoftwareUpdateState {
    object Unknown : ReaderSoftwareUpdateState()

    object UpToDate : ReaderSoftwareUpdateState()

    class InProgress(val progress: Int) : ReaderSoftwareUpdateState()

    class Failed(val error: UpdateReaderError) : ReaderSoftwareUpdateState()

    object Rebooting : ReaderSoftwareUpdateState()
}
