/*
 * Builds a form-url-encoded request body held fully in memory: each field block adds an encoded
 * name and value, and build joins them as name=value pairs separated by ampersands into UTF-8
 * bytes.
 */
package com.zalsavel.android.net

import java.io.ByteArrayInputStream
import java.io.InputStream
import kotlin.text.Charsets

class FormUrlEncodedBody private constructor(
    override val inputStream: InputStream,
    override val contentType: ContentType
) : RequestBody {

    @RequestDsl
    class Builder : RequestBody.Builder {

        private val fields = mutableMapOf<String, Any>()

        fun field(block: Field.Builder.() -> Unit): Builder {
            Field.Builder().apply(block).build().run {
                // A repeated name overwrites the earlier value but keeps its first position.
                fields[name] = value
            }

            return this
        }

        override fun build(): FormUrlEncodedBody =
            FormUrlEncodedBody(
                inputStream = ByteArrayInputStream(
                    fields.entries.joinToString("&", transform = { (key, value) -> "$key=$value" }).toByteArray(Charsets.UTF_8)
                ),
                contentType = ContentType.FORM_URL_ENCODED
            )
    }
}
