/*
 * Pairs a media type with an optional charset and formats them as a Content-Type header value;
 * common types are predefined.
 */
package com.zalsavel.android.net

import java.nio.charset.Charset

/**
 * A media type with an optional charset, as sent in the Content-Type header.
 */
class ContentType(val mediaType: String, val charset: Charset?) {

    /**
     * E.g. application/json with UTF-8 gives "application/json; charset=utf-8", and without a
     * charset just the media type.
     */
    val displayName: String
        get() = charset?.let { "$mediaType; charset=${it.name().lowercase()}" } ?: mediaType

    override fun toString() = displayName

    companion object {
        val TEXT_PLAIN_UTF_8 = ContentType("text/plain", Charsets.UTF_8)
        val APPLICATION_JSON_UTF_8 = ContentType("application/json", Charsets.UTF_8)
        val APPLICATION_OCTET_STREAM = ContentType("application/octet-stream", null)
        val FORM_URL_ENCODED = ContentType("application/x-www-form-urlencoded", Charsets.UTF_8)
    }
}
