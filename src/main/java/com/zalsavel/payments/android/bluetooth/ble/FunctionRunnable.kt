/*
 * Adapts a no-argument Kotlin lambda to Runnable by invoking it from run.
 */
package com.zalsavel.payments.android.bluetooth.ble

internal class FunctionRunnable(private val action: () -> Unit) : Runnable {
    override fun run() = action()
}
