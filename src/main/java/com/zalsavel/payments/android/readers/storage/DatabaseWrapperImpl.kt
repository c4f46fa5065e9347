/*
 * Implements the storage interface by calling the database supplier once per operation and
 * forwarding to the matching SQLiteDatabase method.
 */
package com.zalsavel.payments.android.readers.storage

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/**
 * Invoked on every call, so whether one SQLiteDatabase is reused or reopened is up to this lambda.
 */
internal class DatabaseWrapperImpl(private val database: () -> SQLiteDatabase) : DatabaseWrapper {

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    override fun insert(table: String, values: ContentValues): Long =
        database().insert(table, null, values)

    override fun update(table: String, values: ContentValues, selection: String?, selectionArgs: Array<String>?): Int =
        database().update(table, values, selection, selectionArgs)

    /**
     * No grouping, having or ordering, so rows come back in no set order.
     */
    override fun query(table: String, columns: Array<String>, selection: String?, selectionArgs: Array<String>?): Cursor? =
        database().query(table, columns, selection, selectionArgs, null, null, null)
}
