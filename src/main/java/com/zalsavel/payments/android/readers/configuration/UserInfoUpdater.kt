/*
 * Replaces the user info of an observer state with a fixed snapshot while keeping its connection
 * kind and session. It is usable wherever a state-to-state transform is expected.
 */
package com.zalsavel.payments.android.readers.configuration

import com.zalsavel.payments.android.readers.configuration.ReaderConfiguratorImpl.ReaderStateObserver
import com.zalsavel.payments.android.readers.configuration.ReaderConfiguratorImpl.ReaderStateObserver.State
import com.zalsavel.payments.android.readers.configuration.ReaderConfiguratorImpl.ReaderStateObserver.UserSnapshot

internal class UserInfoUpdater(
    private val userSnapshot: UserSnapshot
) : (ReaderStateObserver.State) -> ReaderStateObserver.State {

    override fun invoke(state: ReaderStateObserver.State) = withUserInfo(state)

    /**
     * A new state object is built each time, so the input state is left unchanged.
     */
    fun withUserInfo(
        state: ReaderStateObserver.State
    ) = when (state) {
        is State.HasInternetConnection -> State.HasInternetConnection(userSnapshot, state.session)
        is State.HasNoInternetConnection -> State.HasNoInternetConnection(userSnapshot, state.session)
    }
}
