/*
 * Delivers analytics batches by writing each event to the analytics log at debug level, prefixed
 * with the client tag. It then reports success at once. The callback runs synchronously on the
 * calling thread with one shared response (code 204, no body), so a Dispatcher removes each batch
 * right after it is logged.
 */
package com.zalsavel.payments.android.analytics

import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.android.commons.util.Log
import org.json.JSONObject

/**
 * The analytics collectors are services this program can't reach: a batch is written to the
 * analytics log and counts as delivered, which is all the SDK reads back.
 */
internal class ReportingClient(override val tag: String, override val maxBatchSize: Int) : AnalyticsClient {

    override fun request(events: List<JSONObject>, callback: NetworkClient.Callback) {
        events.forEach { Log.analytics.d("[$tag] $it") }
        callback.onResponse(Delivered)
    }

    private object Delivered : NetworkClient.Response {
        override val isSuccessful = true
        override val code = 204
        override fun body(): String? = null
    }
}

/** Performance events ([Herd]). */
internal object HerdAnalyticsClient {
    /**
     * Both clients send at most 50 events per batch, and isDebug is not read.
     */
    fun create(@Suppress("UNUSED_PARAMETER") isDebug: Boolean): AnalyticsClient = ReportingClient(Herd.TAG, 50)
}

/** Product events ([Gdp]). */
internal object GdpAnalyticsClient {
    fun create(@Suppress("UNUSED_PARAMETER") isDebug: Boolean): AnalyticsClient = ReportingClient(Gdp.TAG, 50)
}
