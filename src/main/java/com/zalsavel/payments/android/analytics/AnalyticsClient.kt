package com.zalsavel.payments.android.analytics

import com.zalsavel.android.commons.network.NetworkClient
import org.json.JSONObject

/**
 * An analytics client that can handle multiple [JSONObject]s in one request
 *
 * @see EventStorage
 */
interface AnalyticsClient {
  /**
   * Returns the maximum size of the batch.
   */
  val maxBatchSize: Int

  /**
   * TAG to be used for analytics
   */
  val tag: String

  /**
   * Constructs and performs a HTTP request with the given analytics events
   */
  fun request(events: List<JSONObject>, callback: NetworkClient.Callback)
}
