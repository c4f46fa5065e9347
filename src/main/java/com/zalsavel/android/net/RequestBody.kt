/*
 * A request body is a stream plus its content type. Builders produce one, and from keeps the given
 * stream and type as they are.
 */
package com.zalsavel.android.net

import java.io.InputStream

public interface RequestBody {

    public val inputStream: InputStream
    public val contentType: ContentType

    public interface Builder {
        public fun build(): RequestBody
    }

    public companion object {
        public fun from(inputStream: InputStream, contentType: ContentType): RequestBody = object :
            RequestBody {
            override val inputStream: InputStream = inputStream
            override val contentType: ContentType = contentType
        }
    }
}
