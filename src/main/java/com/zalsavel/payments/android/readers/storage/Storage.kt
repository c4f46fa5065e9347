/*
 * Entry point to the module's persistence, exposing the reader, configuration, update and
 * encryption key stores. create returns a ReadersDatabaseHelper built from the context and an
 * optional password.
 */
package com.zalsavel.payments.android.readers.storage

import android.content.Context
import android.database.sqlite.SQLiteDatabase

internal interface Storage {
    val readers: ReadersStorage
    val configuration: ConfigurationStorage
    val update: UpdateStorage
    val encryptionKeys: EncryptionKeysStorage

    /**
     * Table-level callbacks for creating a schema and moving it between versions on a
     * SQLiteDatabase.
     */
    interface Helper {
        fun onCreate(db: SQLiteDatabase)
        fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int)
    }

    companion object {
        fun create(context: Context, password: String?): Storage {
            return ReadersDatabaseHelper(context, password)
        }
    }
}
