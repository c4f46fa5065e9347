/*
 * Declares the internal analytics contract: callers build one Event for a pairing, settings, help
 * or signature action and pass it to report. create returns the implementation that wraps a given
 * Analytics instance.
 */
package com.zalsavel.payments.android.sdk.analytics

import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.payment.SelectedReaderInfo
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.readers.CardReaderState

internal interface InternalAnalyticsReporter {
    fun report(event: Event)

    /**
     * Objects carry no data, while classes carry the reader state, reader list or transaction
     * details that go into the event payload.
     */
    sealed class Event {
        object ClickedBuyReader : Event()
        class ViewedReaderList(val states: List<CardReaderState>) : Event()
        class ViewedReaderDetails(val state: CardReaderState) : Event()
        class ViewedForgetPopup(val state: CardReaderState) : Event()
        class ClickedForgetReader(val state: CardReaderState) : Event()
        class ErasedSignature(
            val info: TransactionInfo,
            val readerInfo: SelectedReaderInfo
        ) : Event()

        object ClickedContactSupport : Event()
        object ClickedBuyReaderInHelpView : Event()
    }

    companion object {
        fun create(analytics: Analytics): InternalAnalyticsReporter {
            return InternalAnalyticsReporterImpl(analytics)
        }
    }
}
