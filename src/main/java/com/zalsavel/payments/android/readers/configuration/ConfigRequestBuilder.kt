/*
 * Builds the JSON body of a reader configuration request. The constructor seeds it with SDK,
 * last-location and platform data, chained setters add reader and session fields, and build
 * renders the text. Setters may run in any order, because each one only writes its own key into
 * the shared JSONObject.
 */
package com.zalsavel.payments.android.readers.configuration

import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationData
import com.zalsavel.payments.android.readers.core.network.putBuffer
import com.zalsavel.payments.android.readers.core.network.putLastLocation
import com.zalsavel.payments.android.readers.core.network.putPlatformInfo
import com.zalsavel.payments.android.readers.core.network.putSdkInfo
import org.json.JSONObject

internal class ConfigRequestBuilder(
    appInfo: AppInfo,
    platformInfo: PlatformInfo,
    lastLocation: LocationData?
) : ConfigRequest {

    private val request = JSONObject().also {
        it.putSdkInfo(appInfo)
        it.putLastLocation(lastLocation)
        it.putPlatformInfo(platformInfo)
    }

    /**
     * Each setter changes the shared request and returns this builder, so calls chain. Setting a
     * key again replaces its earlier value.
     */
    override fun serial(serial: String): ConfigRequest = apply { request.putOpt("READER_SERIAL_NUMBER", serial) }

    override fun identifier(identifier: String): ConfigRequest = apply { request.putOpt("READER_IDENTIFIER", identifier) }

    override fun protocolState(state: String): ConfigRequest = apply { request.putOpt("EMV_PROTOCOL_STATE", state) }

    override fun responses(responses: List<ByteArray>): ConfigRequest = apply { request.putBuffer("RESPONSE_PAYLOADS", responses) }

    override fun context(context: String): ConfigRequest = apply { request.put("CONVERSATION_CONTEXT", context) }

    override fun currency(currency: String): ConfigRequest = apply { request.putOpt("currency", currency) }

    override fun toString() = request.toString()

    /**
     * Returns the same text as toString, so a logged request matches the one that is sent.
     */
    override fun build() = request.toString()
}
