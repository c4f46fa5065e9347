/*
 * Callback for the Bundle-based removeAccount overload; it releases the waiting latch without
 * reading the Bundle result.
 */
package com.zalsavel.android.auth

import android.accounts.AccountManagerCallback
import android.accounts.AccountManagerFuture
import android.os.Bundle

import java.util.concurrent.CountDownLatch

internal class RemoveAccountCallback(private val latch: CountDownLatch) :
    AccountManagerCallback<Bundle> {
    override fun run(future: AccountManagerFuture<Bundle>) {
        latch.countDown()
    }
}
