/*
 * Describes a fluent builder whose setters each return a KeyInjectorRequest for chaining, and
 * whose build call renders the request as a String.
 */
package com.zalsavel.payments.android.readers.vendors.miura.keyinject

import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationData

interface KeyInjectorRequest {

    fun protocolState(state: String): KeyInjectorRequest
    fun responses(responses: List<ByteArray>): KeyInjectorRequest
    fun identifier(identifier: String): KeyInjectorRequest
    fun serial(serial: String): KeyInjectorRequest
    fun context(context: String): KeyInjectorRequest

    fun build(): String

    companion object {

        /**
         * The JSON implementation is seeded with app info, platform info and an optional last
         * location.
         */
        fun create(
                appInfo: AppInfo,
                platformInfo: PlatformInfo,
                lastLocation: LocationData?
        ): KeyInjectorRequest = JsonKeyInjectorRequest(appInfo, platformInfo, lastLocation)
    }
}
