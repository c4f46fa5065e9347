/*
 * Restarts whatever drawable the fragment holds when it runs, not the one that ended.
 */
package com.zalsavel.payments.android.ui.payment

internal class RestartAnimationRunnable(
    private val callback: ProgressAnimationCallback
) : Runnable {

    override fun run() {
        with(callback) {
            starter.fragment.progressAnimation?.start()
        }
    }
}
