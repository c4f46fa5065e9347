/*
 * IOException thrown when a classic device is used before it is bonded.
 */
package com.zalsavel.payments.android.bluetooth.classic

import java.io.IOException

internal class DeviceIsNotBondedException() : IOException("Bluetooth device is not bonded. Only low energy devices can work without bonding")
