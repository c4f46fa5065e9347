/*
 * Adapts MultiPart to RequestBody. field and file blocks become parts that are forwarded to one
 * MultiPart.Builder. build wraps that builder's stream with a content type made from the multipart
 * media type, with no charset.
 */
package com.zalsavel.android.net

import java.io.InputStream

public class MultiPartBody private constructor(
    override val inputStream: InputStream,
    override val contentType: ContentType
) : RequestBody {

    @RequestDsl
    public class Builder : RequestBody.Builder {

        /**
         * Collects every part, so assigning a new builder here drops the parts already added.
         */
        var multiPartBuilder = MultiPart.Builder()

        public fun field(block: FieldPart.Builder.() -> Unit): Builder = apply {
            FieldPart.Builder().apply(block).build().let {
                multiPartBuilder.field(it.name, it.value, it.contentType)
            }
        }

        public fun file(block: FilePart.Builder.() -> Unit): Builder = apply {
            FilePart.Builder().apply(block).build().let {
                multiPartBuilder.file(it.name, it.file, it.fileName, it.contentType)
            }
        }

        override fun build(): MultiPartBody = multiPartBuilder.build().let {
            MultiPartBody(it.inputStream, ContentType(it.mediaType, null))
        }
    }
}
