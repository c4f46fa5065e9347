/*
 * Builds a plain-text body by encoding the string in the chosen charset, UTF-8 by default. It is
 * labelled text/plain with that same charset.
 */
package com.zalsavel.android.net

import java.io.ByteArrayInputStream
import java.io.InputStream
import java.nio.charset.Charset

import kotlin.text.Charsets

public class TextBody private constructor(
    override val inputStream: InputStream,
    override val contentType: ContentType
) : RequestBody {

    @RequestDsl
    public class Builder : RequestBody.Builder {

        public var value: String? = null
        public var charset: Charset = Charsets.UTF_8

        override fun build(): TextBody {
            val inputStream =
                ByteArrayInputStream(requireNotNull(value).toByteArray(charset))
            val contentType = ContentType("text/plain", charset)
            return TextBody(inputStream, contentType)
        }
    }
}
