/*
 * Exposes connectivity as an observable State, along with the service URL manager and clients per
 * scope. create builds NetworkImplV21 from the system ConnectivityManager.
 */
package com.zalsavel.android.commons.network

import android.content.Context
import android.net.ConnectivityManager
import com.zalsavel.android.commons.util.PlatformVersion

/**
 * Connectivity as a state, and the clients of the card-payment (planet) and API (sun) backends.
 */
interface Network {

    /**
     * Fully qualified because the nested State class below shadows the commons State name.
     */
    val state: com.zalsavel.android.commons.state.State<State>
    val services: ServiceUrlsManager

    /**
     * planet defaults to the card-payment scope, while sun always needs one.
     */
    fun planet(scope: Scope = Scope.CardPayment): NetworkClient

    fun sun(scope: Scope): NetworkClient

    sealed class State {
        object Unknown : State()
        object Disconnected : State()
        /**
         * network defaults to empty, so Connected(type) on its own carries no networks.
         */
        data class Connected(val type: Type, val network: Set<ActiveNetworkInfo> = emptySet()) : State()
    }

    enum class Type { Unknown, Limited, Unlimited }

    companion object {
        fun create(
            context: Context,
            clientFactory: (ServiceUrl, List<Pair<String, String>>, Scope) -> NetworkClient,
            services: ServiceUrlsManager,
            version: PlatformVersion
        ): Network = NetworkImplV21(
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager,
            version,
            clientFactory,
            services
        )
    }
}
