/*
 * Shows the screen asking the user to connect a card reader during a payment. Its enter transition
 * is postponed in onCreate and started in onConnectReader. The back button sends Cancel to the
 * payment flow, and the connect button opens CardReadersActivity.
 */
package com.zalsavel.payments.android.ui.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.readers.CardReadersActivity
import java.util.concurrent.TimeUnit

class ConnectReaderFragment : PaymentFragment() {

    companion object Factory : () -> ConnectReaderFragment {

        override fun invoke(): ConnectReaderFragment {
            return ConnectReaderFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The one-second limit lets the transition run even if onConnectReader is not called in
        // time.
        postponeEnterTransition(1, TimeUnit.SECONDS)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.payment_fragment_connect_card_reader, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.back_button).setOnClickListener {
            // Back goes through viewIntent as a payment Cancel rather than closing the fragment
            // directly.
            viewIntent(PaymentViewModel.ViewIntent.Cancel)
        }

        view.findViewById<View>(R.id.payment_connect_card_reader_button)
            .setOnClickListener {
                val intent = CardReadersActivity.newIntent(requireContext(), true)
                startActivity(intent)
            }
    }

    override fun onConnectReader(state: PaymentViewModel.State.ConnectReader) {
        startPostponedEnterTransition()
    }
}
