/*
 * Sets up the card-payment SDK for a test. It runs a local OAuthServer as the back end, puts a
 * CardReader in BluetoothRadio range, grants Bluetooth and location permissions, enables the
 * adapter and installs a test key store. Unless byTheApp, init then calls ZalsaVelSDK.init, logs
 * in through OAuthActivity and starts the SDK, in that order; login and authorise are public so a
 * test can drive them itself. close undoes the process-wide setup, so it must run after each test.
 * await is the polling helper the other tests use too.
 */
package com.zalsavel.payments.android

import android.Manifest
import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.zalsavel.android.auth.OAuthActivity
import com.zalsavel.android.auth.ServiceLocator
import com.zalsavel.android.auth.server.OAuthServer
import com.zalsavel.android.auth.services.PREFS_SETTINGS
import com.zalsavel.android.auth.services.SETTING_BACKEND_URL
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.pairing.ReaderSettings
import com.zalsavel.payments.android.sdk.TestAndroidKeyStore
import com.zalsavel.payments.android.sdk.User
import com.zalsavel.payments.android.sdk.ZalsaVelSDK
import com.zalsavel.payments.android.sdk.delegate
import com.zalsavel.payments.standin.CardReader
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.security.Security
import java.time.Duration

/**
 * The card-payment SDK as an app runs it: its back end on this machine, a reader in range,
 * ZalsaVelSDK initialised with the app's client id and started, and the merchant logged in
 * through the SDK's login screen; or, [byTheApp], the SDK left to the app, which starts it, and no
 * one logged in.
 */
class CardSdk(byTheApp: Boolean = false) : AutoCloseable {

    val context: Application = RuntimeEnvironment.getApplication()
    val server = OAuthServer().start()
    val reader = CardReader()

    init {
        // Installed before anything else in the setup; close uninstalls it.
        TestAndroidKeyStore.install()
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // Committed synchronously before ZalsaVelSDK.init runs, so the URL is already stored when
        // the SDK is created.
        context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE).edit().putString(SETTING_BACKEND_URL, server.baseUrl).commit()
        // Registered now, so any scan started later hears this reader advertise.
        BluetoothRadio.bringInRange(reader)
        if (!byTheApp) {
            ZalsaVelSDK.init(context, "altavo-taxi", "altavo://zalsavel-oauth")
            login()
            ZalsaVelSDK.start()
        }
    }

    /** The merchant logs in through the SDK's login screen. */
    fun login() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ZalsaVelSDK.user.login(host)
        authorise(host)
        // The login finishes asynchronously, so the main looper runs until the user state is
        // LoggedIn.
        await("the login") { ZalsaVelSDK.user.state.value is User.AuthState.LoggedIn }
    }

    /**
     * The login screen that [host] opens shows the authorisation page in the browser; the
     * account approves and the page's redirect comes back to the login screen.
     */
    fun authorise(host: Activity) {
        var container: Intent? = null
        // Each poll takes the next started intent, so intents for other activities are used up and
        // skipped; only OAuthActivity's ends the wait.
        await("the login screen") {
            container = shadowOf(host).nextStartedActivity
            container?.component?.className == OAuthActivity::class.java.name
        }
        val login = Robolectric.buildActivity(OAuthActivity::class.java, container).setup()
        // The browser intent's URL is fetched directly, with redirects off, so the Location header
        // holds the redirect that is sent back to the login screen.
        val page = URL(shadowOf(login.get()).nextStartedActivity.data.toString()).openConnection() as HttpURLConnection
        page.instanceFollowRedirects = false
        val redirect = page.getHeaderField("Location")
        page.disconnect()
        login.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(redirect)))
    }

    /** The merchant pairs the reader through the SDK's reader settings, as its pairing screen does. */
    fun pair() {
        // The reader settings step through their states in order, each action waiting for the
        // state before it: model list, a scan showing this reader powered on, bonding by its
        // address, the pairing code, then the bond.
        val settings = ZalsaVelSDK.pairingManager.createReaderSettings()
        settings.action(ReaderSettings.Action.Start)
        await("the models") { settings.state.value is ReaderSettings.State.SelectModel }
        settings.action(ReaderSettings.Action.SelectModel(ReaderModel.DatecsV2))
        await("the reader in the scan") { (settings.state.value as? ReaderSettings.State.Scanning)?.devices?.any { it.isPowerOn } == true }
        settings.action(ReaderSettings.Action.BondDevice(reader.address))
        await("the pairing code") { settings.state.value is ReaderSettings.State.ConfirmCode }
        settings.action(ReaderSettings.Action.ConfirmCode)
        // The bond is awaited only after the reader side has confirmed as well.
        reader.pressOk()
        await("the bond") { settings.state.value is ReaderSettings.State.BondSuccess }
        settings.action(ReaderSettings.Action.Stop)
    }

    override fun close() {
        // The SDK stops before the radio, the server and the services it uses are cleared.
        ZalsaVelSDK.stop()
        // Drops any delegate a test set, so the next test starts without one.
        delegate = null
        BluetoothRadio.clear()
        server.close()
        ServiceLocator.services.clear()
        TestAndroidKeyStore.uninstall()
        // Pairing puts SpongyCastle first among the JVM's security providers; later tests expect the JDK's.
        Security.removeProvider("SC")
    }

    companion object {
        /** Runs the main looper, its clock keeping pace with real time, until [condition] holds. */
        fun await(what: String, seconds: Int = 20, condition: () -> Boolean) {
            val end = System.nanoTime() + seconds * 1_000_000_000L
            while (!condition()) {
                check(System.nanoTime() < end) { "Timed out waiting for $what" }
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            }
        }
    }
}
