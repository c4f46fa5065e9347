/*
 * Describes a named text part; the builder throws IllegalArgumentException without name or value
 * and defaults to UTF-8 plain text.
 */
package com.zalsavel.android.net

class FieldPart(val name: String, val value: String, val contentType: ContentType) {

    @RequestDsl
    class Builder {

        var name: String? = null
        var value: String? = null
        var contentType: ContentType = ContentType.TEXT_PLAIN_UTF_8

        fun build() =
            FieldPart(name = requireNotNull(name), value = requireNotNull(value), contentType = contentType)
    }
}
