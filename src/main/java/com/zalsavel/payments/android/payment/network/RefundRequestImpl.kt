/*
 * Builds a JSON refund request body. Root starts with SDK, platform and location data, and amount
 * and cardPaymentUuid write REFUND_AMOUNT and CARD_PAYMENT_UUID straight into root. reference
 * packs into a separate object, which build nests under REFERENCES before serializing.
 */
package com.zalsavel.payments.android.payment.network

import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationData
import com.zalsavel.payments.android.payment.TransactionReference
import com.zalsavel.payments.android.readers.core.network.putLastLocation
import com.zalsavel.payments.android.readers.core.network.putPlatformInfo
import com.zalsavel.payments.android.readers.core.network.putSdkInfo
import org.json.JSONObject

internal class RefundRequestImpl(appInfo: AppInfo, platformInfo: PlatformInfo, lastLocation: LocationData?) : RefundRequest {
    private val root = JSONObject().apply {
        putSdkInfo(appInfo)
        putPlatformInfo(platformInfo)
        putLastLocation(lastLocation)
    }

    private val references = JSONObject()

    /**
     * Stored as given with no range check; a second call replaces the earlier amount.
     */
    override fun amount(amount: Long): RefundRequest {
        root.put("REFUND_AMOUNT", amount)
        return this
    }

    override fun cardPaymentUuid(id: String): RefundRequest {
        root.put("CARD_PAYMENT_UUID", id)
        return this
    }

    override fun reference(reference: TransactionReference): RefundRequest {
        reference.packToObject(references)
        return this
    }

    /**
     * No localId setter exists here, so REFERENCES holds only what reference packs.
     */
    override fun build() = root.put("REFERENCES", references).toString()

}
