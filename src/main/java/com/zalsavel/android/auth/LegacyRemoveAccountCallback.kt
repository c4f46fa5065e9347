/*
 * Callback for the pre-API-22 removeAccount overload; it releases the waiting latch as soon as it
 * runs and ignores the Boolean result.
 */
package com.zalsavel.android.auth

import android.accounts.AccountManagerCallback
import android.accounts.AccountManagerFuture

import java.util.concurrent.CountDownLatch

@Suppress("DEPRECATION")
internal class LegacyRemoveAccountCallback(private val latch: CountDownLatch) :
    AccountManagerCallback<Boolean> {
    override fun run(future: AccountManagerFuture<Boolean>) {
        latch.countDown()
    }
}
