/*
 * Builds a JSON request body carrying a reader identifier and reversal reason. The constructor
 * seeds root with SDK, location and platform data, and chained setters fill either root or a
 * separate references object. build nests references under REFERENCES and returns the text.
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

internal class AbortRequestImpl(appInfo: AppInfo, platformInfo: PlatformInfo, lastLocation: LocationData?) : AbortRequest {
    private val root = JSONObject().apply {
        putSdkInfo(appInfo)
        putLastLocation(lastLocation)
        putPlatformInfo(platformInfo)
    }

    /**
     * Filled by reference and localId; it joins root only in build, so setters can run in any
     * order.
     */
    private val references = JSONObject()

    override fun reference(reference: TransactionReference): AbortRequest {
        reference.packToObject(references)
        return this
    }

    override fun localId(id: UUID): AbortRequest {
        references.put("localUUID", id.toString())
        return this
    }

    override fun identifier(identifier: String): AbortRequest {
        root.putOpt("READER_IDENTIFIER", identifier)
        return this
    }

    override fun reason(reason: String): AbortRequest {
        root.putOpt("REVERSAL_REASON", reason)
        return this
    }

    /**
     * Mutates root in place; calling it again just rewrites REFERENCES with the same object.
     */
    override fun build() = root.put("REFERENCES", references).toString()
}
