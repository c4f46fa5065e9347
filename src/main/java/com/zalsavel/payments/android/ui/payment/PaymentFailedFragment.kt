/*
 * Shows the failure screen of a payment. The layout's dismiss button finishes the host activity.
 * The Failed state arrives through the base class's onFailed hook, which fills the title and
 * message. The enter transition is held back from onCreate until that text is set, so the screen
 * does not animate in empty.
 */
package com.zalsavel.payments.android.ui.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.util.formatCurrency
import java.util.concurrent.TimeUnit

class PaymentFailedFragment : PaymentFragment() {

    companion object Factory : () -> PaymentFailedFragment {
        override fun invoke(): PaymentFailedFragment = PaymentFailedFragment()
    }

    private lateinit var errorMessage: TextView
    private lateinit var errorTitle: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Waits up to one second for onFailed to call startPostponedEnterTransition; if no Failed
        // state arrives by then, the transition starts anyway.
        postponeEnterTransition(1L, TimeUnit.SECONDS)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.payment_fragment_failed, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        errorTitle = view.findViewById(R.id.payment_failure_title)
        errorMessage = view.findViewById(R.id.payment_failure_sub_title)

        view.findViewById<Button>(R.id.payment_failure_dismiss).setOnClickListener {
            requireActivity().finish()
        }
    }

    override fun onFailed(state: PaymentViewModel.State.Failed) {
        val reason = state.reason

        val errorMessage: String = when (reason) {
            is TransactionFailureReason.BellowMinimum -> {
                val currency = formatCurrency(reason.currency, reason.minAmount).toString()
                // Every "%@" in the description is replaced by the minimum amount, formatted in
                // the reason's currency; other reasons use the description unchanged.
                reason.description.replace("%@", currency)
            }
            else -> reason.description
        }
        errorTitle.text = reason.title
        // The this. prefix is needed because the local errorMessage shadows the field.
        this.errorMessage.text = errorMessage

        startPostponedEnterTransition()
    }
}
