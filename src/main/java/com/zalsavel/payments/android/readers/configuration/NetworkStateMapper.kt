/*
 * Rebuilds an observer state so that its connection kind matches the network state captured at
 * construction, keeping the user info and session.
 */
package com.zalsavel.payments.android.readers.configuration

import com.zalsavel.android.commons.network.Network
import com.zalsavel.payments.android.readers.configuration.ReaderConfiguratorImpl.ReaderStateObserver
import com.zalsavel.payments.android.readers.configuration.ReaderConfiguratorImpl.ReaderStateObserver.State

internal class NetworkStateMapper(
    private val networkState: Network.State
) : (ReaderStateObserver.State) -> ReaderStateObserver.State {

    override fun invoke(state: ReaderStateObserver.State) = mapNetworkState(state)

    /**
     * Unknown counts as having no connection, so only Connected yields HasInternetConnection. The
     * connection kind of the input state is ignored.
     */
    fun mapNetworkState(
        state: ReaderStateObserver.State
    ) = when (networkState) {
        is Network.State.Unknown, is Network.State.Disconnected ->
            State.HasNoInternetConnection(state.userInfo, state.session)
        is Network.State.Connected ->
            State.HasInternetConnection(state.userInfo, state.session)
    }
}
