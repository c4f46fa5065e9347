/*
 * Collects the cardholder's signature for a payment and passes it on as a view intent. Once the
 * view exists, the clear control, back arrow and next button are wired up, and
 * SignatureControlsListener keeps next and clear enabled only while the widget has content. The
 * enter transition waits until onRequireSignature fills in amount, card and merchant details. That
 * state also builds the analytics event that is reported when the signature is erased.
 */
package com.zalsavel.payments.android.ui.payment

import android.graphics.Shader
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.zalsavel.payments.android.models.payment.PaymentViewModel.State
import com.zalsavel.payments.android.models.payment.PaymentViewModel.ViewIntent
import com.zalsavel.payments.android.models.view.SignatureView
import com.zalsavel.payments.android.sdk.InternalDependencyHolder
import com.zalsavel.payments.android.sdk.analytics.InternalAnalyticsReporter.Event.ErasedSignature
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.util.formatCurrency
import com.zalsavel.payments.android.ui.util.getDingbatForCardType
import java.util.concurrent.TimeUnit

class SignatureFragment : PaymentFragment() {

    /**
     * The companion is itself a () -> SignatureFragment, so it can be passed wherever a fragment
     * factory function is expected.
     */
    companion object Factory : () -> SignatureFragment {

        override fun invoke(): SignatureFragment {
            return SignatureFragment()
        }

    }

    private lateinit var signatureView: SignatureView
    private lateinit var cardLastDigitsTextView: TextView
    private lateinit var signatureAmountTextView: TextView
    private lateinit var signatureMerchantNameTextView: TextView

    /**
     * Null until onRequireSignature runs; after that every erase reports the same event instance.
     */
    private var erasedSignatureEvent: ErasedSignature? = null
    /**
     * Reads the field at call time, so an erase before the first state arrives reports nothing,
     * and later erases report the latest state's event.
     */
    private var reportErasedSignatureEvent = {
        erasedSignatureEvent?.let {
            InternalDependencyHolder.instance.analyticsReporter.report(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Holds the enter transition for up to one second, or until onRequireSignature releases it
        // once the text is set.
        postponeEnterTransition(1, TimeUnit.SECONDS)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.payment_fragment_signature, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        signatureView = view.findViewById(R.id.payment_signature_widget)
        cardLastDigitsTextView = view.findViewById(R.id.signature_card_last_four_digits)
        signatureAmountTextView = view.findViewById(R.id.payment_signature_amount)
        signatureMerchantNameTextView = view.findViewById(R.id.payment_signature_merchant_name)

        val clearSignatureView = view.findViewById<TextView>(R.id.payment_signature_clear)
        // Reports an erase on every tap, even when the widget is already empty.
        clearSignatureView.setOnClickListener {
            signatureView.clear()
            reportErasedSignatureEvent()
        }

        view.findViewById<ImageView>(R.id.payment_signature_arrow_back).setOnClickListener {
            viewIntent(ViewIntent.Cancel)
        }

        val nextButton = view.findViewById<Button>(R.id.payment_signature_next)
        nextButton.setOnClickListener {
            // The signature is read at tap time, so it holds the strokes drawn so far.
            viewIntent(ViewIntent.UploadSignature(signatureView.signature))
        }

        // Next and clear follow the widget's empty or non-empty state through this listener.
        signatureView.setOnContentChangedListener(
            SignatureControlsListener(
                nextButton,
                clearSignatureView
            )
        )

        val tiledBackground = VectorDrawableCompat.create(
            resources, R.drawable.payment_signature_background_pattern,
            null
        )
        // REPEAT tiles the vector pattern in both directions over the widget's background.
        signatureView.background = TiledBackgroundDrawable(tiledBackground!!, Shader.TileMode.REPEAT)
    }

    override fun onRequireSignature(state: State.RequireSignature) {
        signatureAmountTextView.text = formatCurrency(state.info.currency, state.info.amount)

        cardLastDigitsTextView.text = state.cardInfo.cardLastDigits
        // The card dingbat goes in the start slot; the zeros leave top, end and bottom empty.
        cardLastDigitsTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
            state.cardInfo.cardType.getDingbatForCardType(), 0, 0, 0
        )

        signatureMerchantNameTextView.text = state.merchantInfo.publicName

        // Built here because the payment and reader details only arrive with this state.
        erasedSignatureEvent = ErasedSignature(state.info, state.cardReaderInfo)

        // Releases the enter transition that onCreate postponed, now that the screen has its
        // content.
        startPostponedEnterTransition()
    }
}
