/*
 * Wraps a java.io.File behind FileWrapper, so listing children and resolving child paths yield
 * further FileWrapper objects.
 */
package com.zalsavel.payments.android.core

import java.io.File

internal class FileWrapperImpl(private val file: File) : FileWrapper {
    /**
     * Resolved once at construction, while lastModified and exists query the disk on each read.
     */
    override val path: String = file.absolutePath
    override val lastModified: Long
        get() = file.lastModified()
    override val exists: Boolean
        get() = file.exists()

    override fun delete() {
        if (file.exists())
            file.delete()
    }

    override fun listFiles(): List<FileWrapper> {
        if (!file.exists()) return emptyList()

        // File.listFiles returns null for non-directories or I/O errors; orEmpty turns that into
        // an empty list.
        return file.listFiles().orEmpty().map(::FileWrapperImpl)
    }

    override fun makeDirs() {
        if (!file.exists())
            file.mkdirs()
    }

    override fun concat(child: String): FileWrapper {
        return FileWrapperImpl(File(file, child))
    }

    override fun toFile(): File {
        return file
    }
}
