/*
 * Defines string identifiers for card reader variants, each private to this file, so only code in
 * this same file can read them.
 */
package com.zalsavel.payments.android.readers.core

private const val READER_IDENTIFIER_DATECS_TOUCH_V1 = "com.zalsavel.reader.datecs.touch.1"

private const val READER_IDENTIFIER_DATECS_V1_NOT_CONTACTLESS = "com.zalsavel.reader.datecs.1.no_ctls"

private const val READER_IDENTIFIER_DATECS_V1 = "com.zalsavel.reader.datecs.1"

private const val READER_IDENTIFIER_DATECS_V2 = "com.zalsavel.reader.datecs.2"

private const val READER_IDENTIFIER_MIURA = "com.zalsavel.reader.miura.a.a"

private const val READER_IDENTIFIER_MIURA_CONTACTLESS = "com.zalsavel.reader.miura.a.b"
