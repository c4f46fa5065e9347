/*
 * Keeps each tag's update in a file named after the tag with a .bin suffix under one root folder.
 * store creates the folder, deletes any old file for the tag and writes fresh serialized bytes
 * through the injected writer. get returns null when the file is absent and otherwise hands it to
 * the deserializer.
 */
package com.zalsavel.payments.android.readers.storage

import com.zalsavel.payments.android.core.FileWrapper
import com.zalsavel.payments.android.core.FileWriter
import java.io.File

internal class UpdateStorageImpl(
    private val rootDir: FileWrapper,
    private val writerFactory: (File) -> FileWriter,
    private val serializer: (Update) -> ByteArray,
    private val deserializer: (File) -> Update?
) : UpdateStorage {

    override fun store(tag: String, update: Update) {
        rootDir.makeDirs()

        val file = rootDir.concat("$tag.bin")
        // Removes the earlier update for this tag before the new bytes are written.
        file.delete()

        writerFactory(file.toFile()).use {
            // Serializing inside use closes the writer even if the serializer throws.
            val bytes = serializer(update)
            it.write(bytes, 0, bytes.size)
        }
    }

    override fun get(tag: String): Update? {
        val file = rootDir.concat("$tag.bin")
        if (!file.exists) {
            return null
        }
        return deserializer(file.toFile())
    }
}
