/*
 * Sends one request per call over HttpURLConnection and wraps the status, headers and body in a
 * Response. The settings live in the Builder the client was made from. send applies them to each
 * connection, adds the request headers and stored cookies, writes the body, then reads the status,
 * headers and text before disconnecting. execute wraps send so that a 401 gets one retry with the
 * request the Authenticator returns, and the retried response keeps the first one as its prior.
 */
package com.zalsavel.android.net

import java.io.IOException
import java.net.CookieManager
import java.net.CookiePolicy
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

/**
 * A blocking HTTP client over the platform's HttpURLConnection. A 401 answer is handed once to the
 * [Authenticator], whose request is then sent in its place; cookies go through the
 * [CookiesStorage] when one is set.
 */
class HttpClient private constructor(private val builder: Builder) {

    /**
     * Copies every setting, so changes to the new builder leave this client as it is.
     */
    fun newBuilder(): Builder = Builder().also {
        it.sslSocketFactory = builder.sslSocketFactory
        it.trustManager = builder.trustManager
        it.authenticator = builder.authenticator
        it.cookiesStorage = builder.cookiesStorage
        it.timeoutMillis = builder.timeoutMillis
    }

    /**
     * Sends the request and reads the answer. A successful body goes through [parse]; any other
     * answer has a null body and its text in errorBody. Throws IOException when no answer arrives.
     */
    @Throws(IOException::class)
    fun <T> execute(request: Request, parse: (String) -> T): Response<T> = execute(request, parse, null)

    @Throws(IOException::class)
    fun execute(request: Request): Response<String> = execute(request) { it }

    /**
     * prior is null only on the first attempt, which limits the authenticator to one call per
     * execute.
     */
    private fun <T> execute(request: Request, parse: (String) -> T, prior: Response<*>?): Response<T> {
        val response = send(request, parse, prior)
        val authenticator = builder.authenticator
        if (response.code == HttpURLConnection.HTTP_UNAUTHORIZED && prior == null && authenticator != null) {
            // The retried response records the 401 as its prior; if the retry also gets a 401,
            // that response is returned as it is.
            return execute(authenticator.authenticate(response), parse, response)
        }
        return response
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> send(request: Request, parse: (String) -> T, prior: Response<*>?): Response<T> {
        // The cookie manager stores and looks up cookies by this URI.
        val uri = URL(request.url.url).toURI()
        // A new wrapper and CookieManager are made for each send, both backed by the same storage,
        // so cookies carry over from one request to the next only through the storage.
        val cookies = builder.cookiesStorage?.let { CookiesStorageWrapper(it) }
        val cookieManager = cookies?.let { CookieManager(it, CookiePolicy.ACCEPT_ALL) }
        val connection = URL(request.url.url).openConnection() as HttpURLConnection
        try {
            (connection as? HttpsURLConnection)?.let { https -> builder.sslSocketFactory?.let { https.sslSocketFactory = it } }
            connection.connectTimeout = builder.timeoutMillis
            connection.readTimeout = builder.timeoutMillis
            // Redirects are not followed: a 3xx comes back as a response with a null body and its
            // text in errorBody.
            connection.instanceFollowRedirects = false
            connection.requestMethod = request.method
            request.headers.toList().forEach { (name, value) -> connection.addRequestProperty(name, value) }
            // Adds the Cookie header values the manager holds for this URI.
            cookieManager?.get(uri, emptyMap())?.forEach { (name, values) -> values.forEach { connection.addRequestProperty(name, it) } }
            request.body?.let { body ->
                connection.doOutput = true
                // Replaces any Content-Type set in the request headers with the body's own.
                connection.setRequestProperty(Header.NAME_CONTENT_TYPE, body.contentType.displayName)
                connection.outputStream.use { out -> body.inputStream.use { it.copyTo(out) } }
            }
            // Reading the code sends the request and waits for the answer; an IOException from
            // here reaches the caller after disconnect.
            val code = connection.responseCode
            // The status line comes back under a null name and is dropped; each value of a field
            // becomes its own pair.
            val headers = Headers(connection.headerFields.filterKeys { it != null }.flatMap { (name, values) -> values.map { name to it } })
            // Stores any Set-Cookie fields, and commit then lets the storage keep them.
            cookieManager?.put(uri, connection.headerFields.filterKeys { it != null })
            cookies?.commit()
            // Statuses from 400 up are read from errorStream, which can be null and then gives
            // empty text; the body is always decoded as UTF-8.
            val text = (if (code < 400) connection.inputStream else connection.errorStream)
                ?.use { it.readBytes().toString(Charsets.UTF_8) }.orEmpty()
            // Only 2xx bodies are parsed; every other code, 1xx and 3xx included, gets a null
            // body.
            return when (code) {
                in 200..299 -> Response(code, parse(text), null, headers, request, prior)
                else -> Response(code, null as T, text, headers, request, prior)
            }
        } finally {
            // Runs even when writing, reading or parsing throws.
            connection.disconnect()
        }
    }

    class Builder {
        internal var sslSocketFactory: SSLSocketFactory? = null
        internal var trustManager: X509TrustManager? = null
        internal var authenticator: Authenticator? = null
        internal var cookiesStorage: CookiesStorage? = null
        /**
         * Used for both the connect and read timeouts.
         */
        internal var timeoutMillis: Int = 30_000

        fun sslSocketFactory(factory: SSLSocketFactory, trustManager: X509TrustManager) = apply {
            this.sslSocketFactory = factory
            this.trustManager = trustManager
        }

        fun authenticator(authenticator: Authenticator) = apply { this.authenticator = authenticator }

        fun cookiesStorage(storage: CookiesStorage) = apply { this.cookiesStorage = storage }

        /**
         * Converted to milliseconds, e.g. 10 seconds gives 10000.
         */
        fun timeout(timeout: Long, unit: TimeUnit) = apply { this.timeoutMillis = unit.toMillis(timeout).toInt() }

        fun build() = HttpClient(this)
    }

    companion object {
        fun builder() = Builder()
    }
}

/**
 * Builds a client with the settings made in [block].
 */
fun httpClient(block: HttpClient.Builder.() -> Unit): HttpClient = HttpClient.builder().apply(block).build()
