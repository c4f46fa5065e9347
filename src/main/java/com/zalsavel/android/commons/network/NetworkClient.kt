/*
 * Two request shapes, a JSON post and a query get, report through the same Callback. Response
 * carries the status and the body text.
 */
package com.zalsavel.android.commons.network

import com.zalsavel.android.net.CookiesStorage
import java.io.IOException

/**
 * A client bound to one backend: paths are resolved against its service URL, and the callback is
 * told the outcome of each request.
 */
interface NetworkClient {

    /** Posts [payload] (JSON) to [path]. */
    fun request(path: String, payload: String, callback: Callback)

    /** Gets [path] with [parameters] as the query. */
    fun request(path: String, parameters: Map<String, String>, callback: Callback)

    interface Callback {
        fun onFailure(e: IOException)
        fun onResponse(response: Response)
    }

    /**
     * isSuccessful and code are separate, and body() may return null, so check both before
     * parsing.
     */
    interface Response {
        val isSuccessful: Boolean
        val code: Int
        fun body(): String?
    }

    /** Keeps the cookies a backend sets between requests. */
    interface CookieJar : CookiesStorage
}
