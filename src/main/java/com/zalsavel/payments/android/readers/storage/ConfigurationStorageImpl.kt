/*
 * Saves reader configurations as rows of the configuration table and reads them back through the
 * injected DatabaseWrapper. store flattens a ReaderConfiguration into ContentValues, serializing
 * the pin bypass and software update values and the command list. get queries rows matching tag,
 * user id and API level. It rebuilds a configuration from the first row only when that row's
 * stored user info hash equals the caller's. Columns are read back by the fixed COLUMN_INDEX_
 * positions of CONFIGURATION_PROJECTION.
 */
package com.zalsavel.payments.android.readers.storage

import android.content.ContentValues
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.readers.configuration.readerConfigurator
import com.zalsavel.payments.android.readers.core.configuration.PinByPassSupported
import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration
import com.zalsavel.payments.android.readers.core.configuration.ReaderSoftwareUpdate
import java.io.IOException

/**
 * Class provides functionality to store and retrieve reader configuration from database
 */
internal class ConfigurationStorageImpl(
    private val database: DatabaseWrapper
) : ConfigurationStorage {

    /**
     * Inserts one row on each call; nothing here first checks for an existing row with the same
     * tag, user and API level.
     */
    override fun store(
        tag: String,
        userId: String,
        userInoHash: String,
        apiLevel: Int,
        configuration: ReaderConfiguration
    ) {
        database.insert("configuration", ContentValues().apply {
            put("tag", tag)
            put("user_id", userId)
            put("planet_api_level", apiLevel)
            put("update_time", configuration.timestamp)
            put("software_version", configuration.softwareVersion)
            put("firmware_version", configuration.firmwareVersion)
            // Both values go in serialized and are read back in get with getInt followed by
            // deserialize.
            put("pin_by_pass", configuration.pinByPassSupport.serialize())
            put("software_update", configuration.softwareUpdate.serialize())
            // The command list is stored as a blob and handed back unchanged from getBlob to
            // ReaderConfiguration.create.
            put("commands", configuration.serializeCommands())
            put("user_info_hash", userInoHash)
        })
    }

    /**
     * Returns null when the query yields no cursor, no row matches, the stored hash differs, or
     * rebuilding throws IOException.
     */
    override fun get(tag: String, userId: String, userInfoHash: String, apiLevel: Int): ReaderConfiguration? {
        var result: ReaderConfiguration? = null
        database.query(
            "configuration",
            CONFIGURATION_PROJECTION,
            SELECTION_VALID_CONFIGURATION,
            arrayOf(tag, userId, apiLevel.toString())
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                // An IOException thrown while rebuilding the row is logged and leaves result null,
                // so a corrupt row behaves like a cache miss.
                try {
                    val storedUserInfoHash = cursor.getString(COLUMN_INDEX_USER_INFO_HASH)

                    // A row saved under another user info hash counts as stale: stored "a" against
                    // requested "b" logs a warning and returns null without deleting the row.
                    if (storedUserInfoHash != userInfoHash) {
                        Log.readerConfigurator.w("User info hash changed. $storedUserInfoHash != $userInfoHash")
                    } else {
                        result = ReaderConfiguration.create(
                            cursor.getLong(COLUMN_INDEX_UPDATE_TIME),
                            cursor.getString(COLUMN_INDEX_SOFTWARE_VERSION),
                            cursor.getString(COLUMN_INDEX_FIRMWARE_VERSION),
                            PinByPassSupported.deserialize(cursor.getInt(COLUMN_INDEX_PIN_BY_PASS)),
                            ReaderSoftwareUpdate.deserialize(cursor.getInt(COLUMN_INDEX_SOFTWARE_UPDATE)),
                            cursor.getBlob(COLUMN_INDEX_COMMANDS)
                        )
                    }
                } catch (e: IOException) {
                    Log.readerConfigurator.e("Can't restore previous configuration for $tag", e)
                }
            }
        }
        return result
    }
}
