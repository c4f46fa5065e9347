/*
 * Builds a multipart/form-data body in memory. Each field or file call appends one part to a
 * shared byte buffer: the boundary line, the headers, a blank line, the content, then CRLF. build
 * writes the closing boundary and wraps the bytes in an input stream. The media type reuses that
 * same boundary, so the header always matches the body. The block overloads build a FieldPart or
 * FilePart and then forward to the plain calls.
 */
package com.zalsavel.android.net

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.util.UUID

import kotlin.text.Charsets

public class MultiPart private constructor(
    public val inputStream: InputStream,
    boundary: String
) {
    public val mediaType: String = "multipart/form-data; boundary=\"$boundary\""

    @RequestDsl
    public class Builder {

        /**
         * The UUID without dashes is 32 hex characters, and the === on each side makes it 38, so a
         * clash with part content is unlikely.
         */
        private val boundary = "===${UUID.randomUUID().toString().replace("-", "")}==="
        private val outputStream = ByteArrayOutputStream()
        private val charset = Charsets.UTF_8
        /**
         * Header text goes through this writer, but file bytes go straight to outputStream. Both
         * end up in the same buffer, so the writer must be flushed before each direct write or the
         * bytes would land out of order.
         */
        private val writer = PrintWriter(OutputStreamWriter(outputStream, charset))

        public fun field(
            name: String,
            value: String,
            contentType: ContentType = ContentType.TEXT_PLAIN_UTF_8
        ): Builder = apply {
            writer.append("--$boundary").append(LINE_FEED)
                .append("""Content-Disposition: form-data; name="$name"""")
                .append(LINE_FEED)
                .append("Content-Type: ${contentType.displayName}")
                .append(LINE_FEED)
                .append(LINE_FEED)
                .append(value)
                .append(LINE_FEED)
                .flush()
        }

        public fun field(block: FieldPart.Builder.() -> Unit): Builder = apply {
            fieldPart(block).let { field(it.name, it.value, it.contentType) }
        }

        public fun file(
            name: String,
            file: File,
            fileName: String? = null,
            contentType: ContentType = ContentType.APPLICATION_OCTET_STREAM
        ): Builder = apply {
            writer.append("--$boundary").append(LINE_FEED)
                .append("""Content-Disposition: form-data; name="$name"; filename="${fileName ?: file.name}"""")
                .append(LINE_FEED)
                .append("Content-Type: ${contentType.displayName}")
                .append(LINE_FEED)
                .append("Content-Transfer-Encoding: binary")
                .append(LINE_FEED)
                .append(LINE_FEED)
                .flush()

            // The whole file is loaded into memory, so the body grows with every file added.
            val fileBytes = file.readBytes()
            outputStream.write(fileBytes)

            writer.append(LINE_FEED)
                .flush()
        }

        public fun file(block: FilePart.Builder.() -> Unit): Builder = apply {
            filePart(block).let { file(it.name, it.file, it.fileName, it.contentType) }
        }

        fun build(): MultiPart {
            if (outputStream.size() > 0) {
                // We only want to write the last boundary if we have written some data
                writer.append("--$boundary--").flush()
            }
            // The stream reads a copy of the buffer as it is at this moment.
            return MultiPart(ByteArrayInputStream(outputStream.toByteArray()), boundary)
        }
    }
}
