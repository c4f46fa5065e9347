/*
 * Wraps a non-empty URL list; the private constructor forces creation through create, which checks
 * it.
 */
package com.zalsavel.android.auth.model

import com.zalsavel.android.net.HttpUrl

/**
 * The URLs one service answers on, in order of preference; [current] is the first.
 */
class ServiceUrls private constructor(val urls: List<HttpUrl>) {

    /**
     * Never throws, since create rejects an empty list.
     */
    val current: HttpUrl
        get() = urls.first()

    override fun toString() = urls.toString()

    companion object {
        /** Throws IllegalArgumentException for an empty list. */
        fun create(urls: List<HttpUrl>): ServiceUrls {
            require(urls.isNotEmpty()) { "A service needs at least one URL" }
            return ServiceUrls(urls)
        }
    }
}
