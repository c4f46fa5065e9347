/*
 * Named logger for picker state transitions, created on first use.
 */
@file:JvmName("ReaderModelPickerKt")

package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.android.commons.util.Log

internal val Log.Companion.readerModelPicker by lazy { Log.get("ReaderModelPicker") }
