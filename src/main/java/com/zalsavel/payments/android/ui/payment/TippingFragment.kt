/*
 * Waits for a gratuity amount while showing the card reader, and switches between a request view
 * and an error view as the view model's state changes. The enter transition is postponed until the
 * first state arrives. A listener on that transition then runs the looping progress animation
 * stored in postponedAnimation, and later state changes animate the error panel in or out with
 * delayed transitions. The progress helpers read and replace progressAnimation and
 * tippingProgress, and stopAnimations ends that loop when the fragment detaches or its view is
 * destroyed.
 */
package com.zalsavel.payments.android.ui.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.transition.Transition
import androidx.transition.TransitionInflater
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.zalsavel.payments.android.models.payment.PaymentViewModel.State.WaitingForGratuity
import com.zalsavel.payments.android.models.payment.PaymentViewModel.State.WrongGratuityValue
import com.zalsavel.payments.android.models.payment.PaymentViewModel.ViewIntent
import com.zalsavel.payments.android.payment.GratuityRequestType
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.util.formatCurrency
import java.util.concurrent.TimeUnit

class TippingFragment : PaymentFragment() {

    companion object Factory : () -> TippingFragment {

        /**
         * Lets the companion stand in as a () -> TippingFragment factory.
         */
        override fun invoke() = TippingFragment()

    }

    /**
     * Shared with the progress helpers: the starter replaces it, the restart runnable restarts it,
     * and stopAnimations stops it.
     */
    internal var progressAnimation: AnimatedVectorDrawableCompat? = null
    /**
     * Internal so the helpers can set its drawable and post restarts on it.
     */
    internal lateinit var tippingProgress: ImageView

    private lateinit var rootView: ViewGroup
    private lateinit var rootTippingRequest: View
    private lateinit var rootTippingError: View
    private lateinit var readerImage: ImageView
    private lateinit var rootOverlay: View
    private lateinit var viewAmount: TextView
    private lateinit var tippingTitle: TextView
    private lateinit var tippingDescription: TextView
    private lateinit var errorTitle: TextView
    private lateinit var errorMessage: TextView
    private lateinit var readerBackground: ImageView
    private lateinit var readerPreviousBackground: ImageView

    /**
     * True from onCreate until the first gratuity or error state releases the postponed enter
     * transition; after that, state changes animate through TransitionManager instead.
     */
    private var hasScheduledAnimation = false
    /**
     * Set by onWaitingForGratuity, run once and then cleared when the enter transition ends, and
     * cleared by stopAnimations so that a late transition end starts nothing.
     */
    private var postponedAnimation: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (enterTransition as Transition?)?.addListener(object : TransitionListenerAdapter() {
            // Attached only when an enter transition is set, because the nullable cast gives null
            // when enterTransition is null.
            override fun onTransitionEnd(transition: Transition) {
                postponedAnimation?.invoke()
                postponedAnimation = null
            }
        })

        // Holds the screen back for up to one second so it does not animate in before its text and
        // images are filled.
        postponeEnterTransition(1, TimeUnit.SECONDS)
        hasScheduledAnimation = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.payment_fragment_tipping, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        rootView = view.findViewById(R.id.payment_tipping_root_view)
        rootTippingRequest = view.findViewById(R.id.payment_tipping_request_view)
        rootTippingError = view.findViewById(R.id.payment_tipping_error_view)
        rootOverlay = view.findViewById(R.id.payment_tipping_overlay)
        readerImage = view.findViewById(R.id.payment_tipping_reader_image)
        viewAmount = view.findViewById(R.id.payment_tipping_amount)
        tippingProgress = view.findViewById(R.id.payment_tipping_progress_animation)
        tippingTitle = view.findViewById(R.id.payment_tipping_title)
        tippingDescription = view.findViewById(R.id.payment_tipping_description)
        errorTitle = view.findViewById(R.id.payment_tipping_error_title)
        errorMessage = view.findViewById(R.id.payment_tipping_error_message)
        readerBackground = view.findViewById(R.id.payment_tipping_background)
        readerPreviousBackground =
            view.findViewById(R.id.payment_tipping_previous_reader_background)

        // The drawable is created now so it is ready when onWaitingForGratuity makes this view
        // visible.
        val previousBackgroundResource = if (previousReaderBackground() == 1) {
            R.drawable.payment_circle_reconnecting
        } else {
            R.drawable.payment_circle_power_on
        }
        readerPreviousBackground.setImageDrawable(
            VectorDrawableCompat.create(
                resources,
                previousBackgroundResource,
                null
            )
        )

        view.findViewById<View>(R.id.back_button).setOnClickListener {
            viewIntent(ViewIntent.Cancel)
        }
    }

    override fun onWaitingForGratuity(state: WaitingForGratuity) {

        // The image is picked from both the reader model and its color.
        readerImage.setImageResource(
            state.cardReaderInfo.model.toReaderResources(
                state.cardReaderInfo.color
            ).image
        )

        readerPreviousBackground.visibility = View.VISIBLE

        viewAmount.text = formatCurrency(
            state.info.currency, state.info.amount
        )
        // GratuityRequestType.Total gets the total-style texts; every other mode falls through to
        // the extra-style texts.
        if (state.mode == GratuityRequestType.Total) {
            tippingTitle.setText(R.string.payment_enter_amount_gratuity_style_total)
            tippingDescription.setText(R.string.payment_enter_amount_gratuity_description_style_total)
        } else {
            tippingTitle.setText(R.string.payment_enter_amount_gratuity_style_extra)
            tippingDescription.setText(R.string.payment_enter_amount_gratuity_description_style_extra)
        }
        // Stored rather than run, so the progress loop starts only once the enter transition has
        // ended.
        postponedAnimation = ProgressAnimationStarter(
            this
        )
        // On the first state, releasing the postponed transition animates the whole screen in.
        // Later, beginDelayedTransition must come before the visibility changes below so that the
        // transition records and animates them.
        if (hasScheduledAnimation) {
            startPostponedEnterTransition()
            hasScheduledAnimation = false
        } else {
            val transition =
                TransitionInflater.from(requireContext())
                    .inflateTransition(R.transition.payment_tipping_hide_error)
            TransitionManager.beginDelayedTransition(rootView, transition)
        }
        // The error panel and overlay are hidden after the transition has been set up, so hiding
        // them is animated.
        rootTippingError.visibility = View.INVISIBLE
        rootOverlay.visibility = View.INVISIBLE
    }

    override fun onWrongGratuityValue(state: WrongGratuityValue) {
        errorTitle.text = state.error.title
        errorMessage.text = state.error.description

        // Uses the same first-state rule as onWaitingForGratuity, so an error that arrives first
        // also releases the enter transition.
        if (hasScheduledAnimation) {
            startPostponedEnterTransition()
            hasScheduledAnimation = false
        } else {
            val transition = TransitionInflater.from(requireContext())
                .inflateTransition(R.transition.payment_tipping_show_error)
            TransitionManager.beginDelayedTransition(rootView, transition)
        }
        // The error panel and overlay become visible after the show-error transition starts, so
        // the change is animated.
        rootTippingError.visibility = View.VISIBLE
        rootOverlay.visibility = View.VISIBLE
    }

    /**
     * Stops the loop here and again in onDestroyView; running stopAnimations twice does no harm,
     * since each step accepts an already stopped or null animation.
     */
    override fun onDetaching() {
        super.onDetaching()

        stopAnimations()
    }

    override fun onDestroyView() {
        stopAnimations()

        super.onDestroyView()
    }

    private fun stopAnimations() {
        // Cleared first so that a pending enter-transition end cannot start a new loop.
        postponedAnimation = null

        // Callbacks are removed before stop() so that any end notification cannot reach
        // ProgressAnimationCallback and queue a restart.
        progressAnimation?.clearAnimationCallbacks()
        progressAnimation?.stop()
        // Detaches the drawable from the view, so a restart runnable that is still queued only
        // restarts a drawable that is no longer shown.
        tippingProgress.setImageDrawable(null)
    }

    /**
     * Overrides the base class hook with a constant for this screen.
     */
    override fun currentReaderBackground(): Int {
        return 3
    }

}
