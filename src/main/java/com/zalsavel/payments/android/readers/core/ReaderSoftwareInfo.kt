package com.zalsavel.payments.android.readers.core

/**
 * Class which holds versions of card reader software components.
 */
data class ReaderSoftwareInfo(
    val softwareVersionCode: Long,
    val softwareVersionName: String,
    val firmwareVersion: String,
    val bluetoothVersion: String? = null
)
