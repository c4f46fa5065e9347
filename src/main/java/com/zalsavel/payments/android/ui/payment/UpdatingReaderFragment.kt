/*
 * Shows a card reader update screen inside the payment flow, redrawing the same set of views for
 * three view-model states: update in progress, update failed and reader rebooting. Views are bound
 * in onViewCreated, so the state callbacks (overrides of PaymentFragment hooks) depend on that
 * having run first, as the lateinit fields are unset before then. Every callback ends by starting
 * the enter transition that onCreate postponed. The back button and the alternate-payments button
 * both send the same Cancel intent.
 */
package com.zalsavel.payments.android.ui.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.ui.R
import java.util.concurrent.TimeUnit

class UpdatingReaderFragment : PaymentFragment() {

  private lateinit var progressBar: ProgressBar
  private lateinit var progressText: TextView
  private lateinit var statusText: TextView
  private lateinit var readerImage: ImageView
  private lateinit var alternatePaymentsButton: View
  private lateinit var alternatePaymentsLabel: View
  /**
   * Read from the hosting activity's intent and false when the extra is absent; every state
   * callback uses it to show or hide the alternate-payments button and its hint together.
   */
  private var hasAlternatePaymentMethods = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Holds the enter transition until a state callback has filled the views, but no longer than
    // one second, after which it runs anyway.
    postponeEnterTransition(1, TimeUnit.SECONDS)
  }

  @Suppress("RedundantNullableReturnType")
  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? =
      inflater.inflate(R.layout.payment_fragment_updating_reader, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    readerImage = view.findViewById(R.id.payment_updating_reader_image)
    progressBar = view.findViewById(R.id.payment_updating_progress)
    progressText = view.findViewById(R.id.payment_updating_progress_value)
    statusText = view.findViewById(R.id.payment_updating_status_text)
    alternatePaymentsLabel = view.findViewById(R.id.payment_updating_hint)
    alternatePaymentsButton = view.findViewById(R.id.payment_updating_alternate_payments)

    // Choosing another payment method is handled as a cancel of this payment, exactly like the
    // back button.
    alternatePaymentsButton.setOnClickListener {
      viewIntent(PaymentViewModel.ViewIntent.Cancel)
    }
    view.findViewById<View>(R.id.back_button).setOnClickListener {
      viewIntent(PaymentViewModel.ViewIntent.Cancel)
    }
    hasAlternatePaymentMethods = requireActivity().intent.getBooleanExtra(
        "CardPaymentActivity::Request::HasAlternatePaymentMethods",
        false
    )
  }

  override fun onReaderUpdating(state: PaymentViewModel.State.ReaderUpdating) {
    // The picture depends on both the reader model and its color.
    readerImage.setImageResource(state.cardReaderInfo.model.toReaderResources(state.cardReaderInfo.color).image)
    // Determinate mode is needed for the progress value to show; for example, progress 42 sets the
    // bar to 42 and passes 42 to the percentage string.
    progressBar.isIndeterminate = false
    progressBar.progress = state.progress
    progressBar.setTint(R.color.brandLilac)
    progressText.text = getString(R.string.percentage, state.progress)
    progressText.visibility = View.VISIBLE
    statusText.setText(R.string.reader_update_payment_description)
    statusText.setTextColor(
        ContextCompat.getColor(
            requireContext(),
            R.color.textSecondary
        )
    )

    // This visibility block is repeated unchanged in all three callbacks, so the flag alone
    // decides it whatever the state.
    if (hasAlternatePaymentMethods) {
      alternatePaymentsButton.visibility = View.VISIBLE
      alternatePaymentsLabel.visibility = View.VISIBLE
    } else {
      alternatePaymentsButton.visibility = View.GONE
      alternatePaymentsLabel.visibility = View.GONE
    }
    // Called in each state, so whichever state arrives first releases the postponed transition.
    startPostponedEnterTransition()
  }

  override fun onUpdateFailed(state: PaymentViewModel.State.UpdateFailed) {
    readerImage.setImageResource(state.cardReaderInfo.model.toReaderResources(state.cardReaderInfo.color).image)
    // Failure shows an indeterminate bar with its progress reset to 0, tinted with a background
    // color instead of the brand color.
    progressBar.isIndeterminate = true
    progressBar.progress = 0
    progressBar.setTint(R.color.backgroundGroupedSecondary)
    // INVISIBLE rather than GONE keeps the percentage's space in the layout, so the views around
    // it do not shift between states.
    progressText.visibility = View.INVISIBLE
    statusText.setText(R.string.reader_update_fail_subtitle_network)
    statusText.setTextColor(
        ContextCompat.getColor(
            requireContext(),
            R.color.textError
        )
    )
    if (hasAlternatePaymentMethods) {
      alternatePaymentsButton.visibility = View.VISIBLE
      alternatePaymentsLabel.visibility = View.VISIBLE
    } else {
      alternatePaymentsButton.visibility = View.GONE
      alternatePaymentsLabel.visibility = View.GONE
    }
    startPostponedEnterTransition()
  }

  override fun onReaderRebooting(state: PaymentViewModel.State.ReaderRebooting) {
    readerImage.setImageResource(state.cardReaderInfo.model.toReaderResources(state.cardReaderInfo.color).image)
    // Rebooting reports no percentage, so the bar spins indeterminately in the brand color.
    progressBar.isIndeterminate = true
    progressBar.progress = 0
    progressBar.setTint(R.color.brandLilac)
    progressText.visibility = View.INVISIBLE
    statusText.setText(R.string.reader_update_reader_restarting)
    statusText.setTextColor(
        ContextCompat.getColor(
            requireContext(),
            R.color.textSecondary
        )
    )
    if (hasAlternatePaymentMethods) {
      alternatePaymentsButton.visibility = View.VISIBLE
      alternatePaymentsLabel.visibility = View.VISIBLE
    } else {
      alternatePaymentsButton.visibility = View.GONE
      alternatePaymentsLabel.visibility = View.GONE
    }
    startPostponedEnterTransition()
  }

  // The applied color is remembered in a tag so the same tint is not applied twice
  private fun ProgressBar.setTint(@ColorRes colorRes: Int) {
    // The tag holds the color resource id, not the resolved color; on the first call it is unset,
    // so the tint is always applied once.
    if (getTag(R.id.progress_bar_tint_color) == colorRes) {
      return
    }
    val color = ContextCompat.getColor(context, colorRes)
    val wrappedProgress = DrawableCompat.wrap(progressDrawable)
    val wrappedIndeterminate = DrawableCompat.wrap(indeterminateDrawable)
    // Both drawables get the color, so the bar keeps one tint when it switches between determinate
    // and indeterminate mode.
    DrawableCompat.setTint(wrappedProgress, color)
    DrawableCompat.setTint(wrappedIndeterminate, color)
    setTag(R.id.progress_bar_tint_color, colorRes)
  }

  /**
   * Implementing Function0 lets the companion itself serve as a () -> UpdatingReaderFragment
   * factory; each invoke builds a new fragment.
   */
  companion object Factory : Function0<UpdatingReaderFragment> {
    override fun invoke() = UpdatingReaderFragment()
  }
}
