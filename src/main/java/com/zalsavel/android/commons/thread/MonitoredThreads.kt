/*
 * Builds threads and HandlerThreads that log whatever exception kills them and then pass it on to
 * the default handler.
 */
package com.zalsavel.android.commons.thread

import android.os.HandlerThread
import com.zalsavel.android.commons.util.Log

/**
 * Creates the SDK's own threads: each one is named, and an exception that ends one is logged
 * before it reaches the default handler.
 */
object MonitoredThreads {

    fun thread(name: String, daemon: Boolean = false, start: Boolean = false, block: () -> Unit): Thread =
        monitor(Thread(block, name).apply { isDaemon = daemon }).also { if (start) it.start() }

    fun handlerThread(name: String): HandlerThread = monitor(HandlerThread(name))

    private fun <T : Thread> monitor(thread: T): T = thread.apply {
        // Read once, when the thread is built, so a default handler installed later is not called
        // for this thread.
        val fallback = Thread.getDefaultUncaughtExceptionHandler()
        setUncaughtExceptionHandler { t, e ->
            Log.e("Thread ${t.name} died", e)
            // With no default handler, the exception is only logged.
            fallback?.uncaughtException(t, e)
        }
    }
}
