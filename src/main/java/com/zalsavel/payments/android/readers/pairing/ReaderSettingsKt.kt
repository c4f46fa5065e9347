/*
 * Adds a lazily created "ReaderSettings" logger to `Log`'s companion.
 */
@file:JvmName("ReaderSettingsKt")

package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.android.commons.util.Log

val Log.Companion.readerSettings: Log by lazy { Log["ReaderSettings"] };
