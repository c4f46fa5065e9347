/*
 * Abstraction that produces the JSON body of a configuration request; create returns the internal
 * implementation built from app and platform info.
 */
package com.zalsavel.payments.android.payment.configuration

import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.core.AppInfo

interface PaymentConfigurationRequest {

    fun build(): String

    companion object {
        fun create(appInfo: AppInfo,platformInfo: PlatformInfo): PaymentConfigurationRequest =
            PaymentConfigurationRequestImpl(appInfo, platformInfo)
    }

}
