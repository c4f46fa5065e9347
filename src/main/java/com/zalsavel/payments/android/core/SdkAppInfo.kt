/*
 * Reads the host app's package name, version name and label once at construction and builds a user
 * agent string from them and the SDK version.
 */
package com.zalsavel.payments.android.core

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageInfo
import kotlin.math.max

@SuppressLint("HardwareIds")
internal class SdkAppInfo(context: Context, override val deviceId: String?) : AppInfo {

    override val appId: String

    override val appVersion: String

    override val sdkVersion: String = "1.14.15"

    override val userAgent: String

    init {
        if (sdkVersion.isEmpty()) {
            throw AssertionError("Build is broken. Check that versionCode and versionName are properly set")
        }

        appId = context.applicationContext.packageName
        val pm = context.packageManager
        // Looks up the app's own package, so failure here means the package manager returned
        // nothing for the running app.
        val pi: PackageInfo = pm.getPackageInfo(context.applicationContext.packageName, 0)
                ?: throw AssertionError()
        appVersion = pi.versionName ?: throw AssertionError()
        // Falls back to the package name when the label is null.
        val exposedAppName = pm.getApplicationLabel(pi.applicationInfo) ?: appId
        // Each part is sanitized and trimmed to its last characters, so a 60-character label keeps
        // only its final 48.
        userAgent = String.format("%s/%s(%s) Android SDK/1.14.15", sanitize(exposedAppName, 48), sanitize(appVersion, 12),
                sanitize(appId, 64))
    }

    // Replaces characters not allowed in the user agent with '?' and keeps at most the last maxLength characters
    private fun sanitize(str: CharSequence, maxLength: Int) = str
            .asSequence()
            .map { c -> if (c.isLetterOrDigit() || c == '-' || c == '.' || c == '_' || c == ' ') c else '?' }
            .drop(max(0, str.length - maxLength))
            .joinToString("")
}
