/*
 * Tracks connectivity as a Network.State held in a MutableState, and builds NetworkClient
 * instances through the injected factory. The init block first sets the state from the currently
 * active network. It then registers a callback for networks with internet capability. Each
 * callback event rewrites the state as a set of ActiveNetworkInfo entries, keyed by the platform
 * network's hash code. After each change the overall type of the set is worked out again, with
 * Unlimited winning over Limited and Unknown.
 */
package com.zalsavel.android.commons.network

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.util.AndroidVersion
import com.zalsavel.android.commons.util.PlatformVersion

internal class NetworkImplV21(
    manager: ConnectivityManager,
    version: PlatformVersion,
    private val clientFactory: (ServiceUrl, List<Pair<String, String>>, Scope) -> NetworkClient,
    override val services: ServiceUrlsManager,
    private val _state: MutableState<Network.State>
) : Network {

    /**
     * This is the same object as _state, handed to consumers only through the State type.
     */
    override val state: State<Network.State> = _state

    /**
     * Declared above init so that it is already initialized when init registers it, because Kotlin
     * runs property initializers and init blocks in declaration order.
     */
    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(network: android.net.Network, c: NetworkCapabilities) {
            _state.update {
                val info = ActiveNetworkInfo(network.hashCode(), c.toNetworkType())

                when {
                    // Capability updates are ignored until a Connected state exists, and also for
                    // networks that are not yet in the set.
                    it !is Network.State.Connected -> it
                    !it.network.contains(info) -> it
                    else -> {
                        // Drops the old entry for this network id and adds the fresh one, so the
                        // set keeps one entry per network with its latest type.
                        val networks = (it.network.asSequence()
                            .filterNot { net -> net.network == info.network }
                            .toSet() + info)
                        val type = networks.toNetworkType()

                        when {
                            // A new state is emitted only when the overall type or the entry count
                            // changes, so a capability change that leaves the result Unlimited
                            // keeps the existing state object.
                            it.type != type || networks.size != it.network.size -> Network.State.Connected(type, networks)
                            else -> it
                        }
                    }
                }
            }
        }

        override fun onAvailable(network: android.net.Network) {
            _state.update { state ->
                manager
                    .getNetworkCapabilities(network)
                    .run {
                        val info = ActiveNetworkInfo(
                            network.hashCode(),
                            this?.toNetworkType() ?: Network.Type.Unknown
                        )

                        val networks =
                            (if (state is Network.State.Connected) state.network + info else setOf(info))
                        val type = networks.toNetworkType()

                        Network.State.Connected(type, networks)
                    }
            }
        }

        override fun onLost(network: android.net.Network?) {
            _state.update {
                when {
                    it !is Network.State.Connected || network == null -> Network.State.Disconnected
                    else -> {
                        // The lookup key carries Type.Unknown, so removal depends on
                        // ActiveNetworkInfo equality matching the stored entry for this hash code.
                        val networks = it.network - (ActiveNetworkInfo(
                            network.hashCode(),
                            Network.Type.Unknown
                        ))

                        when {
                            networks.isEmpty() -> Network.State.Disconnected
                            networks.size != it.network.size -> Network.State.Connected(networks.toNetworkType(), networks)
                            else -> it
                        }
                    }
                }
            }
        }

        override fun onUnavailable() {
            _state.update { Network.State.Disconnected }
        }
    }

    constructor(
        manager: ConnectivityManager,
        version: PlatformVersion,
        clientFactory: (ServiceUrl, List<Pair<String, String>>, Scope) -> NetworkClient,
        services: ServiceUrlsManager
    ) : this(manager, version, clientFactory, services, MutableState.create(Network.State.Unknown))

    init {
        val request = NetworkRequest
            .Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()

        when {
            // From Marshmallow on, the active network's capabilities are read directly; with no
            // active network the state stays as it was passed in.
            version.isAtLeast(AndroidVersion.Marshmallow) -> {
                manager.activeNetwork?.also { network ->
                    val capabilities = manager.getNetworkCapabilities(network)

                    _state.update {
                        Network.State.Connected(capabilities?.toNetworkType() ?: Network.Type.Unknown)
                    }
                }
            }
            else -> {
                manager.activeNetworkInfo?.let {
                    when {
                        !it.isConnected -> Unit
                        else -> {
                            val type = when {
                                // Before Marshmallow only meteredness is read: metered maps to
                                // Limited, anything else to Unlimited.
                                manager.isActiveNetworkMetered -> Network.Type.Limited
                                else -> Network.Type.Unlimited
                            }
                            _state.update {
                                Network.State.Connected(type = type)
                            }
                        }
                    }
                }
            }
        }

        // From here on, callback events replace the state set above.
        manager.registerNetworkCallback(request, callback)
    }

    /**
     * Client for the CardPayment service URL, with PLANET_HEADERS attached.
     */
    override fun planet(scope: Scope): NetworkClient =
        clientFactory(services.getUrl(Services.CardPayment), PLANET_HEADERS, scope)

    /**
     * Client for the Api service URL, with no extra headers.
     */
    override fun sun(scope: Scope): NetworkClient =
        clientFactory(services.getUrl(Services.Api), listOf(), scope)

    private fun NetworkCapabilities.toNetworkType(): Network.Type = when {
        // Wi-Fi, Wi-Fi Aware and Ethernet are checked first, so a network that also reports
        // cellular still counts as Unlimited.
        hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE) || hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> Network.Type.Unlimited
        hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || hasTransport(
            NetworkCapabilities.TRANSPORT_BLUETOOTH
        ) -> Network.Type.Limited
        else -> Network.Type.Unknown
    }

    // Any unlimited network makes the whole set unlimited; otherwise the first known type is kept.
    private fun Set<ActiveNetworkInfo>.toNetworkType() =
        asSequence().fold(Network.Type.Unknown) { type, network ->
            when {
                // Example: Limited then Unlimited gives Unlimited; Limited then Unknown keeps
                // Limited; an empty set stays Unknown.
                network.type == Network.Type.Unlimited || type == Network.Type.Unknown -> network.type
                else -> type
            }
        }
}
