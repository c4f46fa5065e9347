package com.zalsavel.android.net

/**
 * A stored cookie. [maxAge] is the expiry time in epoch milliseconds when positive; 0 means
 * expired and a negative value a cookie that lasts for the session.
 */
class HttpCookie(
    val name: String,
    val value: String,
    val maxAge: Long,
    val domain: String?,
    val path: String?,
    val secure: Boolean
) {
    fun hasExpired(): Boolean = maxAge == 0L || (maxAge > 0 && maxAge <= System.currentTimeMillis())

    /**
     * The java.net form, whose max-age counts seconds from now.
     */
    fun toNetCookie(): java.net.HttpCookie = java.net.HttpCookie(name, value).also {
        it.maxAge = if (maxAge > 0) (maxAge - System.currentTimeMillis()) / 1000 else maxAge
        it.domain = domain
        it.path = path
        it.secure = secure
    }
}
