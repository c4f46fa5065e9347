/*
 * Builds a ViewedForgetPopup analytics event for the given reader and passes it to the analytics
 * reporter from the shared dependency holder.
 */
package com.zalsavel.payments.android.ui.readers

import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.sdk.InternalDependencyHolder
import com.zalsavel.payments.android.sdk.analytics.InternalAnalyticsReporter

internal object ViewedForgetPopupReporter : (CardReaderState) -> Unit {

    override fun invoke(reader: CardReaderState) {
        InternalAnalyticsReporter.Event.ViewedForgetPopup(reader)
            .let { InternalDependencyHolder.instance.analyticsReporter.report(it) }
    }

}
