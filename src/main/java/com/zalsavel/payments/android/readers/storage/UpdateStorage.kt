/*
 * Stores one Update per tag as a binary file. The factory wires UpdateStorageImpl to a folder
 * under the app's files directory, to FileWriter, and to the private serialize and deserialize
 * pair here. The format is the hash and the context as modified UTF strings, then an Int command
 * count, then each command's own encoding. deserialize must read the fields in exactly the order
 * serialize writes them.
 */
package com.zalsavel.payments.android.readers.storage

import android.content.Context
import com.zalsavel.payments.android.core.FileWrapper
import com.zalsavel.payments.android.core.FileWriter
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException

internal interface UpdateStorage {
    fun store(tag: String, update: Update)
    fun get(tag: String): Update?

    companion object Factory {
        fun create(context: Context): UpdateStorage {
            return UpdateStorageImpl(
                FileWrapper(File(context.filesDir, UPDATE_FOLDER)),
                { FileWriter.create(it) },
                Factory::serialize,
                Factory::deserialize
            )
        }

        @Throws(IOException::class)
        private fun serialize(update: Update): ByteArray {
            // DataOutputStream writes straight through to the byte stream, so toByteArray already
            // holds every field without a flush.
            return ByteArrayOutputStream().also { os ->
                DataOutputStream(os).let { output ->
                    output.writeUTF(update.hash)
                    output.writeUTF(update.context)
                    // The count comes before the commands so that deserialize knows how many to
                    // read.
                    output.writeInt(update.commands.size)
                    update.commands.forEach { it.serialize(output) }
                }
            }.toByteArray()
        }

        @Throws(IOException::class)
        private fun deserialize(file: File): Update? {
            // use closes the file stream on every path, including the early null returns.
            DataInputStream(file.inputStream()).use { stream ->
                val hash = stream.readUTF()
                // An empty hash, context or command list makes the file count as holding no
                // update.
                if (hash.isEmpty()) {
                    return null
                }

                val context = stream.readUTF()
                if (context.isEmpty()) {
                    return null
                }

                val commands = mutableListOf<ParametrisedCommand>()
                // A count of 3 loops over 3, 2 and 1, reading three commands; a count of zero or
                // less reads none and leads to the null return below.
                for (count in stream.readInt() downTo 1) {
                    commands.add(ParametrisedCommand.deserialize(stream))
                }

                if (commands.isEmpty()) {
                    return null
                }

                return Update(context, commands, hash)
            }
        }
    }
}
