@file:JvmName("JsonKt")

package com.zalsavel.payments.android.payment.network

import org.json.JSONObject

/** The string under [key], or null when the key is missing or JSON null. */
internal fun JSONObject.getStringOrNull(key: String): String? = if (isNull(key)) null else getString(key)
