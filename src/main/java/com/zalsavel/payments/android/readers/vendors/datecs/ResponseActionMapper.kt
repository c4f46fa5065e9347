/*
 * Wraps each ResponseContainer in a transport Response action, as a singleton function object that
 * fits wherever a mapper lambda is expected.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.payments.android.readers.vendors.datecs.crone.ResponseContainer

/**
 * Maps a [ResponseContainer] to a [ReaderV2TransportImpl.Action.Response].
 *
 * @see ReaderV2TransportImpl
 */
internal object ResponseActionMapper : (ResponseContainer) -> ReaderV2TransportImpl.Action.Response {
    override fun invoke(container: ResponseContainer) =
        ReaderV2TransportImpl.Action.Response(container)
}
