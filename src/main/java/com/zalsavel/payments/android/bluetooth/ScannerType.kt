package com.zalsavel.payments.android.bluetooth

/**
 * Type of Bluetooth devices to be scanned.
 */
public enum class ScannerType {

    /**
     * Bluetooth Classic.
     */
    Classic,

    /**
     * Bluetooth Low Energy.
     */
    LowEnergy

}
