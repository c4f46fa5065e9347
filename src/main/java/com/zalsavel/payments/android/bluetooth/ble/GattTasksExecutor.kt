/*
 * Contract for scheduling GATT tasks, running delayed tasks, advancing to the next task and
 * shutting down.
 */
package com.zalsavel.payments.android.bluetooth.ble

internal interface GattTasksExecutor {
    fun schedule(task: () -> Boolean)
    fun executeDelayed(delay: Long, task: () -> Unit)
    fun tryRunNext()
    fun shutdown()
}
