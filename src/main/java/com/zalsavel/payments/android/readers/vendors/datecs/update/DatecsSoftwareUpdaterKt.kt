/*
 * Holds the updater's delay and reboot timings, task-name prefixes and update path, and adds a
 * lazily created "ReaderUpdater" logger to Log's companion.
 */
@file:JvmName("DatecsSoftwareUpdaterKt")

package com.zalsavel.payments.android.readers.vendors.datecs.update

import com.zalsavel.android.commons.util.Log

private const val DELAY_TIMEOUT_MS = 750L

private const val DELAY_TIMEOUT_TASK = "batch-delay-task-"

private const val REBOOT_TIMEOUT_SEC = 120L

private const val REBOOT_TIMEOUT_TASK = "reboot-task-"

private const val URL_DATECS_PAYMENT_UPDATE = "datecs/readersoftware/update"

val Log.Companion.readerUpdater: Log by lazy { Log.get("ReaderUpdater") }
