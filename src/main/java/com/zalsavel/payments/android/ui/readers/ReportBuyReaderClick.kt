/*
 * Callable object that sends a ClickedBuyReader event to the shared analytics reporter whenever
 * the buy-reader click is reported.
 */
package com.zalsavel.payments.android.ui.readers

import com.zalsavel.payments.android.sdk.InternalDependencyHolder
import com.zalsavel.payments.android.sdk.analytics.InternalAnalyticsReporter

internal object ReportBuyReaderClick : () -> Unit {
    override fun invoke() {
        InternalDependencyHolder.instance.analyticsReporter.report(InternalAnalyticsReporter.Event.ClickedBuyReader)
    }
}
