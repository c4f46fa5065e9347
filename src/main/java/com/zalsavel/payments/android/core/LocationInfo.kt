/*
 * Exposes the last known location, if any, and a state holder whose value is Enabled, Disabled or
 * Denied.
 */
package com.zalsavel.payments.android.core

interface LocationInfo {

    val lastKnown: LocationData?

    val state: com.zalsavel.android.commons.state.State<State>

    sealed class State {
        object Enabled : State()
        object Disabled : State()
        object Denied : State()
    }
}
