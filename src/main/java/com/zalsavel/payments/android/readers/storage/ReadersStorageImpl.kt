/*
 * Maps CardReaderInfo values to rows of the readers table and back through DatabaseWrapper.
 * replace inserts a full row with removed set to 0, and the UNIQUE ON CONFLICT REPLACE clause on
 * the tag column turns that insert into an overwrite of any older row for the same tag. disable
 * keeps the row and only sets its removed flag, and query returns only rows whose flag is still 0.
 * The companion repeats the table creation done by the ReadersStorage companion.
 */
package com.zalsavel.payments.android.readers.storage

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.ReaderCapabilities
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderSoftwareInfo

internal class ReadersStorageImpl(private val db: DatabaseWrapper) : ReadersStorage {
    //region implementation
    override fun disable(tag: String): Boolean {
        // A soft delete: the row stays in the table and only query stops returning it. Returns
        // false when no row has this tag.
        return db.update(
            table = TABLE_NAME,
            values = ContentValues().apply {
                put(COLUMN_REMOVED, 1)
            },
            selection = SELECTION_BY_TAG,
            selectionArgs = arrayOf(tag)
        ) != 0
    }

    override fun replace(tag: String, info: CardReaderInfo) {
        // A plain insert is enough to replace a reader, because the table definition deletes the
        // existing row with the same tag on conflict.
        db.insert(
            table = TABLE_NAME,
            values = ContentValues().apply {
                put(COLUMN_TAG, tag)
                put(COLUMN_NAME, info.name)
                // Resetting the flag means that storing a reader again also re-enables a tag that
                // disable had hidden.
                put(COLUMN_REMOVED, 0)
                put(COLUMN_MODEL, info.model.serialize())
                put(COLUMN_COLOR, info.color.serialize())
                put(COLUMN_SERIAL, info.serial)
                put(COLUMN_APP_VERSION_CODE, info.software.softwareVersionCode)
                put(COLUMN_APP_VERSION_NAME, info.software.softwareVersionName)
                put(COLUMN_FW_VERSION, info.software.firmwareVersion)
                put(COLUMN_BLE_VERSION, info.software.bluetoothVersion)
                // Capabilities are stored as one Long value in a NUMERIC column.
                put(COLUMN_HARDWARE_CAPABILITIES, info.capabilities.encodeToLong())
            }
        )
    }

    override fun query(): List<Pair<String, CardReaderInfo>> {
        // The cursor is read by position, so each COLUMN_INDEX_ constant must match its place in
        // PROJECTION. The sequence ends at the first failed moveToNext, and a null cursor yields
        // an empty list. toList has to run inside use, because the cursor is closed when use
        // returns.
        return db.query(
            table = TABLE_NAME,
            columns = PROJECTION,
            selection = SELECTION_ENABLED
        ).use { cursor ->
            generateSequence { if (cursor != null && cursor.moveToNext()) cursor else null }
                .map {
                    // Reads the stored Long and passes it to ReaderCapabilities.decodeFromInt.
                    val hardwareCapabilities = ReaderCapabilities.decodeFromInt(it.getLong(COLUMN_INDEX_HARDWARE_CAPABILITIES))
                    val softwareInfo = ReaderSoftwareInfo(
                        softwareVersionCode = it.getLong(COLUMN_INDEX_APP_VERSION_CODE),
                        softwareVersionName = it.getString(COLUMN_INDEX_APP_VERSION_NAME),
                        firmwareVersion = it.getString(COLUMN_INDEX_FW_VERSION),
                        bluetoothVersion = it.getString(COLUMN_INDEX_BLE_VERSION)
                    )
                    // Each row becomes a pair of its tag and the rebuilt reader info.
                    it.getString(COLUMN_INDEX_TAG) to CardReaderInfo(
                        model = ReaderModel.deserialize(it.getInt(COLUMN_INDEX_MODEL)),
                        name = it.getString(COLUMN_INDEX_NAME),
                        color = ReaderColor.deserialize(it.getInt(COLUMN_INDEX_COLOR)),
                        serial = it.getString(COLUMN_INDEX_SERIAL),
                        capabilities = hardwareCapabilities,
                        software = softwareInfo
                    )
                }.toList()
        }
    }
    //endregion

    //region helper
    companion object : Storage.Helper {
        @JvmStatic
        override fun onCreate(db: SQLiteDatabase) {
            // Runs the same CREATE statement as the ReadersStorage companion.
            db.execSQL(CREATE_TABLE_QUERY)
        }

        @JvmStatic
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            /* No migrations yet! */
        }
    }
    //endregion
}
