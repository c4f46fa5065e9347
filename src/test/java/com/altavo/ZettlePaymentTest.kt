package com.altavo

import android.Manifest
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
import com.zalsavel.payments.android.BluetoothRadio
import com.zalsavel.payments.android.CardSdk.Companion.await
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.pairing.ReaderSettings
import com.zalsavel.payments.android.sdk.TestAndroidKeyStore
import com.zalsavel.payments.android.sdk.User
import com.zalsavel.payments.android.sdk.ZalsaVelSDK
import com.zalsavel.payments.android.sdk.delegate
import com.zalsavel.payments.android.ui.payment.CardPaymentActivity
import com.zalsavel.payments.android.ui.payment.PaymentFailedFragment
import com.zalsavel.payments.android.ui.payment.PresentCardFragment
import com.zalsavel.payments.android.ui.payment.RemoveCardFragment
import com.zalsavel.payments.android.ui.payment.TippingFragment
import com.zalsavel.payments.standin.Card
import com.zalsavel.payments.standin.CardReader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import java.net.HttpURLConnection
import java.net.URL
import java.security.Security

/**
 * ZETTLE chosen in the settings: the trip's total is paid through the card-payment SDK's payment
 * screen on its reader (stand-in) against its back end (stand-in); the merchant has logged in to
 * the SDK and paired the reader on the SDK's screens.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [BluetoothRadio.ReaderDevice::class, BluetoothRadio.ReaderGatt::class, BluetoothRadio.ReaderScanner::class])
class ZettlePaymentTest {

    private val trip = PaymentTest()
    private val server = OAuthServer().start()
    private val reader = CardReader()

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        TestAndroidKeyStore.install() // the device's key store, which the host lacks
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE).edit().putString(SETTING_BACKEND_URL, server.baseUrl).commit()
        BluetoothRadio.bringInRange(reader)
        trip.setUp()
        trip.start("ZETTLE", null) // the app's start sets the SDK up
        logInAndPair()
    }

    @After
    fun tearDown() {
        trip.tearDown()
        ZalsaVelSDK.stop()
        delegate = null
        BluetoothRadio.clear()
        server.close()
        ServiceLocator.services.clear()
        TestAndroidKeyStore.uninstall()
        Security.removeProvider("SC")
    }

    @Test(timeout = 180000)
    fun aTripIsPaidOnTheCardReaderWithATip() {
        trip.endTrip()
        val fare = FareEngine.amountWithExtrasToShowDouble()
        payOnTheReader(150)
        assertEquals("CC", FareEngine.passengerPaymentmethod)
        assertEquals(Constants.ccyFormatter.format(fare + 1.50), trip.meter.shown(R.id.main_fare))
        assertEquals(1.50, Constants.session0.totaltip, 1e-9)
        assertEquals(listOf(Math.round(fare * 100) + 150), server.payments.payments.map { it.amount })
    }

    @Test(timeout = 180000)
    fun aPaymentTheBackEndDeclinesLeavesTheTripUnpaid() {
        server.payments.cardLimit = 500 // the card may spend 5.00, less than the trip costs
        trip.endTrip()
        payOnTheReader(0)
        assertEquals("", FareEngine.passengerPaymentmethod)
        assertEquals(trip.main.getString(R.string.paymentnotdone), title())
        assertEquals(0.0, Constants.session0.totaltip, 0.0)
        assertEquals(emptyList<Any>(), server.payments.payments)
    }

    /** The merchant logs in on the SDK's login screen and pairs the reader in its reader settings. */
    private fun logInAndPair() {
        ZalsaVelSDK.user.login(trip.main)
        var container: Intent? = null
        await("the login screen") {
            container = shadowOf(trip.main).nextStartedActivity
            container?.component?.className == OAuthActivity::class.java.name
        }
        val login = Robolectric.buildActivity(OAuthActivity::class.java, container).setup()
        val page = URL(shadowOf(login.get()).nextStartedActivity.data!!.toString()).openConnection() as HttpURLConnection
        page.instanceFollowRedirects = false
        login.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location"))))
        await("the login") { ZalsaVelSDK.user.state.value is User.AuthState.LoggedIn }

        val settings = ZalsaVelSDK.pairingManager.createReaderSettings()
        settings.action(ReaderSettings.Action.Start)
        await("the models") { settings.state.value is ReaderSettings.State.SelectModel }
        settings.action(ReaderSettings.Action.SelectModel(ReaderModel.DatecsV2))
        await("the reader") { (settings.state.value as? ReaderSettings.State.Scanning)?.devices?.any { it.isPowerOn } == true }
        settings.action(ReaderSettings.Action.BondDevice(reader.address))
        await("the pairing code") { settings.state.value is ReaderSettings.State.ConfirmCode }
        settings.action(ReaderSettings.Action.ConfirmCode)
        reader.pressOk()
        await("the bond") { settings.state.value is ReaderSettings.State.BondSuccess }
        settings.action(ReaderSettings.Action.Stop)
    }

    /**
     * The passenger pays by card: the app opens the SDK's payment screen, the passenger tips on
     * the reader and inserts the card; the screen's result goes back to the app.
     */
    private fun payOnTheReader(tip: Long) {
        PaymentTest.pay(trip.main.getString(R.string.credit_card))
        val request = shadowOf(trip.main).nextStartedActivityForResult
        val payment = Robolectric.buildActivity(CardPaymentActivity::class.java, request.intent).setup().get()
        await("the payment", 90) {
            val screen = payment.supportFragmentManager.findFragmentById(com.zalsavel.payments.android.ui.R.id.container)
            when (screen) {
                is TippingFragment -> if (reader.display.startsWith("TIP")) reader.enterTip(tip)
                is PresentCardFragment -> if (reader.display.endsWith("PRESENT CARD")) reader.insert(Card())
                is RemoveCardFragment -> if (reader.insertedCard != null) reader.removeCard()
            }
            payment.isFinishing || screen is PaymentFailedFragment
        }
        assertTrue(trip.main.doPaymentProcessRunning)
        shadowOf(trip.main).receiveResult(request.intent, shadowOf(payment).resultCode, shadowOf(payment).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(trip.main.doPaymentProcessRunning)
    }

    private fun title(): String = (ShadowAlertDialog.getLatestAlertDialog().let { shadowOf(it).customTitleView } as android.widget.TextView).text.toString()
}
