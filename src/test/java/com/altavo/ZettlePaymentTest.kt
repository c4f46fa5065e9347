/*
 * Pays a finished trip by card through the card-payment SDK, with ZETTLE chosen as the payment
 * method, and checks the fare, the tip and what the SDK's back end records. PaymentTest runs the
 * app and the trip, and CardSdk gives the test the SDK's back end and card reader to drive.
 * payOnTheReader steps through the SDK's payment screen by polling which fragment it shows and
 * acting once on each, then hands the screen's result back to the main activity. One test logs in
 * and pairs along the way and pays with a tip; the other has the back end decline the card.
 */
package com.altavo

import android.os.Looper
import android.view.View
import com.zalsavel.payments.android.BluetoothRadio
import com.zalsavel.payments.android.CardSdk
import com.zalsavel.payments.android.CardSdk.Companion.await
import com.zalsavel.payments.android.ui.payment.CardPaymentActivity
import com.zalsavel.payments.android.ui.payment.ConnectReaderFragment
import com.zalsavel.payments.android.ui.payment.PaymentFailedFragment
import com.zalsavel.payments.android.ui.payment.PresentCardFragment
import com.zalsavel.payments.android.ui.payment.RationaleFragment
import com.zalsavel.payments.android.ui.payment.RemoveCardFragment
import com.zalsavel.payments.android.ui.payment.TippingFragment
import com.zalsavel.payments.standin.Card
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/**
 * ZETTLE chosen in the settings: the trip's total is paid through the card-payment SDK's payment
 * screen on its reader (stand-in) against its back end (stand-in); the merchant logs in to the
 * SDK and pairs the reader on the SDK's screens.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [BluetoothRadio.ReaderDevice::class, BluetoothRadio.ReaderGatt::class, BluetoothRadio.ReaderScanner::class])
class ZettlePaymentTest {

    private val trip = PaymentTest()
    private val sdk = CardSdk(byTheApp = true)

    @Before
    fun setUp() {
        trip.setUp()
        trip.start("ZETTLE", null) // the app's start sets the SDK up
    }

    @After
    fun tearDown() {
        // The trip is torn down before the SDK is closed.
        trip.tearDown()
        sdk.close()
    }

    @Test(timeout = 180000)
    fun aTripIsPaidOnTheCardReaderWithATip() {
        // The driver has not logged in to the SDK: he does so on the payment screen, then pairs the reader.
        trip.endTrip()
        // Read before paying, so the expected total is this fare plus the tip.
        val fare = FareEngine.amountWithExtrasToShowDouble()
        // The tip is in cents: 150 is 1.50.
        payOnTheReader(150)
        assertEquals("CC", FareEngine.passengerPaymentmethod)
        assertEquals(Constants.ccyFormatter.format(fare + 1.50), trip.meter.shown(R.id.main_fare))
        assertEquals(1.50, Constants.session0.totaltip, 1e-9)
        // The back end holds one payment in cents, the fare rounded to cents plus the tip: a fare
        // of 8.80 gives 880 + 150 = 1030.
        assertEquals(listOf(Math.round(fare * 100) + 150), sdk.server.payments.payments.map { it.amount })
    }

    @Test(timeout = 180000)
    fun aPaymentTheBackEndDeclinesLeavesTheTripUnpaid() {
        // Login and pairing are done beforehand here, unlike in the tipping test.
        sdk.login()
        sdk.pair()
        sdk.server.payments.cardLimit = 500 // the card may spend 5.00, less than the trip costs
        trip.endTrip()
        payOnTheReader(0)
        // Nothing is paid: the method stays empty, no tip is added, and the back end records no
        // payment.
        assertEquals("", FareEngine.passengerPaymentmethod)
        assertEquals(trip.main.getString(R.string.paymentnotdone), title())
        assertEquals(0.0, Constants.session0.totaltip, 0.0)
        assertEquals(emptyList<Any>(), sdk.server.payments.payments)
    }

    /**
     * The passenger pays by card: the app opens the SDK's payment screen, where the driver logs in
     * and pairs the reader if he has not yet; the passenger tips on the reader and inserts the
     * card; the screen's result goes back to the app.
     */
    private fun payOnTheReader(tip: Long) {
        PaymentTest.pay(trip.main.getString(R.string.credit_card))
        // The app starts the payment screen for a result; the request's intent builds that screen
        // and later takes its result.
        val request = shadowOf(trip.main).nextStartedActivityForResult
        val payment = Robolectric.buildActivity(CardPaymentActivity::class.java, request.intent).setup().get()
        var loggedIn = false
        var paired = false
        // Each poll acts on the fragment shown at that moment, and the block's last value ends the
        // wait once the screen finishes or shows the failure fragment.
        await("the payment", 90) {
            val screen = payment.supportFragmentManager.findFragmentById(com.zalsavel.payments.android.ui.R.id.container)
            when (screen) {
                is RationaleFragment -> if (!loggedIn) {
                    screen.requireView().findViewById<View>(com.zalsavel.payments.android.ui.R.id.payment_rationale_button).performClick()
                    sdk.authorise(payment)
                    loggedIn = true
                }
                is ConnectReaderFragment -> if (!paired) { sdk.pair(); paired = true }
                is TippingFragment -> if (sdk.reader.display.startsWith("TIP")) sdk.reader.enterTip(tip)
                is PresentCardFragment -> if (sdk.reader.display.endsWith("PRESENT CARD")) sdk.reader.insert(Card())
                is RemoveCardFragment -> if (sdk.reader.insertedCard != null) sdk.reader.removeCard()
            }
            payment.isFinishing || screen is PaymentFailedFragment
        }
        // While the result is still pending, the app marks the payment as running.
        assertTrue(trip.main.doPaymentProcessRunning)
        // The payment screen's result code and intent are delivered to the main activity as the
        // answer to the original request.
        shadowOf(trip.main).receiveResult(request.intent, shadowOf(payment).resultCode, shadowOf(payment).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(trip.main.doPaymentProcessRunning)
    }

    /**
     * The dialog's title is a custom TextView, so its text is read from there.
     */
    private fun title(): String = (ShadowAlertDialog.getLatestAlertDialog().let { shadowOf(it).customTitleView } as android.widget.TextView).text.toString()
}
