/*
 * Builds the vendor-specific Reader for a CardReaderInfo by switching on its model. Most models
 * wrap a Bluetooth peripheral looked up by the tag. The touch model is instead made by the touch
 * manager, so the Bluetooth and tag arguments go unused for it.
 */
package com.zalsavel.payments.android.readers

import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReaderV1
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReaderV2
import com.zalsavel.payments.android.readers.vendors.datecs.touchv1.DatecsReaderTouchV1Manager
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader

fun Reader.Companion.create(
    touchManager: DatecsReaderTouchV1Manager,
    bluetooth: Bluetooth,
    tag: String,
    info: CardReaderInfo
): Reader =
    when (info.model) {
        // Both Miura models map to the same reader class.
        ReaderModel.Miura,
        ReaderModel.MiuraContactless,
        -> MiuraReader(bluetooth.peripheral(tag, 1), info.name)
        ReaderModel.DatecsTouchV1 -> touchManager.createReader()
        ReaderModel.DatecsV1 -> DatecsReaderV1(
            peripheral = bluetooth.peripheral(tag, 1),
            name = info.name
        )
        // This is the only branch that passes 2 to peripheral and the only one that takes the
        // color from info.
        ReaderModel.DatecsV2 -> DatecsReaderV2(
            peripheral = bluetooth.peripheral(tag, 2),
            name = info.name,
            color = info.color
        )
    }
