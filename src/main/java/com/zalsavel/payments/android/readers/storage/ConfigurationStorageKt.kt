/*
 * Table, column and query constants for the configuration cache. The internal index constants give
 * each column's position in CONFIGURATION_PROJECTION, so cursor reads by index rely on that array
 * keeping its order.
 */
@file:JvmName("ConfigurationStorageKt")

package com.zalsavel.payments.android.readers.storage

private const val CONFIGURATION_TABLE_NAME = "configuration"

private const val COLUMN_CONFIGURATION_TAG = "tag"

private const val COLUMN_USER_ID = "user_id"

private const val COLUMN_USER_INFO_HASH = "user_info_hash"

private const val COLUMN_PLANET_API_LEVEL = "planet_api_level"

private const val COLUMN_UPDATE_TIME = "update_time"

/**
 * Each index equals the column's position in CONFIGURATION_PROJECTION. For example, update_time is
 * first, so it is 0. Reordering the array means renumbering these.
 */
internal const val COLUMN_INDEX_UPDATE_TIME = 0

private const val COLUMN_SOFTWARE_UPDATE = "software_update"

internal const val COLUMN_INDEX_SOFTWARE_UPDATE = 1

private const val COLUMN_PIN_BY_PASS = "pin_by_pass"

internal const val COLUMN_INDEX_PIN_BY_PASS = 2

private const val COLUMN_COMMANDS = "commands"

internal const val COLUMN_INDEX_COMMANDS = 3

private const val COLUMN_SOFTWARE_VERSION = "software_version"

internal const val COLUMN_INDEX_SOFTWARE_VERSION = 4

private const val COLUMN_FIRMWARE_VERSION = "firmware_version"

internal const val COLUMN_INDEX_FIRMWARE_VERSION = 5

/**
 * user_info_hash is read back through the projection but is not part of the selection.
 */
internal const val COLUMN_INDEX_USER_INFO_HASH = 6

/**
 * Lists only the columns read back. tag, user_id and planet_api_level are supplied by the caller,
 * so they are not fetched.
 */
internal val CONFIGURATION_PROJECTION = arrayOf(
    COLUMN_UPDATE_TIME,
    COLUMN_SOFTWARE_UPDATE,
    COLUMN_PIN_BY_PASS,
    COLUMN_COMMANDS,
    COLUMN_SOFTWARE_VERSION,
    COLUMN_FIRMWARE_VERSION,
    COLUMN_USER_INFO_HASH
)

// Storing a configuration with an existing tag replaces the old row
private const val CREATE_CONFIGURATION_TABLE_QUERY = "CREATE TABLE $CONFIGURATION_TABLE_NAME (\n" +
    "     $COLUMN_CONFIGURATION_TAG TEXT NOT NULL UNIQUE ON CONFLICT REPLACE,\n" +
    "     $COLUMN_USER_ID TEXT NOT NULL,\n" +
    "     $COLUMN_USER_INFO_HASH TEXT NOT NULL,\n" +
    "     $COLUMN_PLANET_API_LEVEL NUMERIC NOT NULL,\n" +
    "     $COLUMN_UPDATE_TIME NUMERIC NOT NULL,\n" +
    "     $COLUMN_SOFTWARE_VERSION TEXT NOT NULL,\n" +
    "     $COLUMN_FIRMWARE_VERSION TEXT NOT NULL,\n" +
    "     $COLUMN_SOFTWARE_UPDATE NUMERIC NOT NULL,\n" +
    "     $COLUMN_PIN_BY_PASS NUMERIC NOT NULL,\n" +
    "     $COLUMN_COMMANDS BLOB NOT NULL\n" +
    ")\n"

/**
 * Three placeholders, bound in order to tag, user id and API level.
 */
internal const val SELECTION_VALID_CONFIGURATION = "$COLUMN_CONFIGURATION_TAG=? AND $COLUMN_USER_ID=? AND $COLUMN_PLANET_API_LEVEL=?"
