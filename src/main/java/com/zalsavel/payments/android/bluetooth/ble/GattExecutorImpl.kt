/*
 * Runs GATT tasks in order on a Handler's thread: scheduled tasks wait in a deque and each one
 * starts from a posted runNext call. A task returning true lets the next one start; false marks
 * the executor busy until the operation's callback calls tryRunNext on the handler thread.
 * shutdown drops the handler and quits its looper, after which nothing more is posted.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.os.Handler
import java.util.ArrayDeque
import java.util.Queue

internal class GattExecutorImpl(@Volatile private var handler: Handler?) : GattTasksExecutor {

    private var isBusy = false
    private val tasks: Queue<() -> Boolean> = ArrayDeque()

    override fun executeDelayed(delay: Long, task: () -> Unit) {
        handler?.postDelayed({ task() }, delay)
    }

    override fun shutdown() {
        val h = handler

        handler = null
        h?.looper?.quit()
    }

    override fun schedule(task: () -> Boolean) {
        val isFirst = synchronized(tasks) {
            tasks.add(task)
            // Only the add that makes the queue non-empty posts runNext; later tasks are picked up
            // by the chain of runNext calls.
            tasks.size == 1
        }

        if (isFirst) {
            handler?.post { runNext() }
        }
    }

    override fun tryRunNext() {
        handler?.let {
            // isBusy is only touched on the handler thread, so a call from any other thread throws
            // AssertionError.
            if (Thread.currentThread() === it.looper.thread) {
                isBusy = false
                runNext()
            } else {
                throw AssertionError()
            }
        }
    }

    private fun runNext() {
        if (isBusy) {
            return
        }

        synchronized(tasks) {
            tasks.poll()
        }?.let {
            // On true the next task is posted rather than run inline; on false the executor stays
            // busy until tryRunNext.
            if (it()) {
                handler?.post { runNext() }
            } else {
                isBusy = true
            }
        }
    }
}
