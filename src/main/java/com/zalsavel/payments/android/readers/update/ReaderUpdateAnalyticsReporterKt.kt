/*
 * Names the action, event-location and property-key strings used by update analytics. They are
 * private to this file, and the reporter spells the same literals inline, so a change here must be
 * repeated there.
 */
@file:JvmName("ReaderUpdateAnalyticsReporterKt")

package com.zalsavel.payments.android.readers.update

/**
 * Action names sent as the last event label.
 */
private const val ACTION_STARTED = "Started"

private const val ACTION_FINISHED = "Finished"

private const val ACTION_STARTED_REBOOT = "StartedReboot"

private const val ACTION_FAILED = "Failed"

/**
 * The fixed domain, subdomain and page that place every update event.
 */
private const val DOMAIN = "CardReader"

private const val SUBDOMAIN = "Update"

private const val PAGE = "Background"

/**
 * JSON property keys for the session id and the optional failure reason.
 */
private const val KEY_SESSION_ID = "updateSessionId"

private const val KEY_REASON = "reason"

/**
 * Property keys describing the reader and the SDK.
 */
private const val KEY_READER_SERIAL_NUMBER = "serialNumber"

private const val KEY_READER_IDENTIFIER = "readerType"

private const val KEY_READER_SOFTWARE_VERSION = "softwareVersion"

private const val KEY_READER_FIRMWARE_VERSION = "firmwareVersion"

private const val KEY_READER_BLUETOOTH_VERSION = "bluetoothVersion"

private const val KEY_SDK_VERSION = "sdkVersion"
