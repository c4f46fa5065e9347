/*
 * Shows the screen asking the user to switch the card reader on: an image of the reader and an
 * animated arrow, placed at the top or at the side depending on the model. onCreate postpones the
 * enter transition for at most one second. onReaderIsSwitchedOff sets the images and then starts
 * that transition. The arrow animation is not started when it is created. The listener added in
 * onCreate starts it when the enter transition ends.
 */
package com.zalsavel.payments.android.ui.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.ui.R

import java.util.concurrent.TimeUnit

internal class PowerOnReaderFragment : PaymentFragment() {

    override fun currentReaderBackground() = 2

    private lateinit var readerImage: ImageView
    private lateinit var readerBackground: View


    private lateinit var powerOnAnimationTop: ImageView
    private lateinit var powerOnAnimationSide: ImageView

    /**
     * Current arrow animation. onReaderIsSwitchedOff creates it, the enter-transition listener
     * starts it and onNotReaderIsSwitchedOff stops it.
     */
    private var animation: AnimatedVectorDrawableCompat? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The listener is added only when enterTransition is an androidx Transition. It reads the
        // field when the transition ends, so it starts the most recently created animation, or
        // nothing if none exists yet.
        enterTransition?.let {
            if (it is Transition) {
                it.addListener(object : TransitionListenerAdapter() {
                    override fun onTransitionEnd(transition: Transition) {
                        animation?.start()
                    }
                })
            }
        }

        // Postpone enter transition till the view is fully shown
        postponeEnterTransition(1, TimeUnit.SECONDS)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.payment_fragment_power_on, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        readerImage = view.findViewById(R.id.payment_power_on_reader_image)
        readerBackground = view.findViewById(R.id.payment_power_on_reader_background)

        powerOnAnimationTop = view.findViewById(R.id.payment_power_on_animation_top)
        powerOnAnimationSide = view.findViewById(R.id.payment_power_on_animation_side)

        view.findViewById<View>(R.id.back_button).setOnClickListener { viewIntent(PaymentViewModel.ViewIntent.Cancel) }
    }


    override fun onReaderIsSwitchedOff(state: PaymentViewModel.State.ReaderIsSwitchedOff) {
        readerImage.setImageResource(
            state.cardReaderInfo.model.toReaderResources(state.cardReaderInfo.color).image
        )
        // The when is exhaustive over ReaderModel. DatecsTouchV1 throws IllegalStateException
        // through error() instead of picking a drawable.
        val animationRes = when (state.cardReaderInfo.model) {
            ReaderModel.DatecsV1 -> R.drawable.anim_datecs_v1_power_on_arrow
            ReaderModel.DatecsV2 -> R.drawable.anim_datecs_v2_power_on_arrow
            ReaderModel.DatecsTouchV1 -> error("Internal reader should not be navigated to power on flow".toString())
            ReaderModel.Miura -> R.drawable.anim_miura_m6_power_on_arrow
            ReaderModel.MiuraContactless -> R.drawable.anim_miura_m10_power_on_arrow
        }

        // The previous animation is stopped before being replaced. The new one is not started
        // here.
        animation?.stop()
        animation = AnimatedVectorDrawableCompat.create(requireContext(), animationRes)

        // Miura draws the arrow in the side view and every other model uses the top view. The
        // unused view is made INVISIBLE, so it keeps its space.
        when (state.cardReaderInfo.model) {
            ReaderModel.Miura -> {
                powerOnAnimationTop.visibility = View.INVISIBLE
                powerOnAnimationSide.apply {
                    visibility = View.VISIBLE
                    setImageDrawable(this@PowerOnReaderFragment.animation)
                }
            }
            else              -> {
                powerOnAnimationSide.visibility = View.INVISIBLE
                powerOnAnimationTop.apply {
                    visibility = View.VISIBLE
                    setImageDrawable(this@PowerOnReaderFragment.animation)
                }
            }
        }
        // Called only after both images are set, so the postponed transition shows a complete
        // screen.
        startPostponedEnterTransition()
    }

    /**
     * Drops the animation's callbacks and stops it, but keeps the field set.
     */
    private fun onNotReaderIsSwitchedOff() {
        animation?.clearAnimationCallbacks()
        animation?.stop()
    }

    companion object Factory : () -> PowerOnReaderFragment {
        override fun invoke() = PowerOnReaderFragment()
    }
}
