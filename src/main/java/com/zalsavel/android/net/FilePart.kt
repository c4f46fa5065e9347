/*
 * Describes a file part for a request. The builder throws IllegalArgumentException when name or
 * file is unset, uses the file's own name when fileName is null, and defaults contentType to
 * application/octet-stream.
 */
package com.zalsavel.android.net

import java.io.File

class FilePart(
    val name: String,
    val file: File,
    val fileName: String,
    val contentType: ContentType
) {

    @RequestDsl
    class Builder {

        var file: File? = null
        var fileName: String? = null
        var name: String? = null
        var contentType: ContentType = ContentType.APPLICATION_OCTET_STREAM

        fun build(): FilePart {
            val name = requireNotNull(this.name)
            val file = requireNotNull(this.file)
            return FilePart(
                name = name,
                file = file,
                fileName = fileName ?: file.name,
                contentType = contentType
            )
        }
    }
}
