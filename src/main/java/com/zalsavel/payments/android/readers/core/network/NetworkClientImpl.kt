/*
 * Both request overloads encode a body and a content type, then hand them to send. send runs
 * execute on the executor, which by default is one cached pool shared by every instance, and calls
 * exactly one of onFailure or onResponse on that worker thread. execute opens a POST, sets the
 * headers and writes the body. An IOException in that phase invalidates the service URL and is
 * rethrown. Reading the status and body comes afterwards, with disconnect in finally. Every HTTP
 * status, including errors, reaches the callback as a response; only IOExceptions go to onFailure.
 */
package com.zalsavel.payments.android.readers.core.network

import com.zalsavel.android.auth.ZalsaVelAuth
import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.android.commons.network.Scope
import com.zalsavel.android.commons.network.ServiceUrl
import com.zalsavel.payments.android.core.AppInfo
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Posts requests to one backend service over HTTP, signed with the merchant's access token for
 * [scope], and answers on a worker thread. A connection failure makes the service URL move on to
 * its next address.
 */
internal class NetworkClientImpl(
    private val url: ServiceUrl,
    private val additionalHeaders: List<Pair<String, String>>,
    private val scope: Scope,
    private val auth: ZalsaVelAuth,
    private val appInfo: AppInfo,
    private val executor: ExecutorService = requestExecutor
) : NetworkClient {

    override fun request(path: String, payload: String, callback: NetworkClient.Callback) =
        send(path, "application/json; charset=utf-8", payload, callback)

    /**
     * Example: {"a b": "1&2"} becomes "a+b=1%262"; an empty map sends an empty body.
     */
    override fun request(path: String, parameters: Map<String, String>, callback: NetworkClient.Callback) =
        send(
            path,
            "application/x-www-form-urlencoded; charset=utf-8",
            parameters.entries.joinToString("&") { (key, value) ->
                URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8")
            },
            callback
        )

    private fun send(path: String, contentType: String, body: String, callback: NetworkClient.Callback) {
        // The callbacks run on the executor's thread, not on the caller's.
        executor.execute {
            val response = try {
                execute(path, contentType, body)
            } catch (e: IOException) {
                callback.onFailure(e)
                // The return keeps onResponse from also being called after onFailure.
                return@execute
            }
            callback.onResponse(response)
        }
    }

    private fun execute(path: String, contentType: String, body: String): NetworkClient.Response {
        // Only failures while opening, configuring or writing trigger url.invalidate; an
        // IOException while reading the response is rethrown without it.
        val connection = try {
            (URL(url.url(path)).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                doOutput = true
                connectTimeout = TIMEOUT_MS
                readTimeout = TIMEOUT_MS
                setRequestProperty("Content-Type", contentType)
                setRequestProperty("Accept", "application/json")
                setRequestProperty("User-Agent", appInfo.userAgent)
                // When no token is available, the request goes out without an Authorization
                // header.
                auth.getAccessTokenOrNull(*scope.toAuthScopes())?.let {
                    setRequestProperty("Authorization", "Bearer $it")
                }
                // These are set after the standard headers, so an entry with the same name
                // replaces the standard value.
                additionalHeaders.forEach { (name, value) -> setRequestProperty(name, value) }
                // Writing the body opens the connection, so connection failures surface here,
                // inside the invalidating try.
                outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
        } catch (e: IOException) {
            url.invalidate()
            throw e
        }
        try {
            val code = connection.responseCode
            // For statuses of 400 and above, the body is read from errorStream; if that is null,
            // the body text is null.
            val stream = if (code >= 400) connection.errorStream else connection.inputStream
            val text = stream?.use { it.readBytes().toString(Charsets.UTF_8) }
            // A non-2xx status is still returned as a response; the callback decides what it
            // means.
            return HttpResponse(code, text)
        } finally {
            connection.disconnect()
        }
    }

    private class HttpResponse(override val code: Int, private val body: String?) : NetworkClient.Response {
        override val isSuccessful: Boolean
            get() = code in 200..299

        override fun body(): String? = body

        override fun toString() = "Response[$code]"
    }

    private companion object {
        /**
         * Applied separately to connecting and to each read.
         */
        const val TIMEOUT_MS = 30_000

        /**
         * Created on first use by an instance that keeps the default executor; the cached pool
         * adds threads as concurrent requests need them.
         */
        val requestExecutor: ExecutorService by lazy { Executors.newCachedThreadPool() }
    }
}
