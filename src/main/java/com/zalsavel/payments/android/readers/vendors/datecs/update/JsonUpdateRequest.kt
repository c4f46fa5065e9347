/*
 * Builds an update request as a JSON object. SDK info, last location and platform info are written
 * once at construction, and the fluent setters then add the reader serial, protocol state,
 * response payloads and conversation context before build() serialises it. Each setter returns
 * this same instance, so calls chain, and setting a key again overwrites its earlier value.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.update

import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationData
import com.zalsavel.payments.android.readers.core.network.putBuffer
import com.zalsavel.payments.android.readers.core.network.putLastLocation
import com.zalsavel.payments.android.readers.core.network.putPlatformInfo
import com.zalsavel.payments.android.readers.core.network.putSdkInfo
import org.json.JSONObject

internal class JsonUpdateRequest(
    appInfo: AppInfo,
    platformInfo: PlatformInfo,
    lastLocation: LocationData?
) : UpdateRequest {

    private val json = JSONObject().apply {
        putSdkInfo(appInfo)
        putLastLocation(lastLocation)
        putPlatformInfo(platformInfo)
    }

    override fun serial(serial: String) = apply {
        json.putOpt("READER_SERIAL_NUMBER", serial)
    }

    override fun protocolState(state: String) = apply {
        json.putOpt("EMV_PROTOCOL_STATE", state)
    }

    override fun responses(responses: List<ByteArray>) = apply {
        json.putBuffer("RESPONSE_PAYLOADS", responses)
    }

    override fun context(context: String) = apply {
        json.put("CONVERSATION_CONTEXT", context)
    }

    /**
     * toString and build return the same text, so logging the request shows exactly what would be
     * sent, and each call reflects the object's current contents.
     */
    override fun toString() = json.toString()

    override fun build(): String {
        return json.toString()
    }
}
