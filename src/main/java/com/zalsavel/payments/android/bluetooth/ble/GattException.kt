/*
 * IOException carrying the GATT status code of a failed characteristic read or write.
 */
package com.zalsavel.payments.android.bluetooth.ble

import java.io.IOException

internal class GattException(val errorCode: Int, message: String) : IOException(message)
