/*
 * Gives SDK internals the shared translations and analytics reporter through a companion accessor
 * that reads the same delegate the public SDK object forwards to.
 */
package com.zalsavel.payments.android.sdk

import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.sdk.analytics.InternalAnalyticsReporter

internal interface InternalDependencyHolder {

    val translations: Translations

    val analyticsReporter: InternalAnalyticsReporter

    companion object {
        /**
         * Throws until ZalsaVelSDK.init has completed.
         */
        val instance: InternalDependencyHolder get() = delegate ?: throw NotInitializedException()
    }

}
