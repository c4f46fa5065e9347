/*
 * Schema constants for the readers table: column names, the CREATE statement, the selection
 * clauses, the projection used by query, and the positional indices into that projection.
 */
package com.zalsavel.payments.android.readers.storage

internal const val TABLE_NAME = "readers"
internal const val COLUMN_TAG = "tag"
internal const val COLUMN_NAME = "name"
internal const val COLUMN_REMOVED = "removed"
internal const val COLUMN_MODEL = "model"
internal const val COLUMN_COLOR = "color"
internal const val COLUMN_SERIAL = "serial"
internal const val COLUMN_APP_VERSION_CODE = "pa_version_code"
internal const val COLUMN_APP_VERSION_NAME = "pa_version_name"
internal const val COLUMN_FW_VERSION = "fw_version"
internal const val COLUMN_BLE_VERSION = "ble_version"
internal const val COLUMN_HARDWARE_CAPABILITIES = "hw_capabilities"

/**
 * These are positions in PROJECTION, not in the table; the table puts removed second, but
 * PROJECTION leaves it out. Reordering PROJECTION requires changing these values to match.
 */
internal const val COLUMN_INDEX_TAG = 0
internal const val COLUMN_INDEX_NAME = 1
internal const val COLUMN_INDEX_MODEL = 2
internal const val COLUMN_INDEX_COLOR = 3
internal const val COLUMN_INDEX_SERIAL = 4
internal const val COLUMN_INDEX_APP_VERSION_CODE = 5
internal const val COLUMN_INDEX_APP_VERSION_NAME = 6
internal const val COLUMN_INDEX_FW_VERSION = 7
internal const val COLUMN_INDEX_BLE_VERSION = 8
internal const val COLUMN_INDEX_HARDWARE_CAPABILITIES = 9

/**
 * Takes the tag as its only selection argument.
 */
internal const val SELECTION_BY_TAG = "$COLUMN_TAG = ?"
/**
 * Selects readers that have not been disabled.
 */
internal const val SELECTION_ENABLED = "$COLUMN_REMOVED = 0"

/**
 * The tag is unique, and on a conflict the old row is replaced. removed defaults to 0, and
 * ble_version is the only column that may be null.
 */
internal const val CREATE_TABLE_QUERY = "CREATE TABLE $TABLE_NAME (\n" +
        "     $COLUMN_TAG TEXT UNIQUE ON CONFLICT REPLACE NOT NULL,\n" +
        "     $COLUMN_REMOVED NUMERIC NOT NULL DEFAULT(0),\n" +
        "     $COLUMN_NAME TEXT NOT NULL,\n" +
        "     $COLUMN_MODEL NUMERIC NOT NULL,\n" +
        "     $COLUMN_COLOR NUMERIC NOT NULL,\n" +
        "     $COLUMN_SERIAL TEXT NOT NULL,\n" +
        "     $COLUMN_APP_VERSION_CODE NUMERIC NOT NULL,\n" +
        "     $COLUMN_APP_VERSION_NAME TEXT NOT NULL,\n" +
        "     $COLUMN_FW_VERSION TEXT NOT NULL,\n" +
        "     $COLUMN_BLE_VERSION TEXT,\n" +
        "     $COLUMN_HARDWARE_CAPABILITIES NUMERIC NOT NULL\n" +
        ")\n"

/**
 * Ten columns without removed, read at indices 0 through 9.
 */
internal val PROJECTION = arrayOf(
    COLUMN_TAG,
    COLUMN_NAME,
    COLUMN_MODEL,
    COLUMN_COLOR,
    COLUMN_SERIAL,
    COLUMN_APP_VERSION_CODE,
    COLUMN_APP_VERSION_NAME,
    COLUMN_FW_VERSION,
    COLUMN_BLE_VERSION,
    COLUMN_HARDWARE_CAPABILITIES
)
