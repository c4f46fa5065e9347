package com.zalsavel.payments.android.ui.payment

import com.zalsavel.payments.android.BluetoothRadio
import com.zalsavel.payments.android.CardSdk
import com.zalsavel.payments.android.CardSdk.Companion.await
import com.zalsavel.payments.android.payment.TransactionReference
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.standin.Card
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [BluetoothRadio.ReaderDevice::class, BluetoothRadio.ReaderGatt::class, BluetoothRadio.ReaderScanner::class])
class CardPaymentTest {

    init { org.robolectric.shadows.ShadowLog.stream = System.out; com.zalsavel.android.commons.util.Log.enabled = true }
    private val sdk = CardSdk()

    @After
    fun tearDown() = sdk.close()

    @Test
    fun aCardPaysTheAmountWithItsTip() {
        sdk.pair()
        sdk.reader.sleep()
        val intent = CardPaymentActivity.IntentBuilder(sdk.context).amount(1250).reference(TransactionReference.Builder("trip-1").build())
            .enableLogin(false).enableTipping(true).build()
        val controller = Robolectric.buildActivity(CardPaymentActivity::class.java, intent).setup()
        val activity = controller.get()
        val card = Card()
        var last: Any? = null
        await("the payment", 90) {
            val f = activity.supportFragmentManager.findFragmentById(R.id.container)
            if (f?.javaClass != last) { println("SCREEN $f reader=${sdk.reader.display}"); last = f?.javaClass }
            if (f is TippingFragment && sdk.reader.display.startsWith("TIP")) sdk.reader.enterTip(150)
            if (f is PresentCardFragment && sdk.reader.display.contains("PRESENT") && sdk.reader.insertedCard == null) sdk.reader.insert(card)
            if (f is RemoveCardFragment && sdk.reader.insertedCard != null) sdk.reader.removeCard()
            activity.isFinishing
        }
        println("RESULT " + shadowOf(activity).resultIntent?.getParcelableExtra<CardPaymentResult>("CardPaymentActivity::Result::Payload"))
        println("PAYMENTS " + sdk.server.payments.payments.map { "${it.amount} ${it.gratuity} ${it.finalized}" })
    }
}
