/*
 * Adds a lazily created logger tagged Bluetooth to Log's companion.
 */
@file:JvmName("BluetoothKt")

package com.zalsavel.payments.android.bluetooth

import com.zalsavel.android.commons.util.Log

val Log.Companion.bluetooth: Log by lazy { Log.get("Bluetooth") }
