/*
 * Keeps the current connection variant and replaces only the authorization flag. For example,
 * HasNoInternetConnection(false) with authorized true becomes HasNoInternetConnection(true).
 */
package com.zalsavel.payments.android.readers.vendors.datecs.update

import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdaterImpl.ReaderStateObserver.State

internal class AuthStateTransition(private val authorized: Boolean) :
    Function1<
            DatecsSoftwareUpdaterImpl.ReaderStateObserver.State, DatecsSoftwareUpdaterImpl.ReaderStateObserver.State
    > {
    fun applyAuthState(s: DatecsSoftwareUpdaterImpl.ReaderStateObserver.State): State =
        when (s) {

            is State.HasNoInternetConnection -> State.HasNoInternetConnection(
                authorized
            )
            is State.HasInternetConnection -> State.HasInternetConnection(authorized)
        }

    // Lets an instance be passed to MutableState.update as a state-to-state function.
    override fun invoke(p1: State): State = applyAuthState(p1)
}
