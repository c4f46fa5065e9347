/*
 * Abstracts file operations such as listing, deleting, making directories, child paths and
 * metadata behind an interface; invoking FileWrapper(file) returns the FileWrapperImpl for that
 * file.
 */
package com.zalsavel.payments.android.core

import java.io.File
import java.io.IOException

interface FileWrapper {

    companion object Factory : (File) -> FileWrapper {
        override fun invoke(file: File): FileWrapper = FileWrapperImpl(file)
    }

    @Throws(IOException::class)
    fun listFiles(): List<FileWrapper>

    fun toFile(): File

    @Throws(IOException::class)
    fun delete()

    @Throws(IOException::class)
    fun makeDirs()

    fun concat(child: String): FileWrapper

    val lastModified: Long

    val path: String

    val exists: Boolean
}
