package com.zalsavel.payments.android.ui.refunds

import android.content.Intent
import android.widget.Button
import com.zalsavel.android.auth.server.CardPaymentBackend
import com.zalsavel.payments.android.BluetoothRadio
import com.zalsavel.payments.android.CardSdk
import com.zalsavel.payments.android.CardSdk.Companion.await
import com.zalsavel.payments.android.payment.TransactionReference
import com.zalsavel.payments.android.payment.refunds.CardPaymentPayload
import com.zalsavel.payments.android.payment.refunds.RefundsManager
import com.zalsavel.payments.android.payment.refunds.RetrieveCardPaymentFailureReason
import com.zalsavel.payments.android.sdk.ZalsaVelSDK
import com.zalsavel.payments.android.sdk.refunds.RefundsActivity as VerifyActivity
import com.zalsavel.payments.android.ui.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [BluetoothRadio.ReaderDevice::class, BluetoothRadio.ReaderGatt::class, BluetoothRadio.ReaderScanner::class])
class RefundTest {

    private val sdk = CardSdk()

    @After
    fun tearDown() = sdk.close()

    /** The card payment the back end holds under the app's [reference], or why there is none. */
    private fun retrieve(reference: String): Any {
        var result: Any? = null
        ZalsaVelSDK.refundsManager.retrieveCardPayment(reference, object : RefundsManager.Callback<CardPaymentPayload, RetrieveCardPaymentFailureReason> {
            override fun onSuccess(payload: CardPaymentPayload) = run { result = payload }
            override fun onFailure(reason: RetrieveCardPaymentFailureReason) = run { result = reason }
        })
        await("the card payment") { result != null }
        return result!!
    }

    /**
     * The app finds the trip's booked payment and opens the refund screen; the merchant confirms
     * and verifies the account; the back end refunds the whole amount.
     */
    @Test
    fun aBookedPaymentIsRefunded() {
        val booked = CardPaymentBackend.Payment("b7c1", "local-1", JSONObject().put("apiReference", "trip-9"), 2400, 200, "5413330089010434", "CHIP", 0)
        booked.finalized = true
        sdk.server.payments.payments += booked
        val payment = retrieve("trip-9") as CardPaymentPayload
        assertEquals(2400L, payment.amount)

        val intent = RefundsActivity.IntentBuilder(sdk.context).cardPayment(payment).reference(TransactionReference.Builder("trip-9-refund").build()).build()
        val activity = Robolectric.buildActivity(RefundsActivity::class.java, intent).setup().get()
        val confirm = activity.findViewById<Button>(R.id.refunds_button_confirm)
        await("the refund screen") { confirm.isEnabled }
        confirm.performClick()
        var verification: Intent? = null
        await("the verification") { shadowOf(activity).nextStartedActivity?.also { verification = it } != null }
        sdk.authorise(Robolectric.buildActivity(VerifyActivity::class.java, verification).setup().get())
        await("the refund") { activity.isFinishing }

        val result = shadowOf(activity).resultIntent.getParcelableExtra<RefundResult>(RefundsActivity.RESULT_EXTRA_PAYLOAD)
        assertEquals("b7c1", (result as RefundResult.Completed).payload.cardPaymentUUID)
        assertEquals(2400L, booked.refunded)
        await("the refund among the finished") { (ZalsaVelSDK.refundsManager.state.value as? RefundsManager.State.HasRefunds)?.let { it.active.isEmpty() && it.finished.size == 1 } == true }
    }

    /** A reference under which the back end holds no payment: there is nothing to refund. */
    @Test
    fun anUnknownPaymentIsRefused() {
        assertTrue(retrieve("no-such-trip") is RetrieveCardPaymentFailureReason.NotFound)
    }
}
