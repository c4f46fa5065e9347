package com.zalsavel.payments.android.bluetooth

/**
 * [ScanEventType] describes types of events during device scan
 */
enum class ScanEventType {

    /**
     * Event which indicates that new Bluetooth device has been found
     */
    DeviceFound,

    /**
     * Event which indicates that one of Bluetooth devices which was
     * previously found became unavailable
     */
    DeviceLost

}
