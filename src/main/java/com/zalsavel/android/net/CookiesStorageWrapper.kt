/*
 * Adapts a CookiesStorage to java.net.CookieStore. The add method buffers changes per host without
 * touching storage, get reads straight from storage, and commit merges the buffer into storage.
 * Changes made through add are invisible to get until commit runs. Only add, get and commit work;
 * the other CookieStore methods throw AssertionError.
 */
package com.zalsavel.android.net

import java.net.CookieStore
import java.net.URI

class CookiesStorageWrapper(private val storage: CookiesStorage) : CookieStore {

    /**
     * Keyed by host; first lists cookie names to delete and second lists cookies to upsert, and
     * commit drains both.
     */
    private val cookies = mutableMapOf<String, Pair<MutableList<String>, MutableList<HttpCookie>>>()

    override fun removeAll(): Boolean {
        throw AssertionError("Current implementation should never call this method")
    }

    override fun add(uri: URI, cookie: java.net.HttpCookie) {
        val domainCookies = cookies.getOrPut(uri.host) { mutableListOf<String>() to mutableListOf<HttpCookie>() }

        // java's cookieStore stores expired cookies to indicate that they should be cleared.
        if (cookie.hasExpired()) {
            domainCookies.first.add(cookie.name)
            domainCookies.second.removeAll { it.name == cookie.name }
        } else {
            domainCookies.second.add(cookie.toHttpCookie())
        }
    }

    /**
     * Drops expired entries and converts expiry back to seconds-from-now for the java.net form.
     */
    override fun get(uri: URI): MutableList<java.net.HttpCookie> =
        storage[uri.host].filterNot(HttpCookie::hasExpired).map(HttpCookie::toNetCookie).toMutableList()

    override fun getCookies(): MutableList<java.net.HttpCookie> {
        throw AssertionError("Current implementation should never call this method")
    }

    override fun getURIs(): MutableList<URI> {
        throw AssertionError("Current implementation should never call this method")
    }

    override fun remove(uri: URI?, cookie: java.net.HttpCookie): Boolean =
        throw AssertionError("Current implementation should never call this method")

    /**
     * Merges buffered changes into storage per host; the buffer is cleared afterwards, so a repeated
     * commit does not reapply the same changes.
     */
    fun commit() = cookies.forEach { item ->
        val domainCookies = storage[item.key].filterNot(HttpCookie::hasExpired).associateBy(HttpCookie::name).toMutableMap()

        // Deletions run before upserts, so a cookie expired and then re-added in one batch
        // survives; among upserts with the same name, the last one wins.
        item.value.first.forEach(domainCookies::remove)
        item.value.second.asSequence().filterNot(HttpCookie::hasExpired).forEach { domainCookies[it.name] = it }

        storage.save(item.key, domainCookies.values.toList())
    }.also { cookies.clear() }

    private fun java.net.HttpCookie.toHttpCookie() = HttpCookie(
        name = name,
        value = value,
        maxAge = if (maxAge <= 0) {
            maxAge
        } else {
            // For example, maxAge 3600 seconds becomes now plus 3,600,000 ms, while zero and
            // negative values pass through unchanged.
            System.currentTimeMillis() + maxAge * 1000
        },
        domain = domain,
        path = path,
        secure = secure
    )
}
