/*
 * Builds a JSON request body carrying signature points, EMV protocol state and reader identifier.
 * Root is seeded with SDK, location and platform data, reference and localId fill a separate
 * references object, and build nests it under REFERENCES. A private helper turns the possibly
 * nested points list into JSON arrays.
 */
package com.zalsavel.payments.android.payment.network

import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationData
import com.zalsavel.payments.android.payment.Signature
import com.zalsavel.payments.android.payment.TransactionReference
import com.zalsavel.payments.android.readers.core.network.putLastLocation
import com.zalsavel.payments.android.readers.core.network.putPlatformInfo
import com.zalsavel.payments.android.readers.core.network.putSdkInfo
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

// Nested lists and triples become nested JSON arrays.
private fun List<*>.toJsonArray(): JSONArray {
    val array = JSONArray()
    // Recurses per element, e.g. listOf(Triple(1, 2, 3), listOf(4, 5)) becomes [[1,2,3],[4,5]];
    // anything else is appended as is.
    forEach {
        when {
            it is List<*> -> array.put(it.toJsonArray())
            // The triple is unpacked into a three-element list and recursed, so a triple holding a
            // list nests one level deeper.
            it is Triple<*, *, *> -> array.put(listOf(it.first, it.second, it.third).toJsonArray())
            else -> array.put(it)
        }
    }

    return array
}

internal class SignatureRequestImpl(appInfo: AppInfo, platformInfo: PlatformInfo, lastLocation: LocationData?) : SignatureRequest {
    private val root = JSONObject().apply {
        putSdkInfo(appInfo)
        putLastLocation(lastLocation)
        putPlatformInfo(platformInfo)
    }

    private val references = JSONObject()

    override fun reference(reference: TransactionReference): SignatureRequest {
        reference.packToObject(references)
        return this
    }

    override fun localId(id: UUID): SignatureRequest {
        references.put("localUUID", id.toString())
        return this
    }

    override fun signature(signature: Signature): SignatureRequest {
        // The array is never null, so putOpt always sets the key; a second call replaces the
        // earlier points.
        root.putOpt("SIGNATURE_POINTS", signature.points.toJsonArray())
        return this
    }

    override fun protocolState(state: String): SignatureRequest {
        root.putOpt("EMV_PROTOCOL_STATE", state)
        return this
    }

    override fun identifier(identifier: String): SignatureRequest {
        root.put("READER_IDENTIFIER", identifier)
        return this
    }

    override fun build() =
            root
                    .put("REFERENCES", references)
                    .toString()
}
