/*
 * Runs tasks on a scheduled pool of two daemon threads and posts each result or thrown error to
 * the main looper. A counter goes up when a task is scheduled and down only after its callback has
 * run on the main thread, so isIdle reports whether any work is still pending, running or waiting
 * for delivery.
 */
package com.zalsavel.android.auth.executor

import android.os.Handler
import android.os.Looper
import com.zalsavel.android.commons.thread.MonitoredThreads
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runs tasks on background threads and delivers their results and errors on the main thread.
 * Delays are in milliseconds.
 */
internal class ExecutorImpl(
    private val executor: ScheduledExecutorService = Executors.newScheduledThreadPool(2) {
        MonitoredThreads.thread("zalsavel-auth-executor", daemon = true, block = it::run)
    },
    private val handler: Handler = Handler(Looper.getMainLooper())
) : Executor {

    private val running = AtomicInteger()

    override fun isIdle(): Boolean = running.get() == 0

    override fun execute(task: () -> Unit, onComplete: () -> Unit, onError: (Throwable) -> Unit) =
        schedule(task, 0, onComplete, onError)

    override fun <T> execute(task: () -> T, onResult: (T) -> Unit, onError: (Throwable) -> Unit) =
        schedule(task, 0, onResult, onError)

    override fun schedule(task: () -> Unit, delay: Long, onComplete: () -> Unit, onError: (Throwable) -> Unit) =
        schedule<Unit>(task, delay, { onComplete() }, onError)

    override fun <T> schedule(task: () -> T, delay: Long, onResult: (T) -> Unit, onError: (Throwable) -> Unit) {
        running.incrementAndGet()
        // Catching Throwable sends errors as well as exceptions to onError instead of ending the
        // pool thread.
        executor.schedule(Runnable {
            try {
                val result = task()
                handler.post { finish { onResult(result) } }
            } catch (e: Throwable) {
                handler.post { finish { onError(e) } }
            }
        }, delay, TimeUnit.MILLISECONDS)
    }

    private fun finish(block: () -> Unit) {
        try {
            block()
        } finally {
            // In finally, so a callback that throws still lowers the counter before the error
            // leaves the main thread's handler.
            running.decrementAndGet()
        }
    }
}
