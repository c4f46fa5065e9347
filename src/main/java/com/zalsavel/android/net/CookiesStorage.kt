package com.zalsavel.android.net

/**
 * Persists cookies per domain; the existing KDoc covers the get and save contract.
 */
interface CookiesStorage {

    /**
     * Returns cookies for given domain.
     * @param key Domain in URI format
     * @return Non-null list of cookies, which could be empty
     */
    operator fun get(key: String): List<HttpCookie>

    /**
     * Save cookies for given domain. If a cookie with same 'name' as existing cookie
     * is specified here, it will override it.
     * @param key Domain in URI format
     * @param cookies Cookies to save
     */
    fun save(key: String, cookies: List<HttpCookie>)
}
