/*
 * Builds a key injection request as one JSON object. The constructor writes SDK, last location and
 * platform fields, then each setter adds one named field and returns the same instance, so calls
 * can be chained. build serializes everything written so far into a string. Fields are stored by
 * key, so calling a setter twice keeps only the last value.
 */
package com.zalsavel.payments.android.readers.vendors.miura.keyinject

import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationData
import com.zalsavel.payments.android.readers.core.network.putBuffer
import com.zalsavel.payments.android.readers.core.network.putLastLocation
import com.zalsavel.payments.android.readers.core.network.putPlatformInfo
import com.zalsavel.payments.android.readers.core.network.putSdkInfo
import org.json.JSONObject

/**
 * Key injection request with Json impl.
 */
internal class JsonKeyInjectorRequest(
    appInfo: AppInfo,
    platformInfo: PlatformInfo,
    lastLocation: LocationData?
) : KeyInjectorRequest {

    /**
     * Setters mutate this object in place, so one instance accumulates every field set on it, and
     * each later build includes all of them.
     */
    private val json: JSONObject = JSONObject()

    init {
        json.putSdkInfo(appInfo)
        json.putLastLocation(lastLocation)
        json.putPlatformInfo(platformInfo)
    }

    override fun serial(serial: String): KeyInjectorRequest {
        json.put("READER_SERIAL_NUMBER", serial)
        return this
    }

    override fun identifier(identifier: String): KeyInjectorRequest {
        json.put("READER_IDENTIFIER", identifier)
        return this
    }

    override fun protocolState(state: String): KeyInjectorRequest {
        json.put("EMV_PROTOCOL_STATE", state)
        return this
    }

    override fun responses(responses: List<ByteArray>): KeyInjectorRequest {
        // Delegates to the shared network helper for byte payloads, storing the list under a
        // single key like the string setters do.
        json.putBuffer("RESPONSE_PAYLOADS", responses)
        return this
    }

    override fun context(context: String): KeyInjectorRequest {
        json.put("CONVERSATION_CONTEXT", context)
        return this
    }

    override fun toString() = json.toString()

    /**
     * Returns the same text as toString, reflecting all fields set before this call.
     */
    override fun build() = json.toString()

}
