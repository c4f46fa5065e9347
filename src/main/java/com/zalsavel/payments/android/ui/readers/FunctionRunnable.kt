/*
 * Adapts a Kotlin lambda into a Runnable that calls it when run.
 */
package com.zalsavel.payments.android.ui.readers

private class FunctionRunnable(private val action: () -> Unit) : Runnable {
    override fun run() = action()
}
