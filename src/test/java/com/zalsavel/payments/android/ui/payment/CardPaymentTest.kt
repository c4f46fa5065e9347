package com.zalsavel.payments.android.ui.payment

import android.widget.TextView
import com.zalsavel.payments.android.BluetoothRadio
import com.zalsavel.payments.android.CardSdk
import com.zalsavel.payments.android.CardSdk.Companion.await
import com.zalsavel.payments.android.payment.TransactionReference
import com.zalsavel.payments.android.ui.R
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

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [BluetoothRadio.ReaderDevice::class, BluetoothRadio.ReaderGatt::class, BluetoothRadio.ReaderScanner::class])
class CardPaymentTest {

    private val sdk = CardSdk()
    private val card = Card()
    private lateinit var activity: CardPaymentActivity

    @Before
    fun pairTheReader() = sdk.pair()

    @After
    fun tearDown() = sdk.close()

    /** A payment as the app starts it: the customer tips [tip] on the reader, then inserts the card or taps it. */
    private fun pay(amount: Long, tip: Long, reference: String, tap: Boolean = false): CardPaymentResult? {
        val intent = CardPaymentActivity.IntentBuilder(sdk.context).amount(amount).reference(TransactionReference.Builder(reference).build())
            .enableLogin(false).enableTipping(true).build()
        activity = Robolectric.buildActivity(CardPaymentActivity::class.java, intent).setup().get()
        await("the payment of $amount", 60) {
            val screen = activity.supportFragmentManager.findFragmentById(R.id.container)
            when {
                screen is TippingFragment && sdk.reader.display.startsWith("TIP") -> sdk.reader.enterTip(tip)
                screen is PresentCardFragment && sdk.reader.display.endsWith("PRESENT CARD") -> if (tap) sdk.reader.tap(card) else sdk.reader.insert(card)
                screen is RemoveCardFragment && sdk.reader.insertedCard != null -> sdk.reader.removeCard()
            }
            activity.isFinishing || screen is PaymentFailedFragment
        }
        return shadowOf(activity).resultIntent.getParcelableExtra(CardPaymentActivity.RESULT_EXTRA_PAYLOAD)
    }

    /**
     * The reader, asleep, is woken up for the first payment; the customer adds a tip to each
     * amount, pays the first with the chip and the second contactless; the back end books both.
     */
    @Test
    fun aCardPaysTwoAmountsWithTheirTips() {
        sdk.reader.sleep()
        val first = (pay(1250, 150, "trip-1") as CardPaymentResult.Completed).payload
        val second = (pay(3000, 300, "trip-2", tap = true) as CardPaymentResult.Completed).payload

        assertFalse(sdk.reader.isAsleep)
        assertEquals(listOf(1400L, 3300L), listOf(first.amount, second.amount))
        assertEquals(listOf(150L, 300L), listOf(first.gratuityAmount, second.gratuityAmount))
        assertEquals("trip-2", second.reference.id)
        val booked = sdk.server.payments.payments
        assertEquals(listOf("1400 150 CHIP trip-1", "3300 300 CONTACTLESS trip-2"), booked.map { "${it.amount} ${it.gratuity} ${it.entryMode} ${it.apiReference}" })
        assertTrue(booked.all { it.finalized })
    }

    /** The card's issuer declines an amount over what the card has left to spend; nothing is booked. */
    @Test
    fun theBackEndDeclinesAPaymentOverTheCardsLimit() {
        sdk.server.payments.cardLimit = 5000
        assertTrue(pay(6000, 0, "trip-3") is CardPaymentResult.Failed)

        await("the decline") { activity.findViewById<TextView>(R.id.payment_failure_sub_title)?.text?.isNotEmpty() == true }
        assertEquals(activity.getString(R.string.payment_declined_title), activity.findViewById<TextView>(R.id.payment_failure_title).text.toString())
        assertEquals(activity.getString(R.string.payment_declined_text), activity.findViewById<TextView>(R.id.payment_failure_sub_title).text.toString())
        assertTrue(sdk.server.payments.payments.isEmpty())
    }
}
