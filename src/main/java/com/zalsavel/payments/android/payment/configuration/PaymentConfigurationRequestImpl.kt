/*
 * Builds the configuration request body as a JSON object carrying SDK and platform details, using
 * the package's putSdkInfo and putPlatformInfo extensions.
 */
package com.zalsavel.payments.android.payment.configuration

import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.readers.core.network.putPlatformInfo
import com.zalsavel.payments.android.readers.core.network.putSdkInfo
import org.json.JSONObject

internal class PaymentConfigurationRequestImpl(appInfo: AppInfo, platformInfo: PlatformInfo) : PaymentConfigurationRequest {

    /**
     * The object is filled once, when the instance is created; build only turns it into a string.
     */
    private val json: JSONObject = JSONObject().apply {
        putSdkInfo(appInfo)
        putPlatformInfo(platformInfo)
    }

    override fun build(): String = json.toString()

}
