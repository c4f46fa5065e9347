/*
 * The storages' only route to SQLite: each call mirrors one SQLiteDatabase operation and returns
 * its raw result.
 */
package com.zalsavel.payments.android.readers.storage

import android.content.ContentValues
import android.database.Cursor

/**
 * The storages' access to the readers database: the SQLite calls they make, with the database
 * opened only when one of them runs.
 */
interface DatabaseWrapper {
    fun insert(table: String, values: ContentValues): Long
    fun update(table: String, values: ContentValues, selection: String?, selectionArgs: Array<String>?): Int
    /**
     * The returned Cursor belongs to the caller, who must close it; selectionArgs may be left out
     * when the selection has no placeholders.
     */
    fun query(table: String, columns: Array<String>, selection: String?, selectionArgs: Array<String>? = null): Cursor?
}
