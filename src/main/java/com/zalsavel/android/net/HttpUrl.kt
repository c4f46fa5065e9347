/*
 * Wraps a java.net.URI that parse has checked to be an absolute http or https URL. New URLs are
 * made by a Builder that appends encoded segments to the existing path and rebuilds the text from
 * scheme, authority, path and query. resolve splits a relative path into such segments.
 */
package com.zalsavel.android.net

import java.net.URI

/**
 * An absolute http(s) URL. Path segments added through the builder are appended to the path the
 * URL already has, so "https://host/api" plus "user" gives "https://host/api/user".
 */
class HttpUrl private constructor(private val uri: URI) {

    val url: String
        get() = uri.toString()

    val host: String
        get() = uri.host

    fun newBuilder() = Builder(uri)

    /** [path] (with an optional query) appended to this URL's path. */
    fun resolve(path: String): HttpUrl {
        val query = path.substringAfter('?', "")
        return newBuilder().pathSegments(*path.substringBefore('?').split('/').filter { it.isNotEmpty() }.toTypedArray())
            .query(query.ifEmpty { null })
            .build()
    }

    override fun equals(other: Any?) = other is HttpUrl && other.uri == uri

    override fun hashCode() = uri.hashCode()

    override fun toString() = url

    class Builder internal constructor(private var uri: URI) {

        private val segments = mutableListOf<String>()
        /**
         * Starts as the base URL's query, kept raw.
         */
        private var query: String? = uri.rawQuery

        fun pathSegments(vararg segments: String) = apply { this.segments += segments }

        fun query(query: String?) = apply { this.query = query }

        fun build(): HttpUrl {
            // Trailing slashes are trimmed so that joining never doubles them.
            val base = uri.rawPath.orEmpty().trimEnd('/')
            // Each segment is encoded on its own, and any + the encoding produces becomes %20.
            val path = base + segments.joinToString("") { "/" + it.urlEncode().replace("+", "%20") }
            // An empty path becomes /.
            val text = "${uri.scheme}://${uri.rawAuthority}${path.ifEmpty { "/" }}${query?.let { "?$it" } ?: ""}"
            return HttpUrl(URI(text))
        }
    }

    companion object {
        /** Throws IllegalArgumentException for anything but an absolute http or https URL. */
        fun parse(url: String): HttpUrl {
            val uri = URI(url)
            require(uri.scheme == "http" || uri.scheme == "https") { "Not an http(s) URL: $url" }
            require(!uri.host.isNullOrEmpty()) { "No host in URL: $url" }
            return HttpUrl(uri)
        }
    }
}
