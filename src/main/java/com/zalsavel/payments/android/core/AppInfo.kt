/*
 * Describes the host app and SDK identity: device id, app id, versions and user agent. Calling
 * AppInfo(context, deviceId) builds a SdkAppInfo.
 */
package com.zalsavel.payments.android.core

import android.content.Context

interface AppInfo {

    companion object : ((Context, String?) -> AppInfo) {
        override fun invoke(context: Context, deviceId: String?): AppInfo = SdkAppInfo(context, deviceId)
    }

    val deviceId: String?

    val appId: String

    val appVersion: String

    val sdkVersion: String

    val userAgent: String
}

/**
 * Three %s slots are filled ahead of a fixed SDK suffix.
 */
private const val USER_AGENT_TEMPLATE = "%s/%s(%s) Android SDK/1.14.15"
private const val APP_VERSION_LIMIT = 12
private const val APP_NAME_LIMIT = 48
private const val APP_PACKAGE_LIMIT = 64
