package com.zalsavel.android.auth.dto

import com.zalsavel.android.annotations.ParameterName

/**
 * The device and app, as told to the API with the revisit and config calls.
 */
class ClientInfo(
    @ParameterName(name = "uniqueDeviceId") val uniqueDeviceId: String,
    @ParameterName(name = "sessionId") val sessionId: String,
    @ParameterName(name = "clientId") val clientId: String,
    @ParameterName(name = "appVersion") val appVersion: String,
    @ParameterName(name = "osVersion") val osVersion: String,
    @ParameterName(name = "deviceModel") val deviceModel: String?,
    @ParameterName(name = "locale") val locale: String
)
