/*
 * Shows a confirmation screen for refunding a card payment and reports the outcome back to the
 * caller. Callers build the launching Intent with IntentBuilder. onCreate reads its extras to fill
 * a header with the amounts and tax and a footer with date, card and receipt rows, then observes
 * the view model. Lifecycle callbacks send Start and Stop, and the confirm button sends Confirm.
 * Each state update either toggles the button and back navigation or stores a result and finishes.
 */
package com.zalsavel.payments.android.ui.refunds

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.zalsavel.payments.android.models.refunds.PaymentRefundsViewModel
import com.zalsavel.payments.android.payment.TransactionReference
import com.zalsavel.payments.android.payment.refunds.CardPaymentPayload
import com.zalsavel.payments.android.payment.refunds.RefundInfo
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.util.formatCurrency
import com.zalsavel.payments.android.ui.util.getDingbatForCardType
import java.text.DateFormat
import java.util.Currency
import java.util.Date

class RefundsActivity : AppCompatActivity() {
    /**
     * Extra keys shared by IntentBuilder, which writes them, and the getters below, which read
     * them, so both sides must use the same keys.
     */
    companion object {
        const val REQUEST_EXTRA_REFUND_INFO = "RefundsActivity::Request::CardPayment"
        const val REQUEST_EXTRA_TAX_AMOUNT = "RefundsActivity::Request::TaxAmount"
        const val REQUEST_EXTRA_RECEIPT_NUMBER = "RefundsActivity::Request::ReceiptNumber"
        const val REQUEST_EXTRA_VERIFY_TOOLBAR_COLOR = "RefundsActivity::Request::VerifyToolbarColor"
        const val RESULT_EXTRA_REQUEST = "RefundsActivity::Result::Request"
        const val RESULT_EXTRA_PAYLOAD = "RefundsActivity::Result::Payload"
    }

    private val viewModel: RefundsViewModel by viewModels()
    /**
     * Starts false, so back presses and the toolbar arrow do nothing until the first state
     * arrives. After that it is false only while refunding.
     */
    private var isBackButtonEnabled = false

    private lateinit var taxDescTextView: TextView
    private lateinit var taxAmountTextView: TextView
    private lateinit var amountTextView: TextView
    private lateinit var amountDescTextView: TextView
    private lateinit var confirmRefundButton: Button
    private lateinit var dateInfoContainer: View
    private lateinit var cardInfoContainer: View
    private lateinit var receiptInfoContainer: View
    private lateinit var toolbar: Toolbar

    /**
     * Maps each state to a UI change. Unlisted states change nothing except the back flag below.
     */
    private val observer = Observer<PaymentRefundsViewModel.State> { state ->
        when (state) {
            is PaymentRefundsViewModel.State.WaitingConfirmation -> onWaitingConfirmation()
            is PaymentRefundsViewModel.State.Refunding -> onRefunding()
            is PaymentRefundsViewModel.State.Failed -> onFailed(state)
            is PaymentRefundsViewModel.State.Completed -> onCompleted(state)
            else -> Unit
        }

        // Back is blocked only during Refunding, so the screen cannot be left while a refund is in
        // progress.
        isBackButtonEnabled = state !is PaymentRefundsViewModel.State.Refunding
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (resources.getBoolean(R.bool.payment_is_portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Stored first so that leaving without a later outcome returns Canceled. onCompleted and
        // onFailed overwrite it.
        prepareResult(RefundResult.Canceled())

        setContentView(R.layout.refunds_activity)

        taxDescTextView = findViewById(R.id.refunds_tax)
        taxAmountTextView = findViewById(R.id.refunds_tax_amount)
        amountTextView = findViewById(R.id.refunds_amount)
        amountDescTextView = findViewById(R.id.refunds_amount_description)
        confirmRefundButton = findViewById(R.id.refunds_button_confirm)
        dateInfoContainer = findViewById(R.id.refunds_info_container_date)
        cardInfoContainer = findViewById(R.id.refunds_info_container_card)
        receiptInfoContainer = findViewById(R.id.refunds_info_container_receipt)
        toolbar = findViewById(R.id.toolbar)

        // refundInfo is re-parsed on every access, and this block reads it only once.
        with(refundInfo) {
            prepareHeader(cardPayment.currency, amount, cardPayment.amount, taxAmount)
            prepareFooter(cardPayment.date, cardPayment.cardLastDigits, cardPayment.cardType, receiptNumber)
        }

        // Stays disabled until onWaitingConfirmation enables it, so Confirm cannot be sent before
        // then.
        confirmRefundButton.isEnabled = false
        confirmRefundButton.setOnClickListener {
            // Passes the activity itself, plus the optional toolbar color read from the extras.
            viewModel.viewIntent(PaymentRefundsViewModel.ViewIntent.Confirm(this, verifyToolbarColor))
        }
        // Routed through onBackPressed so the navigation arrow obeys the same Refunding lock.
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // Registered before onStart sends Start and tied to this activity's lifecycle.
        viewModel.state.observe(this, observer)
    }

    override fun onStart() {
        super.onStart()
        // Sent on every start, including a return from the background, with the refund info
        // re-read from the launching Intent.
        viewModel.viewIntent(PaymentRefundsViewModel.ViewIntent.Start(refundInfo))
    }

    override fun onStop() {
        super.onStop()
        // Paired with Start, so each visible period is bracketed by Start and Stop.
        viewModel.viewIntent(PaymentRefundsViewModel.ViewIntent.Stop)
    }

    override fun onBackPressed() {
        // The result delivered on this exit is whatever prepareResult last stored, normally
        // Canceled.
        if (isBackButtonEnabled) {
            super.onBackPressed()
        }
    }

    /**
     * A getter rather than a cached field: each access unparcels the extra again and throws
     * IllegalArgumentException when it was never set.
     */
    private val refundInfo: RefundInfo
        get() = intent.getParcelableExtra(REQUEST_EXTRA_REFUND_INFO)
            ?: throw IllegalArgumentException("Card payment must be specified")

    // -1 marks a missing tax amount
    private val taxAmount: Long?
        get() = intent.getLongExtra(REQUEST_EXTRA_TAX_AMOUNT, -1L).takeIf { it != -1L }

    private val receiptNumber: String?
        get() = intent.getStringExtra(REQUEST_EXTRA_RECEIPT_NUMBER)

    /**
     * Int.MIN_VALUE is IntentBuilder's default when toolbarColor was never called, so that case
     * reads back as null.
     */
    private val verifyToolbarColor : Int?
        get() = intent.getIntExtra(REQUEST_EXTRA_VERIFY_TOOLBAR_COLOR, Int.MIN_VALUE).takeIf { it != Int.MIN_VALUE }

    /**
     * amount is the refund amount and originalAmount is the full card payment amount. They differ
     * when IntentBuilder.refundAmount set a partial refund.
     */
    private fun prepareHeader(currency: Currency, amount: Long, originalAmount: Long, taxAmount: Long?) {
        val formattedAmount = formatCurrency(currency, amount)
        val formattedOriginalAmount = formatCurrency(currency, originalAmount)

        amountTextView.text = formattedAmount

        // The first %@ in the string resource becomes the bold refund amount and the second the
        // bold original amount, and the result is then parsed as HTML. For example, a template
        // "Refund %@ of %@" would become "Refund <b>X</b> of <b>Y</b>". A missing placeholder
        // leaves the text unchanged.
        amountDescTextView.text = HtmlCompat.fromHtml(
            getString(R.string.refunds_amount_description)
                    .replaceFirst("%@", "<b>$formattedAmount</b>")
                    .replaceFirst("%@", "<b>$formattedOriginalAmount</b>"),
            HtmlCompat.FROM_HTML_MODE_COMPACT
        )

        // Null means no tax was passed, which IntentBuilder encodes as -1. In that case both the
        // tax label and its value are removed from the layout.
        if (taxAmount != null) {
            taxAmountTextView.text = formatCurrency(currency, taxAmount)
            taxAmountTextView.setVisibility(View.VISIBLE)

            taxDescTextView.setVisibility(View.VISIBLE)
        }
        else {
            taxAmountTextView.setVisibility(View.GONE)

            taxDescTextView.setVisibility(View.GONE)
        }
    }

    private fun prepareFooter(date: Date?, cardLastDigits: String?, cardType: String?, receiptNumber: String?) {
        // Tracks whether a row has been shown yet, because the first visible row hides its top
        // divider. For example, with no date the card row comes first and gets hideDivider true,
        // while the receipt row keeps its divider.
        var isFirstItem = true

        if (date != null) {
            // Formats the date LONG and the time SHORT in the device's default locale.
            val dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT)

            addInfoItem(dateInfoContainer,
                VectorDrawableCompat.create(resources, R.drawable.refunds_calendar, theme),
                null,
                getString(R.string.refunds_date),
                dateFormat.format(date),
                isFirstItem)

            isFirstItem = false
        } else {
            dateInfoContainer.visibility = View.GONE
        }

        if (cardLastDigits != null) {
            addInfoItem(cardInfoContainer,
                VectorDrawableCompat.create(resources, R.drawable.dingbatz_card_black_24dp, theme),
                VectorDrawableCompat.create(resources, cardType.getDingbatForCardType(), theme),
                getString(R.string.refunds_card),
                "\u2022\u2022\u2022\u2022 $cardLastDigits",
                isFirstItem)

            isFirstItem = false
        } else {
            cardInfoContainer.visibility = View.GONE
        }

        if (receiptNumber != null) {
            addInfoItem(receiptInfoContainer,
                VectorDrawableCompat.create(resources, R.drawable.dingbatz_receipt_black_24dp, theme),
                null,
                getString(R.string.refunds_receipt_number),
                receiptNumber,
                isFirstItem)
        } else {
            receiptInfoContainer.visibility = View.GONE
        }
    }

    /**
     * Fills one row container that already exists in the layout and makes it visible. Rows without
     * data are hidden by prepareFooter instead.
     */
    private fun addInfoItem(itemView: View, leftIcon: Drawable?, rightIcon: Drawable?,
                            text: String, content: String, hideDivider: Boolean) {
        val startIcon: ImageView = itemView.findViewById(R.id.refunds_info_item_icon_start)
        val endIcon: ImageView = itemView.findViewById(R.id.refunds_info_item_icon_end)
        val titleView: TextView = itemView.findViewById(R.id.refunds_info_item_title)
        val contentView: TextView = itemView.findViewById(R.id.refunds_info_item_content)
        val topDivider = itemView.findViewById<View>(R.id.refunds_info_item_top_divider)

        itemView.setVisibility(View.VISIBLE)
        titleView.setText(text)
        contentView.setText(content)

        startIcon.setImageDrawable(leftIcon)

        endIcon.setImageDrawable(rightIcon)
        // The right icon is optional, and GONE removes its space when it is absent.
        endIcon.setVisibility(if (rightIcon != null) View.VISIBLE else View.GONE)

        // Uses INVISIBLE rather than GONE so the divider's space is kept and every row keeps the
        // same height.
        topDivider.visibility = if (hideDivider) View.INVISIBLE else View.VISIBLE
    }

    /**
     * The result code is always RESULT_OK, and outcomes differ only by the RefundResult payload.
     * The request extras are echoed back so the caller can match the result to its request.
     */
    private fun prepareResult(result: RefundResult) {
        val resultIntent = Intent().apply {
            putExtra(RESULT_EXTRA_REQUEST, intent.extras)
            putExtra(RESULT_EXTRA_PAYLOAD, result)
        }

        setResult(Activity.RESULT_OK, resultIntent)
    }

    private fun onCompleted(state: PaymentRefundsViewModel.State.Completed) {
        // The result is stored before finish so the caller receives Completed.
        prepareResult(RefundResult.Completed(state.payload))
        finish()
    }

    private fun onFailed(state: PaymentRefundsViewModel.State.Failed) {
        // The result is stored before finish so the caller receives Failed with its reason.
        prepareResult(RefundResult.Failed(state.reason))
        finish()
    }

    private fun onRefunding() {
        // Shows the wait text and blocks repeated taps while refunding.
        confirmRefundButton.setText(R.string.refunds_confirm_button_please_wait)
        confirmRefundButton.isEnabled = false
    }

    private fun onWaitingConfirmation() {
        confirmRefundButton.setText(R.string.refunds_confirm_button)
        confirmRefundButton.isEnabled = true
    }

    /**
     * Collects launch parameters. build requires cardPayment and reference, and it encodes
     * optional values with the markers that the activity's getters decode.
     */
    class IntentBuilder constructor(private val context: Context) {
        private var cardPayment: CardPaymentPayload? = null
        private var reference: TransactionReference? = null
        private var refundAmount: Long? = null
        private var taxAmount: Long? = null
        private var receiptNumber: String? = null
        /**
         * Int.MIN_VALUE means unset, and RefundsActivity.verifyToolbarColor maps it back to null.
         */
        private var verifyToolbarColor: Int = Int.MIN_VALUE

        fun cardPayment(value: CardPaymentPayload): IntentBuilder {
            cardPayment = value
            return this
        }

        fun reference(value: TransactionReference): IntentBuilder {
            reference = value
            return this
        }

        fun refundAmount(value: Long): IntentBuilder {
            refundAmount = value
            return this
        }

        fun taxAmount(value: Long): IntentBuilder {
            taxAmount = value
            return this
        }

        fun receiptNumber(value: String?): IntentBuilder {
            receiptNumber = value
            return this
        }

        fun toolbarColor(value: Int): IntentBuilder {
            verifyToolbarColor = value
            return this
        }

        fun build(): Intent {
            // Throws IllegalArgumentException when cardPayment or reference was not set.
            val payment = cardPayment ?: throw IllegalArgumentException("Card payment must be specified")
            val refundInfo = RefundInfo
                .Builder(payment)
                .reference(reference ?: throw IllegalArgumentException("Reference must be specified"))
                .amount(refundAmount ?: payment.amount)
                .build()

            return Intent(context, RefundsActivity::class.java).apply {
                putExtra(REQUEST_EXTRA_REFUND_INFO, refundInfo)
                // Null tax is stored as -1L, which the activity's taxAmount turns back into null.
                putExtra(REQUEST_EXTRA_TAX_AMOUNT, taxAmount ?: -1L)
                // A null receipt number is stored as a null extra, so the footer hides the receipt
                // row.
                putExtra(REQUEST_EXTRA_RECEIPT_NUMBER, receiptNumber)
                putExtra(REQUEST_EXTRA_VERIFY_TOOLBAR_COLOR, verifyToolbarColor)
            }
        }
    }
}
