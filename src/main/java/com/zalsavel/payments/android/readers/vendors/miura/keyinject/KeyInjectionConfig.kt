/*
 * Pairs the network client used for injection with an optional conversation context.
 */
package com.zalsavel.payments.android.readers.vendors.miura.keyinject

import com.zalsavel.android.commons.network.NetworkClient

class KeyInjectionConfig(
        val networkClient: NetworkClient,
        val context: String?
)
