package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.analytics.Analytics

interface TransactionAnalyticsReporter {

    fun report(old: Transaction.State, new: Transaction.State)

    /**
     * The companion can be called like a factory: TransactionAnalyticsReporter(analytics).
     */
    companion object : (Analytics) -> TransactionAnalyticsReporter {
        override fun invoke(analytics: Analytics): TransactionAnalyticsReporter =
            TransactionAnalyticsReporterImpl(analytics)
    }
}
