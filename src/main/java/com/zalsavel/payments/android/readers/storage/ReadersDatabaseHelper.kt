/*
 * Opens the readers SQLite database and exposes its storages, each created lazily on first access.
 * Table creation and upgrades are delegated to ReadersStorage and then ConfigurationStorage. The
 * readers and configuration storages reach the database through wrappers that call
 * getWritableDatabase on demand. The update and encryption key storages are built from the
 * context.
 */
package com.zalsavel.payments.android.readers.storage

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Raising DB_VERSION routes existing databases through onUpgrade.
 */
internal class ReadersDatabaseHelper(
    private val context: Context,
    private val password: String?
) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION), Storage {

    private val updateStorageLazy = lazy { UpdateStorage.create(context) }
    private val readersStorageLazy = lazy { ReadersStorage.create(getWrapper()) }
    private val configurationStorageLazy = lazy { ConfigurationStorage.create(getWrapper()) }
    /**
     * The password goes only to the encryption key storage, not to the SQLite open helper.
     */
    private val encryptionKeysStorageLazy = lazy { EncryptionKeysStorage.create(context, password) }

    override fun onCreate(db: SQLiteDatabase) {
        ReadersStorage.onCreate(db)
        ConfigurationStorage.onCreate(db)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        ReadersStorage.onUpgrade(db, oldVersion, newVersion)
        ConfigurationStorage.onUpgrade(db, oldVersion, newVersion)
    }

    override val configuration: ConfigurationStorage get() = configurationStorageLazy.value

    override val encryptionKeys: EncryptionKeysStorage get() = encryptionKeysStorageLazy.value

    override val readers: ReadersStorage get() = readersStorageLazy.value

    override val update: UpdateStorage get() = updateStorageLazy.value

    private fun getWrapper() = DatabaseWrapperImpl(::getWritableDatabase)

}
