/*
 * Public entry point of the SDK. The companion object `Instance` implements the interface by
 * forwarding every member except the two version constants to the file-level `delegate`. It throws
 * `NotInitializedException` while that delegate is null. `init` builds the whole dependency graph
 * once, under a lock on the companion. It publishes the result by assigning `delegate` last, so
 * callers either see nothing or a fully built SDK.
 */
package com.zalsavel.payments.android.sdk

import android.content.Context

import com.zalsavel.android.auth.ZalsaVelAuth
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.android.net.HttpClient
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Gdp
import com.zalsavel.payments.android.analytics.Herd
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationInfoController
import com.zalsavel.payments.android.payment.TransactionsManager
import com.zalsavel.payments.android.payment.refunds.RefundsManager
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScannerManager
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.network.addTrustManager
import com.zalsavel.payments.android.readers.core.network.service.ServiceUrlsManagerImpl
import com.zalsavel.payments.android.readers.manager.ReadersManager
import com.zalsavel.payments.android.readers.pairing.PairingManager
import com.zalsavel.payments.android.readers.update.NotificationFactory
import com.zalsavel.payments.android.readers.update.UpdateNotificationManager
import com.zalsavel.payments.android.sdk.analytics.InternalAnalyticsReporter
import com.zalsavel.payments.android.sdk.health.HealthMonitor
import com.zalsavel.payments.android.sdk.health.ManualAppEvents
import com.zalsavel.payments.android.sdk.refunds.RefundsActivity

import java.util.concurrent.TimeUnit

import lib.android.paypal.com.magnessdk.MagnesSDK
import lib.android.paypal.com.magnessdk.MagnesSettings

/**
 * Entry point to the zalsaVel SDK
 *
 * Call [ZalsaVelSDK.init] before using it; until then all members except
 * [versionName] and [versionCode] throw [NotInitializedException].
 */
sealed interface ZalsaVelSDK {

    fun start()

    fun stop()

    val bluetooth: Bluetooth

    val transactionsManager: TransactionsManager

    val barcodeScannerManager: BarcodeScannerManager

    val pairingManager: PairingManager

    val user: User

    val refundsManager: RefundsManager

    val versionName: String

    val versionCode: Int

    /**
     * Being the companion, `Instance` lets callers write `ZalsaVelSDK.start()` or
     * `ZalsaVelSDK.bluetooth`. It holds no state of its own beyond the version constants.
     */
    companion object Instance : ZalsaVelSDK {

        /**
         * Both version values are literals and must be edited together; 11415 lines up with
         * 1.14.15 as 1*10000 + 14*100 + 15.
         */
        override val versionName: String = "1.14.15"

        override val versionCode: Int = 11415

        /**
         * Each getter reads the volatile delegate once per call, so a caller that fetches a
         * manager before `init` finishes gets an exception rather than a partly built object.
         */
        override val bluetooth: Bluetooth get() = delegate?.bluetooth ?: throw NotInitializedException()
        override val transactionsManager: TransactionsManager get() = delegate?.transactionsManager ?: throw NotInitializedException()
        override val barcodeScannerManager: BarcodeScannerManager get() = delegate?.barcodeScannerManager ?: throw NotInitializedException()
        override val pairingManager: PairingManager get() = delegate?.pairingManager ?: throw NotInitializedException()
        override val user: User get() = delegate?.user ?: throw NotInitializedException()
        override val refundsManager: RefundsManager get() = delegate?.refundsManager ?: throw NotInitializedException()

        /**
         * `start()` returns Unit, which is non-null, so the elvis branch throws only when
         * `delegate` is null.
         */
        override fun start() = delegate?.start() ?: throw NotInitializedException()
        override fun stop() = delegate?.stop() ?: throw NotInitializedException()

        /**
         * Builds a `ZalsaVelAuth` from the application context with debug off and an HTTP client
         * that has `addTrustManager` applied, then forwards with `isDebug` false. The early return
         * skips building auth when already initialized, so a second call with a different
         * `clientId` is ignored.
         */
        fun init(context: Context, clientId: String, redirectUrl: String) {
            if (delegate != null) return

            val auth = ZalsaVelAuth.builder()
                .setContext(context.applicationContext)
                .setClientId(clientId)
                .setRedirectUrl(redirectUrl)
                .setDebug(false)
                .setHttpClient(HttpClient.builder().addTrustManager().build())
                .build()

            init(context, auth, false)
        }

        /**
         * Double-checked locking. The unsynchronized read of the volatile `delegate` is the fast
         * path. The second check inside the lock stops a thread that waited on the lock from
         * building a second graph.
         */
        fun init(context: Context, auth: ZalsaVelAuth, isDebug: Boolean) {
            if (delegate != null) return

            synchronized(ZalsaVelSDK) {

                if (delegate != null) return

                val magnesSdkInitMpSettings = MagnesSettings.Builder(context).build()
                MagnesSDK.getInstance().setUp(magnesSdkInitMpSettings)

                // This single `AppInfo`, keyed by the device id from auth, is shared by analytics
                // adapters, network, health monitor, readers and refunds.
                val info = AppInfo(context, auth.getClientInfo().uniqueDeviceId)

                val analytics = Analytics.Builder(context)
                    .adapter(Herd.Adapter.create(auth.userConfigState, info))
                    .adapter(Gdp.Adapter.create(auth.userConfigState, info))
                    .interval(1, TimeUnit.HOURS)
                    .build()

                val locationInfoController = LocationInfoController(context)

                val serviceUrlsManager = ServiceUrlsManagerImpl(auth)

                // Construction order matters: `network` must exist before the health monitor,
                // readers manager and refunds manager, which all take it as an argument.
                val network = Network.create(context, NetworkClientFactory(info, auth), serviceUrlsManager, Platform.version)

                val healthMonitor = HealthMonitor.create(context, network, info, isDebug)

                val bluetooth = Bluetooth.create(context)
                val translations = Translations.create(context, auth.userConfigState)
                val barcodeScannerManager = BarcodeScannerManager.create()
                // The readers manager receives most earlier objects. The transactions and pairing
                // managers exposed by the SDK are taken from it below rather than built
                // separately.
                val readersManager = ReadersManager.create(context, bluetooth, network, info, auth, analytics, translations, barcodeScannerManager, locationInfoController)
                val updateNotificationManager = UpdateNotificationManager(context, readersManager, NotificationFactory.create(context))

                val refundsManager = RefundsManager.create(RefundsActivity::class.java, auth, network, info, locationInfoController, translations)

                val analyticsReporter = InternalAnalyticsReporter.create(analytics)

                // Started here during `init`, unlike Bluetooth, readers and location, which only
                // start once `start()` drives the state machine into a working state.
                val endedFlowController = ManualAppEvents.create(context, auth.userConfigState, healthMonitor)
                endedFlowController.start()

                // Assigned last inside the lock so other threads never see a partly built SDK. If
                // any step above throws, `delegate` stays null and a later `init` repeats every
                // step, including the Magnes setup.
                delegate = ZalsaVelSDKImpl(
                    translations,
                    bluetooth,
                    UserImpl(auth, EventsLoop.background),
                    readersManager.transactionsManager,
                    barcodeScannerManager,
                    readersManager.pairingManager,
                    refundsManager,
                    analyticsReporter,
                    readersManager,
                    updateNotificationManager,
                    locationInfoController,
                    EventsLoop.background
                )
            }
        }
    }
}

@Volatile
internal var delegate: ZalsaVelSDKImpl? = null
