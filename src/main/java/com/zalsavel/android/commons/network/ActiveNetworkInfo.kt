/*
 * Identifies a network by its int alone. In a HashSet, adding an info for a network already
 * present keeps the old entry and its type.
 */
package com.zalsavel.android.commons.network

/**
 * One active network, keyed by its hash: two infos of the same network are equal whatever their
 * type, so a network is found and removed without knowing its type.
 */
class ActiveNetworkInfo(val network: Int, val type: Network.Type) {

    override fun equals(other: Any?): Boolean = other is ActiveNetworkInfo && other.network == network

    override fun hashCode(): Int = network

    override fun toString(): String = "ActiveNetworkInfo($network, $type)"
}
