/*
 * Adapts a ResponseContainer into MiuraTransportImpl's Response action. Being a function type, it
 * fits wherever a mapping from ResponseContainer to that action is expected, and invoke delegates
 * to createResponse.
 */
package com.zalsavel.payments.android.readers.vendors.miura

import com.zalsavel.payments.android.readers.vendors.miura.command.ResponseContainer

internal class ResponseActionFactory : (ResponseContainer) -> MiuraTransportImpl.Action.Response {
    fun createResponse(response: ResponseContainer) = MiuraTransportImpl.Action.Response(response)

    override fun invoke(response: ResponseContainer): MiuraTransportImpl.Action.Response = createResponse(response)
}
