/*
 * Contract for caching reader configurations in SQLite, keyed by tag, user and API level. Its
 * companion builds and migrates the configuration table and creates the implementation over a
 * DatabaseWrapper.
 */
package com.zalsavel.payments.android.readers.storage

import android.database.sqlite.SQLiteDatabase
import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration

internal interface ConfigurationStorage {
    /**
     * Storing under an existing tag replaces that row because the tag column is UNIQUE ON CONFLICT
     * REPLACE.
     */
    fun store(tag: String, userId: String, userInoHash: String, apiLevel: Int, configuration: ReaderConfiguration)
    /**
     * Returns null when no stored row matches.
     */
    fun get(tag: String, userId: String, userInfoHash: String, apiLevel: Int): ReaderConfiguration?

    companion object : Storage.Helper {
        override fun onCreate(db: SQLiteDatabase) {
            // Same schema as CREATE_CONFIGURATION_TABLE_QUERY. A column change has to be made in
            // both places and in the upgrade branch.
            db.execSQL("CREATE TABLE configuration (\n     tag TEXT NOT NULL UNIQUE ON CONFLICT REPLACE,\n     user_id TEXT NOT NULL,\n     user_info_hash TEXT NOT NULL,\n     planet_api_level NUMERIC NOT NULL,\n     update_time NUMERIC NOT NULL,\n     software_version TEXT NOT NULL,\n     firmware_version TEXT NOT NULL,\n     software_update NUMERIC NOT NULL,\n     pin_by_pass NUMERIC NOT NULL,\n     commands BLOB NOT NULL\n)\n")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            // Databases older than version 3 lose all cached configurations; from version 3 on,
            // upgrades leave the table untouched.
            if (oldVersion < 3) {
                db.execSQL("DROP TABLE configuration")
                db.execSQL("CREATE TABLE configuration (\n     tag TEXT NOT NULL UNIQUE ON CONFLICT REPLACE,\n     user_id TEXT NOT NULL,\n     user_info_hash TEXT NOT NULL,\n     planet_api_level NUMERIC NOT NULL,\n     update_time NUMERIC NOT NULL,\n     software_version TEXT NOT NULL,\n     firmware_version TEXT NOT NULL,\n     software_update NUMERIC NOT NULL,\n     pin_by_pass NUMERIC NOT NULL,\n     commands BLOB NOT NULL\n)\n")
            }
        }

        fun create(db: DatabaseWrapper): ConfigurationStorage = ConfigurationStorageImpl(db)
    }
}
