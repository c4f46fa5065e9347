/*
 * A Service that can also be told of link state changes, passed as a plain Int.
 */
package com.zalsavel.payments.android.bluetooth.classic

import com.zalsavel.payments.android.bluetooth.Service

internal interface ClassicService : Service {

    fun onLinkStateChanged(state: Int)
}
