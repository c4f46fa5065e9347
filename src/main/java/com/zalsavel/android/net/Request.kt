/*
 * Holds an immutable request. Its Builder, marked @RequestDsl, collects the method, URL, headers
 * and body, and newBuilder copies a request back into a builder for changes.
 */
package com.zalsavel.android.net

/**
 * An HTTP request: method, URL, headers and an optional body.
 */
class Request(
    val method: String,
    val url: HttpUrl,
    val headers: Headers,
    val body: RequestBody?
) {
    fun newBuilder(): Builder = Builder().also {
        it.method = method
        it.url = url
        // Copies the pairs into the builder's own list, so edits there do not touch this request.
        it.headers += headers.toList()
        it.body = body
    }

    override fun toString() = "$method $url"

    @RequestDsl
    class Builder {

        /**
         * GET with no body unless changed.
         */
        var method: String = "GET"
        var url: HttpUrl? = null
        var body: RequestBody? = null
        internal val headers = mutableListOf<Pair<String, String>>()

        /**
         * Throws, as HttpUrl.parse does, for anything but an absolute http or https URL.
         */
        fun url(url: String) = apply { this.url = HttpUrl.parse(url) }

        /**
         * Appends, so repeated names keep every value.
         */
        fun header(name: String, value: String) = apply { headers += name to value }

        /** Replaces every value of [name] by [value]. */
        fun setHeader(name: String, value: String) = apply {
            headers.removeAll { it.first.equals(name, true) }
            headers += name to value
        }

        fun header(block: Header.Builder.() -> Unit) = apply {
            Header.Builder().apply(block).build().let { header(it.name, it.value) }
        }

        /**
         * Drops any body set earlier.
         */
        fun get() = apply { method = "GET"; body = null }

        fun post(body: RequestBody) = apply { method = "POST"; this.body = body }

        /**
         * Builds the form body and sends it as POST.
         */
        fun formUrlEncodedBody(block: FormUrlEncodedBody.Builder.() -> Unit) =
            post(FormUrlEncodedBody.Builder().apply(block).build())

        /** Throws IllegalArgumentException when no URL was set. */
        fun build() = Request(method, requireNotNull(url) { "url must not be null" }, Headers(headers.toList()), body)
    }
}
