/*
 * Stateless function object that wraps a received CroneCommand in the transport's Response action,
 * usable wherever a command-to-action mapper is expected.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand

internal object ResponseFactory : (CroneCommand) -> ReaderTouchV1TransportImpl.Action.Response {
    override fun invoke(command: CroneCommand): ReaderTouchV1TransportImpl.Action.Response =
            ReaderTouchV1TransportImpl.Action.Response(command)
}
