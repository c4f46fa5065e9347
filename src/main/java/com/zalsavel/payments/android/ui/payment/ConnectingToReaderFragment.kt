/*
 * Shows the reader connection screen of a payment flow for three view-model states: connecting to
 * a reader, waiting for it, and waking it up. State changes reach the fragment through
 * stateObserver, which routes each state to a handler or, for any other state, stops the pulse
 * animation. The enter transition is postponed in onCreate, and whichever handler runs first
 * configures and starts it. After that, each state change animates the swap of the description
 * texts instead. A looping pulse drawable is started through postponedAnimation when the enter
 * transition ends, and it is torn down by stopAnimationsAndCleanUp.
 */
package com.zalsavel.payments.android.ui.payment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.transition.Transition
import androidx.transition.TransitionInflater
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.payment.CardEntryStatus
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.ui.R
import java.util.concurrent.TimeUnit

internal class ConnectingToReaderFragment : PaymentFragment() {

    /**
     * True from onCreate until the first state handler runs, so only that first handler sets up
     * and starts the postponed enter transition.
     */
    private var isAnimationPostponed = false

    /**
     * The running pulse drawable, or null when none is running; startPulseAnimation checks it so
     * the pulse is never started twice.
     */
    private var animation: AnimatedVectorDrawableCompat? = null
    /**
     * Set by the state handlers and run by the enter transition's end listener; cleanup sets it to
     * null so a late transition end does not restart the pulse.
     */
    private var postponedAnimation: (() -> Unit)? = null

    private lateinit var paymentRootView: ViewGroup
    private lateinit var readerImage: ImageView
    private lateinit var pulseAnimationImage: ImageView
    private lateinit var readerPreviousBackground: ImageView
    private lateinit var presentCardAnimationHelper: View
    private lateinit var title: TextView
    private lateinit var subtitle: TextView
    private lateinit var connectingDescription: TextView
    private lateinit var wakingUpDescription: TextView

    override fun currentReaderBackground(): Int = 1

    /**
     * Any state other than the three reader states is passed on to stopAnimationsAndCleanUp, and
     * so is a null state.
     */
    override val stateObserver = object : Observer<PaymentViewModel.State> {
        override fun onChanged(state: PaymentViewModel.State) {
            dispatchState(state)
        }

        private fun dispatchState(state: PaymentViewModel.State?) {
            when (state) {
                is PaymentViewModel.State.ConnectingToReader -> {
                    onConnectingToReader(state)
                }

                is PaymentViewModel.State.WaitingForReader -> {
                    onWaitingForReader(state)
                }

                is PaymentViewModel.State.WakingUpReader -> {
                    onWakingUpReader(state)
                }

                else -> {
                    stopAnimationsAndCleanUp()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The enter transition waits for the first reader state, but the one-second timeout lets
        // it start anyway if no state arrives in time.
        postponeEnterTransition(1, TimeUnit.SECONDS)
        (enterTransition as? Transition)?.addListener(object : TransitionListenerAdapter() {
            override fun onTransitionEnd(transition: Transition) {
                postponedAnimation?.invoke()
            }
        })
        isAnimationPostponed = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.payment_fragment_restoring_connection, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        paymentRootView = view.findViewById(R.id.payment_reconnect_root_view)
        readerImage = view.findViewById(R.id.payment_connecting_reader_image)
        pulseAnimationImage = view.findViewById(R.id.payment_pulse_animation)
        title = view.findViewById(R.id.payment_connecting_title)
        subtitle = view.findViewById(R.id.payment_connecting_sub_title)
        connectingDescription = view.findViewById(R.id.payment_connecting_description)
        wakingUpDescription = view.findViewById(R.id.payment_wake_up_description)
        readerPreviousBackground = view.findViewById(R.id.payment_connecting_previous_reader_background)
        presentCardAnimationHelper = view.findViewById(R.id.payment_connecting_enter_from_present_card_animation_helper)

        view.findViewById<View>(R.id.back_button).setOnClickListener {
            viewIntent(PaymentViewModel.ViewIntent.Cancel)
        }
    }

    /**
     * The pulse is stopped here so its end callback cannot post a restart onto a view that has
     * been torn down.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        stopAnimationsAndCleanUp()
    }

    override fun onConnectingToReader(state: PaymentViewModel.State.ConnectingToReader) {
        readerImage.setImageResource(state.cardReaderInfo.model.toReaderResources(state.cardReaderInfo.color).image)
        title.visibility = View.VISIBLE
        subtitle.text = state.cardReaderInfo.name

        // This is assigned before the transition starts, so the pulse begins when the enter
        // transition finishes.
        postponedAnimation = ::startPulseAnimation

        //for animation like the wakingUpDescription
        if (isAnimationPostponed) {
            configureEnterTransition(state.info)
            startPostponedEnterTransition()
            isAnimationPostponed = false
        } else {
            // On later state changes, the visibility swap below is animated: endTransitions
            // settles any running transition first, and beginDelayedTransition then records the
            // current layout.
            val transitions =
                TransitionInflater.from(requireContext()).inflateTransition(R.transition.payment_reconnect_description_animation)
            TransitionManager.endTransitions(paymentRootView)
            TransitionManager.beginDelayedTransition(paymentRootView, transitions)
        }
        connectingDescription.visibility = View.VISIBLE
        wakingUpDescription.visibility = View.INVISIBLE

    }

    private fun onWaitingForReader(state: PaymentViewModel.State.WaitingForReader) {
        readerImage.setImageResource(state.cardReaderInfo.model.toReaderResources(state.cardReaderInfo.color).image)
        title.visibility = View.VISIBLE
        subtitle.text = state.cardReaderInfo.name
        // Same enter or change transition logic as onConnectingToReader, with the connecting
        // description shown.
        if (isAnimationPostponed) {
            configureEnterTransition(state.info)
            startPostponedEnterTransition()
            isAnimationPostponed = false
        } else {
            val transitions =
                TransitionInflater.from(requireContext()).inflateTransition(R.transition.payment_reconnect_description_animation)
            TransitionManager.endTransitions(paymentRootView)
            TransitionManager.beginDelayedTransition(paymentRootView, transitions)
        }
        connectingDescription.visibility = View.VISIBLE
        wakingUpDescription.visibility = View.INVISIBLE
        postponedAnimation = ::startPulseAnimation
        startPostponedEnterTransition()
    }

    override fun onWakingUpReader(state: PaymentViewModel.State.WakingUpReader) {
        readerImage.setImageResource(state.cardReaderInfo.model.toReaderResources(state.cardReaderInfo.color).image)
        title.visibility = View.VISIBLE
        subtitle.text = state.cardReaderInfo.name
        // Same as onWaitingForReader, but the waking-up description replaces the connecting one.
        if (isAnimationPostponed) {
            configureEnterTransition(state.info)
            startPostponedEnterTransition()
            isAnimationPostponed = false
        } else {
            val transitions =
                TransitionInflater.from(requireContext()).inflateTransition(R.transition.payment_reconnect_description_animation)
            TransitionManager.endTransitions(paymentRootView)
            TransitionManager.beginDelayedTransition(paymentRootView, transitions)
        }
        connectingDescription.visibility = View.INVISIBLE
        wakingUpDescription.visibility = View.VISIBLE
        postponedAnimation = ::startPulseAnimation
        startPostponedEnterTransition()
    }

    private fun stopAnimationsAndCleanUp() {
        // Callbacks are cleared before stop so the end callback cannot post another start of the
        // loop.
        animation?.clearAnimationCallbacks()
        animation?.stop()
        animation = null
        // The drawable is removed from the view, so a later startPulseAnimation begins from a new
        // instance.
        pulseAnimationImage.setImageDrawable(null)
        postponedAnimation = null
    }

    private fun startPulseAnimation() {
        if (animation != null) {
            return
        }

        animation = AnimatedVectorDrawableCompat.create(requireContext(), R.drawable.payment_reconnect_pulse_animation)
        pulseAnimationImage.setImageDrawable(animation)
        // The pulse loops: each end posts a restart on the next animation frame. This continues
        // until stopAnimationsAndCleanUp clears the callback.
        animation?.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
            override fun onAnimationEnd(drawable: Drawable?) {
                pulseAnimationImage.postOnAnimation {
                    animation?.start()
                }
            }
        })
        animation?.start()
    }

    private fun configureEnterTransition(info: TransactionInfo) {
        // A previousReaderBackground() value of 3 shows the tipping circle, and 4 shows the
        // present-card circle, or the additional-check circle when an SCA challenge is in
        // progress. Any other value shows nothing. For example, 4 with ScaChallenge gives
        // payment_circle_additional_check_card.
        val drawable: VectorDrawableCompat? = when (previousReaderBackground()) {
            3 -> VectorDrawableCompat.create(resources, R.drawable.payment_circle_tipping, null)
            4 -> {
                if (info.cardEntryStatus == CardEntryStatus.ScaChallenge) {
                    VectorDrawableCompat.create(resources, R.drawable.payment_circle_additional_check_card, null)
                } else {
                    VectorDrawableCompat.create(resources, R.drawable.payment_circle_present_card, null)
                }
            }
            else -> null
        }

        readerPreviousBackground.setImageDrawable(drawable)
        // The view is made INVISIBLE rather than GONE, so it keeps its place in the layout.
        readerPreviousBackground.visibility = if (drawable != null) View.VISIBLE else View.INVISIBLE

        if (info.cardEntryStatus != CardEntryStatus.ScaChallenge) {
            // Nothing in this class restores the id afterwards, so the helper view stays unmatched
            // for the rest of this view's life.
            presentCardAnimationHelper.id = View.NO_ID // drop the id so the transition does not match this helper view
        }
    }

    /**
     * The companion is a function of type () -> ConnectingToReaderFragment, so it can be passed as
     * a fragment factory; each call makes a new instance.
     */
    companion object Factory : () -> ConnectingToReaderFragment {
        override fun invoke(): ConnectingToReaderFragment =
            ConnectingToReaderFragment()
    }
}
