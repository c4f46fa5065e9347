package com.zalsavel.payments.android.readers.vendors.miura.keyinject

import org.json.JSONArray
import org.json.JSONObject

/**
 * Get a String or null if the value is absent.
 */
internal fun JSONObject.getStringOrNull(key: String) = optString(key, null)

/**
 * Get a JSONArray or null if the value is absent or is not an array.
 */
internal fun JSONObject.getArrayOrNull(key: String) = optJSONArray(key)
