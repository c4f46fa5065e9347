/*
 * Shows the processing screen of a payment: the reader image, the amount, an optional installments
 * line and a spinning progress indicator. Views are looked up once the layout is inflated. The
 * Authorizing state then fills them and starts the spinner. The enter transition is held back on
 * creation and released only after that state is rendered, or after one second at most. The
 * spinner is stopped both when the view is destroyed and on detaching.
 */
package com.zalsavel.payments.android.ui.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.util.formatCurrency

import java.util.concurrent.TimeUnit

class ProcessingFragment : PaymentFragment() {

    /**
     * The companion is itself a no-argument function returning a new fragment, so the class can be
     * handed over wherever such a factory is expected.
     */
    companion object Factory : () -> ProcessingFragment {
        override fun invoke() = ProcessingFragment()
    }

    private lateinit var readerImage: ImageView
    private lateinit var viewAmount: TextView
    private lateinit var progressDrawable: CircularProgressDrawable
    private lateinit var installmentsOptionView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        postponeEnterTransition(1, TimeUnit.SECONDS)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.payment_fragment_processing, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.readerImage = view.findViewById(R.id.payment_processing_reader_image)
        this.viewAmount = view.findViewById(R.id.payment_processing_amount)
        this.installmentsOptionView = view.findViewById(R.id.payment_processing_installment_option)

        // Built here and kept in a field so the Authorizing state can start it later; the drawable
        // only spins once start() is called.
        val progressDrawable = CircularProgressDrawable(requireContext())
        progressDrawable.strokeWidth = resources.getDimension(R.dimen.card_reading_progress_stroke)
        progressDrawable.setColorSchemeColors(
            ResourcesCompat.getColor(
                resources,
                R.color.actionPrimaryBackgroundDefault,
                null
            )
        )

        this.progressDrawable = progressDrawable

        val progress = view.findViewById<ImageView>(R.id.payment_processing_progress)

        progress.setImageDrawable(progressDrawable)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        progressDrawable.stop()
    }

    override fun onAuthorizing(state: PaymentViewModel.State.Authorizing) {
        readerImage.setImageResource(state.cardReaderInfo.model.toReaderResources(state.cardReaderInfo.color).image)
        viewAmount.text = formatCurrency(state.info.currency, state.info.amount)
        progressDrawable.start()
        // When formatInstallments returns null, the line is hidden with GONE so it takes no space;
        // otherwise the text is shown as returned.
        formatInstallments(state.info)?.let {
            installmentsOptionView.text = it
            installmentsOptionView.visibility = View.VISIBLE
        } ?: let {
            installmentsOptionView.visibility = View.GONE
        }
        startPostponedEnterTransition()
    }

    override fun onDetaching() {
        super.onDetaching()
        progressDrawable.stop()
    }

    override fun currentReaderBackground() = 5
}
