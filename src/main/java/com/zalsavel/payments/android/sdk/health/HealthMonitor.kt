/*
 * Gives the SDK one reporting call; the only implementation writes each report as an info line of
 * the SDK log. Every line adds the app's id and version, the network state read at that moment,
 * and a marker in debug builds.
 */
package com.zalsavel.payments.android.sdk.health

import android.content.Context
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.core.AppInfo

/**
 * Reports events about the SDK's health. The health service is one this program can't reach:
 * reports go to the SDK's log, tagged with the app and whether the network was up.
 */
interface HealthMonitor {

    fun report(tag: String, message: String)

    companion object {
        // The factory returns the logging implementation; callers see only the interface.
        fun create(context: Context, network: Network, appInfo: AppInfo, isDebug: Boolean): HealthMonitor =
            LoggingHealthMonitor(network, appInfo, isDebug)
    }
}

private class LoggingHealthMonitor(
    private val network: Network,
    private val appInfo: AppInfo,
    private val isDebug: Boolean
) : HealthMonitor {

    private val logger = Log.get("HealthMonitor")

    override fun report(tag: String, message: String) {
        // report("boot", "ok") in a debug build logs "[boot] ok (app <id> <version>, network
        // <state>, debug)"; without debug the trailing ", debug" is left out.
        logger.i("[$tag] $message (app ${appInfo.appId} ${appInfo.appVersion}, network ${network.state.value}${if (isDebug) ", debug" else ""})")
    }
}
