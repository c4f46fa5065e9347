/*
 * Shared helpers: the CRLF separator used between multipart header lines, and shortcuts that run a
 * block on a new part builder.
 */
@file:JvmName("MultiPartKt")

package com.zalsavel.android.net

internal const val LINE_FEED = "\r\n"

internal fun fieldPart(block: FieldPart.Builder.() -> Unit): FieldPart = FieldPart.Builder().apply(block).build()

internal fun filePart(block: FilePart.Builder.() -> Unit): FilePart = FilePart.Builder().apply(block).build()
