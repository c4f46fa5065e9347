/*
 * Adds a lazily created, shared logger for this reader to Log's companion.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.android.commons.util.Log

val Log.Companion.datecsReaderTouchV1: Log by lazy { Log.get("DatecsReaderTouchV1") }
