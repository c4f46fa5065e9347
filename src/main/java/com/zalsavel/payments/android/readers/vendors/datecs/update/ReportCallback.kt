/*
 * Logs the outcome of a report request and nothing else: failures at error level, and responses at
 * debug level with the body on success or the HTTP code otherwise.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.update

import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.android.commons.util.Log
import java.io.IOException

internal class ReportCallback(private val logger: Log) : NetworkClient.Callback {

  override fun onFailure(e: IOException) {
    logger.e("Request failed", e)
  }

  override fun onResponse(response: NetworkClient.Response) {
    if (response.isSuccessful) {
      val result = response.body()
      logger.d("App <- Backend $result")
    } else {
      logger.d("App <- Backend http code: ${response.code}")
    }
  }
}
