/*
 * Collects the values that identify this app install to the auth servers and packs them into a
 * ClientInfo on each getClientInfo call. Fixed values come from the constructor, app and device
 * values from the platform, and the session id is read from the SessionRepository every time, so
 * it follows session changes.
 */
package com.zalsavel.android.auth

import android.content.Context
import android.os.Build
import com.zalsavel.android.auth.dto.ClientInfo
import com.zalsavel.android.auth.repository.SessionRepository
import java.util.Locale
import java.util.UUID

/**
 * The app's identity towards the auth servers: client id, redirect URL, version, and the device
 * id, made once and kept in the app's preferences.
 */
class ClientDataProvider(
    private val context: Context,
    private val appLocale: Locale,
    private val sessionRepository: SessionRepository,
    val clientId: String,
    redirectUrl: String
) {
    val oAuthCallbackUrl: String = redirectUrl

    val appVersion: String by lazy {
        // Read once per instance; a null versionName becomes an empty string.
        context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
    }

    val accountType: String
        get() = context.getString(R.string.account_type)

    private val uniqueDeviceId: String by lazy {
        val prefs = context.getSharedPreferences(PREFS_CLIENT_DATA, Context.MODE_PRIVATE)
        // The first run saves a random UUID; later instances read it back, so the id survives
        // restarts until the app's data is cleared.
        prefs.getString(KEY_DEVICE_ID, null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString(KEY_DEVICE_ID, it).apply()
        }
    }

    fun getClientInfo(): ClientInfo = ClientInfo(
        uniqueDeviceId = uniqueDeviceId,
        sessionId = sessionRepository.getSessionId(),
        clientId = clientId,
        appVersion = appVersion,
        osVersion = Build.VERSION.RELEASE.orEmpty(),
        deviceModel = Build.MODEL,
        locale = appLocale.toString()
    )

    companion object {
        private const val PREFS_CLIENT_DATA = "com.zalsavel.android.auth.ClientData"
        private const val KEY_DEVICE_ID = "UNIQUE_DEVICE_ID"
    }
}
