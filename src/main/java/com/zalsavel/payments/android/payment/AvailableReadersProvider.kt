/*
 * Exposes observable reader availability as one of three states: not initialized, loading, or a
 * list of available readers.
 */
package com.zalsavel.payments.android.payment

interface AvailableReadersProvider {

    val state: com.zalsavel.android.commons.state.State<State>

    sealed class State {
        object NotInitialized : State()
        object Loading : State()
        class AvailableReaders(val readers: List<AvailableReader>) : State()
    }

}
