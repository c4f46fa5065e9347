/*
 * Maps each reader model to its configuration endpoint and to whether configuration may be
 * skipped. It also decides whether a stored ReaderConfiguration is still usable for the reader's
 * current software and firmware.
 */
package com.zalsavel.payments.android.readers.configuration

import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderSoftwareInfo
import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration
import java.util.concurrent.TimeUnit

private const val URL_DATECS_CONFIG = "datecs/config"
private const val URL_MIURA_CONFIG = "miura/config"

private val CONFIGURATION_CACHE_LIFETIME = TimeUnit.DAYS.toMillis(1L)

internal fun ReaderModel.configurationUrl() = when (this) {
    ReaderModel.DatecsV1,
    ReaderModel.DatecsV2,
    ReaderModel.DatecsTouchV1 -> URL_DATECS_CONFIG
    ReaderModel.Miura,
    ReaderModel.MiuraContactless -> URL_MIURA_CONFIG
}

internal val ReaderModel.canSkipConfiguration: Boolean
    get() =
        when (this) {
            ReaderModel.DatecsV1,
            ReaderModel.DatecsV2,
            ReaderModel.DatecsTouchV1 -> true
            ReaderModel.Miura,
            ReaderModel.MiuraContactless -> false // always ask backend for config
        }

/**
 * True only if the entry is not from the future, is under one day old and matches both version
 * strings. With timestamp 0, currentTime 86,399,999 passes and 86,400,000 fails, and a clock
 * earlier than timestamp also fails.
 */
internal fun ReaderConfiguration.isUpToDate(currentTime: Long, info: ReaderSoftwareInfo): Boolean =
    currentTime >= timestamp &&
    currentTime - timestamp < CONFIGURATION_CACHE_LIFETIME &&
    info.softwareVersionName == softwareVersion &&
    info.firmwareVersion == firmwareVersion

val Log.Companion.readerConfigurator: Log by lazy { Log.get("ReaderConfigurator") }
