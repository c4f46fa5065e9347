/*
 * Holds the transport's lazily created log child and private timeouts: 30 seconds to connect and 3
 * seconds per command.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.android.commons.util.Log

/**
 * The child log is created on first access and reused afterwards.
 */
private val datecsReaderTouchV1TransportDelegate = lazy { Log.datecsReaderTouchV1.get("Transport") }

internal val Log.Companion.datecsReaderTouchV1Transport: Log by datecsReaderTouchV1TransportDelegate

private const val TAG_TOUCH_READER_V1_TRANSPORT_CONNECTION_TIMEOUT = "TouchReaderV1TransportConnectionTimeout"
private const val CONNECT_TIMEOUT_SEC = 30L
private const val COMMAND_TIMEOUT_SEC = 3L
