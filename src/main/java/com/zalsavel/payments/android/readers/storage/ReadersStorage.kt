/*
 * Declares the store for card reader records, keyed by tag. Its companion creates
 * ReadersStorageImpl instances over a DatabaseWrapper and acts as the Storage.Helper that creates
 * the readers table.
 */
package com.zalsavel.payments.android.readers.storage

import android.database.sqlite.SQLiteDatabase
import com.zalsavel.payments.android.readers.core.CardReaderInfo

interface ReadersStorage {
    fun query(): List<Pair<String, CardReaderInfo>>
    fun replace(tag: String, info: CardReaderInfo)
    /**
     * Returns true when at least one row with this tag was marked removed.
     */
    fun disable(tag: String): Boolean

    companion object : Storage.Helper {
        fun create(db: DatabaseWrapper): ReadersStorage {
            return ReadersStorageImpl(db)
        }

        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(CREATE_TABLE_QUERY)
        }

        /**
         * Leaves the table unchanged for every version step.
         */
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            /* No migrations yet! */
        }
    }
}
