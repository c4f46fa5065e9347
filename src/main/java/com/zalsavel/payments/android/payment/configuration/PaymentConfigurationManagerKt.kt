/*
 * Constants shared by the configuration package: cache format version, retry tag and interval,
 * endpoint path, cache lifetime, server gratuity style names, and a lazily created log.
 */
package com.zalsavel.payments.android.payment.configuration

import com.zalsavel.android.commons.util.Log
import java.util.concurrent.TimeUnit

internal val Log.Companion.paymentConfiguration: Log by lazy { Log.get("PaymentConfiguration") }

internal const val CACHE_VERSION = 2

internal const val REQUEST_RETRY_TAG = "PaymentConfigurationManager::Action::Retry"

internal val REQUEST_RETRY_INTERVAL_SEC = 10L

internal const val CONFIG_URL = "cardpayment/getconfig"

/**
 * 12 hours is 43,200,000 milliseconds.
 */
internal val CACHE_TTL = TimeUnit.HOURS.toMillis(12)

internal val GRATUITY_STYLE_TOTAL = "TOTAL_AMOUNT"

internal val GRATUITY_STYLE_EXTRA = "EXTRA_AMOUNT"
