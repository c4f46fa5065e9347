/*
 * Builds a JSON request body with a reader identifier and transaction references. SDK, location
 * and platform data go into root at construction, and setters chain by returning this. build nests
 * the references object under REFERENCES before serializing.
 */
package com.zalsavel.payments.android.payment.network

import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationData
import com.zalsavel.payments.android.payment.TransactionReference
import com.zalsavel.payments.android.readers.core.network.putLastLocation
import com.zalsavel.payments.android.readers.core.network.putPlatformInfo
import com.zalsavel.payments.android.readers.core.network.putSdkInfo
import java.util.UUID
import org.json.JSONObject

internal class FinalizeRequestImpl(appInfo: AppInfo, platformInfo: PlatformInfo, lastLocation: LocationData?) : FinalizeRequest {
    private val root = JSONObject().apply {
        putSdkInfo(appInfo)
        putLastLocation(lastLocation)
        putPlatformInfo(platformInfo)
    }

    /**
     * Receives both the packed reference fields and localUUID, since reference writes through
     * packToObject on this same object.
     */
    private val references = JSONObject()

    override fun reference(reference: TransactionReference): FinalizeRequest {
        reference.packToObject(references)
        return this
    }

    override fun localId(id: UUID): FinalizeRequest {
        references.put("localUUID", id.toString())
        return this
    }

    override fun identifier(identifier: String): FinalizeRequest {
        root.putOpt("READER_IDENTIFIER", identifier)
        return this
    }

    /**
     * Call last; setters run afterwards only show up in a further build.
     */
    override fun build() = root.put("REFERENCES", references).toString()
}
