/*
 * Reports card reader state transitions to analytics from the previous and new state; the
 * companion invoke creates ReaderUpdateAnalyticsReporterImpl.
 */
package com.zalsavel.payments.android.readers.update

import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.readers.CardReaderState

internal interface ReaderUpdateAnalyticsReporter {

    fun report(old: CardReaderState, new: CardReaderState)

    companion object {

        operator fun invoke(
            analytics: Analytics
        ): ReaderUpdateAnalyticsReporter = ReaderUpdateAnalyticsReporterImpl(analytics)

    }
}
