/*
 * Reports locale, hardware, OS and app package details for describing the running device. Most
 * getters read one platform value inside a try block and return a fallback (empty string, or -1
 * for the version code) when it throws, so callers get a value instead of an exception. The device
 * ID instead comes from the reader module's shared core state registry. The class holds no fields,
 * so any instance gives the same answers.
 */
package com.fenvevo.merchant.reader.device.model

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.fenvevo.merchant.reader.ReaderModuleCoreState
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel
import java.util.Locale

class MobileDeviceInfo {
    fun getLanguage(): String {
        var lang = ""
        try {
            // Language code of the default locale, e.g. "en" for an en_US default; the country
            // part is dropped.
            lang = Locale.getDefault().language
        } catch (ex: Exception) {
        }
        return lang
    }

    /**
     * Throws if no IdentityModel is registered, because the call is not guarded.
     */
    fun getDeviceId(): String {
        return ReaderModuleCoreState.Instance().get(
            IdentityModel::class.java
        ).getDeviceUUID().toString()
    }

    fun getDeviceManufacturer(): String {
        var manufacturer = ""
        try {
            manufacturer = Build.MANUFACTURER
        } catch (ex: Exception) {
        }
        return manufacturer
    }

    fun getDeviceModel(): String {
        var model = ""
        try {
            model = Build.MODEL
        } catch (ex: Exception) {
        }
        return model
    }

    fun getSystemName(): String {
        return "Android"
    }

    fun getSystemVersion(): String {
        var systemVersion = ""
        try {
            systemVersion = Build.VERSION.RELEASE
        } catch (ex: Exception) {
        }
        return systemVersion
    }

    /**
     * Only a missing package is caught; a null versionName gives the empty fallback too.
     */
    fun getAppVersionName(context: Context): String {
        var name = ""
        try {
            name = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: name
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return name
    }

    fun getAppVersionCode(context: Context): Int {
        // -1 marks a failed package lookup; it is returned unchanged when the lookup throws.
        var code = -1
        try {
            code = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return code
    }

    fun getBundleIdentifier(context: Context): String {
        var bundle = ""
        try {
            bundle = context.packageName
        } catch (ex: Exception) {
        }
        return bundle
    }
    }
