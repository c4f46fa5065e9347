/*
 * Wraps a CroneCommand in a ReaderV1TransportImpl.Action.Response; it can be passed as a plain
 * function value, since invoke delegates to toResponse.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand

internal object CommandToResponse : (CroneCommand) -> ReaderV1TransportImpl.Action.Response {

    override operator fun invoke(command: CroneCommand) = toResponse(command)

    fun toResponse(command: CroneCommand): ReaderV1TransportImpl.Action.Response {
        return ReaderV1TransportImpl.Action.Response(command)
    }
}
