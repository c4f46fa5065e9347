/*
 * Declares a shared logger and two named event loops as companion extensions, each created lazily
 * on first access and then reused, so manager work and transport work run on separate loops.
 */
@file:JvmName("ReadersManagerKt")

package com.zalsavel.payments.android.readers.manager

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log

@PublishedApi
internal val Log.Companion.readersManager: Log by lazy { Log.get("ReadersManager") }

@PublishedApi
internal val EventsLoop.Companion.readers: EventsLoop by lazy { EventsLoop.create("readers-manager") }

@PublishedApi
internal val EventsLoop.Companion.transport: EventsLoop by lazy { EventsLoop.create("readers-transport") }
