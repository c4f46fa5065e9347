/*
 * Name and schema version of the readers database file.
 */
package com.zalsavel.payments.android.readers.storage

internal const val DB_VERSION: Int = 3
internal const val DB_NAME: String = "readers-data.db"
