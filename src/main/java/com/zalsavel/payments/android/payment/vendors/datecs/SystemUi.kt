/*
 * Declares the two UI operations a locker calls: lock and unlock.
 */
package com.zalsavel.payments.android.payment.vendors.datecs

internal interface SystemUi {
    fun lockUi()
    fun unlockUi()
}
