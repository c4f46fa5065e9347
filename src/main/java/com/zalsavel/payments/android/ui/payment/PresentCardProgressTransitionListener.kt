/*
 * When the fragment's transition ends and the fragment is at least RESUMED, this plays the
 * card-presented animation on the reader background while fading the front animation view out. At
 * the end of the fade, PresentCardProgressAnimatorListener shows the progress drawable.
 */
package com.zalsavel.payments.android.ui.payment

import android.animation.ObjectAnimator

import androidx.lifecycle.Lifecycle
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.zalsavel.payments.android.ui.R

internal class PresentCardProgressTransitionListener(val fragment: PresentCardFragment) : TransitionListenerAdapter() {

    override fun onTransitionEnd(transition: Transition) {
        if (!fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            // do not transition if the fragment is not visible or going to not be visible
            return
        }
        val card = AnimatedVectorDrawableCompat.create(fragment.requireContext(),
            R.drawable.payment_circle_card_presented_animation
        )
        fragment.readerBackground.setImageDrawable(card)

        // Animates alpha from 1 to 0 through the view's alpha property, over a duration read from
        // an integer resource.
        val fadeOut = ObjectAnimator.ofFloat(fragment.frontAnimationView, "alpha", 1f, 0f)
        fadeOut.duration = fragment.resources.getInteger(R.integer.payment_enter_animation_duration).toLong()
        fadeOut.addListener(PresentCardProgressAnimatorListener(this))
        fadeOut.start()

        // Starts right after the fade, so both play together. create may return null, in which
        // case nothing plays.
        card?.start()
    }
}
