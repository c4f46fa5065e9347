/*
 * Wraps one read of the given socket as a no-argument function that returns the command or null.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand

internal class SocketReadAction(val socket: PinpadSocket) : () -> CroneCommand? {
    override fun invoke() = socket.read()
}
