/*
 * Defines a chaining builder for update requests: each setter returns the builder, and build()
 * produces the request body as a string. create in the Factory companion returns the JSON
 * implementation, so callers get a request without naming JsonUpdateRequest.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.update

import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationData

internal interface UpdateRequest {

    fun serial(serial: String): UpdateRequest
    fun protocolState(state: String): UpdateRequest
    fun responses(responses: List<ByteArray>): UpdateRequest
    fun context(context: String): UpdateRequest

    fun build(): String

    companion object Factory {

        fun create(appInfo: AppInfo,
                   platformInfo: PlatformInfo,
                   lastLocation: LocationData?): UpdateRequest {
            return JsonUpdateRequest(
                appInfo,
                platformInfo,
                lastLocation
            )
        }
    }
}
