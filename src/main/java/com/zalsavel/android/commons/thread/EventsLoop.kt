/*
 * Wraps Android Handlers as loops that each run blocks on one thread. The main loop uses the main
 * Looper, and every other loop starts its own monitored HandlerThread. Named loops are cached in a
 * shared map, so every caller asking for the same name gets the same thread.
 */
package com.zalsavel.android.commons.thread

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.util.concurrent.TimeUnit

/**
 * A single thread that runs posted blocks one at a time, in order. Scheduled blocks carry a tag,
 * and [cancel] drops every block still pending under that tag.
 */
interface EventsLoop {

    fun post(block: () -> Unit)

    fun schedule(tag: String, delay: Long, unit: TimeUnit, block: () -> Unit)

    fun cancel(tag: String)

    companion object {
        // Guarded by synchronized in from(); nothing removes a loop once it is added.
        private val named = mutableMapOf<String, EventsLoop>()

        /** The application's main thread. */
        val main: EventsLoop by lazy { HandlerEventsLoop(Handler(Looper.getMainLooper())) }

        /** Shared loop for work that must stay off the main thread. */
        val background: EventsLoop by lazy { create("background") }

        /** A new loop on a thread of its own. */
        fun create(name: String): EventsLoop =
            HandlerEventsLoop(Handler(MonitoredThreads.handlerThread(name).apply { start() }.looper))

        /** The loop of this name, created on first use. */
        fun from(name: String): EventsLoop = synchronized(named) { named.getOrPut(name) { create(name) } }
    }
}

/**
 * Runs every block through one Handler, so the order of blocks and their thread are those of the
 * Handler's Looper.
 */
internal class HandlerEventsLoop(private val handler: Handler) : EventsLoop {

    override fun post(block: () -> Unit) {
        handler.post(block)
    }

    override fun schedule(tag: String, delay: Long, unit: TimeUnit, block: () -> Unit) {
        // Passes the tag as the message token so that cancel can find the block later; the run
        // time is on the uptime clock, so time the device spends in deep sleep does not count
        // toward the delay.
        handler.postAtTime(block, tag, SystemClock.uptimeMillis() + unit.toMillis(delay))
    }

    override fun cancel(tag: String) {
        // Blocks added through post carry no token, so they are never removed here.
        handler.removeCallbacksAndMessages(tag)
    }
}
