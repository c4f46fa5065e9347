/*
 * Holds extension helpers that add request fields to a JSONObject and return that same object so
 * calls can be chained, plus the mapping from backend scope to OAuth scopes. The Bearer token in
 * NetworkClientImpl is requested with those OAuth scopes.
 */
@file:JvmName("RequestsKt")

package com.zalsavel.payments.android.readers.core.network

import android.os.Build
import com.zalsavel.android.commons.network.Scope
import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationData
import com.zalsavel.payments.android.core.toHexString
import org.json.JSONArray
import org.json.JSONObject

/**
 * Fields every request to the card-payment backends carries: who sends it, from which device and
 * where. Reader data goes as upper-case hex, the form the backend's reader commands come in.
 */
internal fun JSONObject.putSdkInfo(appInfo: AppInfo): JSONObject = apply {
    put("SDK_VERSION", appInfo.sdkVersion)
    put("APP_ID", appInfo.appId)
    put("APP_VERSION", appInfo.appVersion)
    // putOpt writes nothing when the value is null, so a missing device id leaves out DEVICE_ID.
    putOpt("DEVICE_ID", appInfo.deviceId)
}

internal fun JSONObject.putPlatformInfo(platformInfo: PlatformInfo): JSONObject = apply {
    put("PLATFORM", "Android")
    put("OS_VERSION", Build.VERSION.RELEASE)
    // Device name and model are optional, as with DEVICE_ID; manufacturer and locale always go
    // through put.
    putOpt("DEVICE_NAME", platformInfo.getDeviceName())
    putOpt("DEVICE_MODEL", platformInfo.getDeviceModel())
    put("DEVICE_MANUFACTURER", platformInfo.getDeviceManufacturer())
    put("DEVICE_LOCALE", platformInfo.getDeviceLocale())
}

/** Nothing is written while no location is known. */
internal fun JSONObject.putLastLocation(location: LocationData?): JSONObject = apply {
    // Returning from apply still returns the receiver, so the chain carries on unchanged.
    location ?: return@apply
    put("LOCATION", JSONObject().apply {
        put("LATITUDE", location.latitude)
        put("LONGITUDE", location.longitude)
        // Converted to Double so that the double overload of put is used.
        put("ACCURACY", location.accuracy.toDouble())
        put("TIMESTAMP", location.time)
    })
}

internal fun JSONObject.putBuffer(key: String, buffer: ByteArray): JSONObject = put(key, buffer.toHexString())

/**
 * Each buffer becomes one hex string, in list order; an empty list gives an empty JSON array.
 */
internal fun JSONObject.putBuffer(key: String, buffers: List<ByteArray>): JSONObject =
    put(key, JSONArray().apply { buffers.forEach { put(it.toHexString()) } })

/** The OAuth scopes a backend scope needs. */
internal fun Scope.toAuthScopes(): Array<String> = when (this) {
    Scope.CardPayment -> arrayOf("WRITE:PAYMENT", "READ:PAYMENT")
    Scope.Refund -> arrayOf("WRITE:REFUND", "READ:PAYMENT")
}
