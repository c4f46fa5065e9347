/*
 * Marks the transport states that carry an open pinpad socket.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

internal interface HasPinpadSocket {
    val socket: PinpadSocket
}
