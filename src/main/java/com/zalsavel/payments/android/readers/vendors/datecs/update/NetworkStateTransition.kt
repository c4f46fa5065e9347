/*
 * Maps a Network.State onto the reader's update state. Unknown and Disconnected both become
 * HasNoInternetConnection, and Connected becomes HasInternetConnection. isAuthorized is copied
 * from the current state, so a network change never alters the login flag.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.update

import com.zalsavel.android.commons.network.Network
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdaterImpl.ReaderStateObserver.State

internal class NetworkStateTransition(private val networkState: Network.State) :
    Function1<
            DatecsSoftwareUpdaterImpl.ReaderStateObserver.State, DatecsSoftwareUpdaterImpl.ReaderStateObserver.State
    > {
    fun mapNetworkState(s: DatecsSoftwareUpdaterImpl.ReaderStateObserver.State): State {
        return when (networkState) {

            is Network.State.Unknown, is Network.State.Disconnected -> State.HasNoInternetConnection(
                s.isAuthorized
            )
            is Network.State.Connected -> State.HasInternetConnection(s.isAuthorized)
        }
    }

    // Called by networkState.update with the current state.
    override fun invoke(p1: State): State = mapNetworkState(p1)
}
