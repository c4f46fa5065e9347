/*
 * Keeps cookies per key in an in-memory map that serves both cookie interfaces; save replaces a
 * key's whole list, and an unknown key gives an empty list.
 */
package com.zalsavel.payments.android.readers.core.network

import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.android.net.CookiesStorage
import com.zalsavel.android.net.HttpCookie

internal class InMemoryCookieJar:NetworkClient.CookieJar,CookiesStorage {
    private val cookies = mutableMapOf<String, List<HttpCookie>>()

    override fun get(key: String): List<HttpCookie> = cookies[key] ?: emptyList()

    override fun save(key: String, cookies: List<HttpCookie>) { this.cookies[key] = cookies }
}
