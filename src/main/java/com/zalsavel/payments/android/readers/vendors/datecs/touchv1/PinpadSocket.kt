/*
 * Combines chunk writing, plain Crone command reading and closing into the one socket type that
 * transport states hold.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CronePlainCommandReader
import java.io.Closeable

internal interface PinpadSocket : CharacteristicValueWriter, CronePlainCommandReader, Closeable
