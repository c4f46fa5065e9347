/*
 * Opens an auth URI in a browser, preferring a Chrome Custom Tab when Chrome exposes the Custom
 * Tabs service and otherwise a plain ACTION_VIEW intent. Binding to that service warms the
 * browser: construction warms up at once, and prepare also pre-loads a URL, each unbinding once
 * connected. The connection field weakly holds the latest connection, set when binding, set again
 * on connect and cleared on disconnect. Launch results are true for a Custom Tab, false for the
 * standard browser, or the exception when both fail.
 */
package com.zalsavel.android.auth

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import androidx.annotation.VisibleForTesting
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import java.lang.ref.WeakReference

internal class AuthWebLauncherImpl constructor(
    private val context: Context,
    private val isCustomTabsSupported: () -> Boolean = {
        val serviceIntent = Intent(CUSTOM_TABS_SERVICE_ACTION)
        serviceIntent.setPackage(CHROME_PACKAGE_NAME)
        val resolveInfos: List<*>? = context.packageManager.queryIntentServices(serviceIntent, 0)
        resolveInfos != null && resolveInfos.isNotEmpty()
    }
) : AuthWebLauncher {

    @VisibleForTesting
    internal var connection: WeakReference<CustomTabsServiceConnection>? = null

    companion object {
        private const val CUSTOM_TABS_SERVICE_ACTION = "android.support.customtabs.action.CustomTabsService"
        private const val CHROME_PACKAGE_NAME = "com.android.chrome"
    }

    init {
        // The callback unbinds whatever the field holds at connect time, which the connecting
        // connection has just set to itself.
        warmUp(onWarmedUp = { connection?.get()?.let(::unbindService) })
    }

    private fun unbindService(connection: ServiceConnection) {
        // Android throws IllegalArgumentException when unbinding a connection that isn't
        // registered.
        try {
            context.unbindService(connection)
        } catch (ignored: Exception) {
            // Failures to unbind are ignored
        }
    }

    private fun launchStandardBrowser(activity: Activity, uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = uri
        activity.startActivity(intent)
    }

    @VisibleForTesting
    internal fun warmUp(onWarmedUp: (CustomTabsClient?) -> Unit) {
        // Without support nothing is bound and onWarmedUp is never called.
        if (!isCustomTabsSupported()) return

        val connection = object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                // Re-storing here makes the field point at this connection even if a later warmUp
                // replaced it before this one connected.
                this@AuthWebLauncherImpl.connection = WeakReference(this)
                client.warmup(0L)
                onWarmedUp.invoke(client)
            }

            override fun onServiceDisconnected(name: ComponentName) {
                this@AuthWebLauncherImpl.connection?.clear()
                this@AuthWebLauncherImpl.connection = null
            }
        }

        this.connection = WeakReference(connection)
        // The local connection is still strongly held here, so get() returns it and the bind goes
        // through.
        this.connection!!.get()?.also { CustomTabsClient.bindCustomTabsService(context, CHROME_PACKAGE_NAME, it) }
    }

    @VisibleForTesting
    internal fun launchCustomTab(activity: Activity, uri: Uri, color: Int): Result<Boolean> {
        // Support is checked again at launch time, so a browser change since construction is
        // picked up.
        val customTabsSupported = isCustomTabsSupported()
        if (customTabsSupported) {
            val intent = CustomTabsIntent.Builder()
                .setToolbarColor(color)
                .build()
            intent.intent.data = uri
            activity.startActivityForResult(intent.intent, 1)
        } else {
            launchStandardBrowser(activity, uri)
        }
        // True reports a Custom Tab launch, false a standard browser launch.
        return customTabsSupported.asResult()
    }

    override fun launchInBrowser(activity: Activity, authUri: AuthUri, toolbarColor: Int): Result<Boolean> =
        try {
            // Any exception from the Custom Tab path falls back to the standard browser, reported
            // as false; if that also throws, its exception is returned.
            launchCustomTab(activity, authUri.browserUri, toolbarColor)
        } catch (e: Exception) {
            try {
                launchStandardBrowser(activity, authUri.browserUri)
                false.asResult()
            } catch (fallbackError: Exception) {
                fallbackError.asResult()
            }
        }

    // Does nothing without Custom Tabs support; if newSession returns null the pre-load is skipped
    // but the unbind still runs.
    override fun prepare(uri: Uri) {
        // Each call binds a new connection, which becomes the stored reference once connected, so
        // the unbind reaches the connection that just connected.
        warmUp(onWarmedUp = {
            it?.run { newSession(null)?.mayLaunchUrl(uri, null, null) }
            connection?.get()?.let(::unbindService)
        })
    }

    override fun launchContainerActivity(activity: Activity, authUri: AuthUri, toolbarColor: Int) {
        // Hands the URI and color to OAuthActivity through its intent factory instead of opening
        // the browser directly.
        activity.startActivity(OAuthActivity.intent(activity, authUri, toolbarColor))
    }
}
