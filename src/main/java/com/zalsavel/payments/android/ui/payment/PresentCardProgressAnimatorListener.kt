/*
 * Runs when the card-presented fade-out ends. It stops the fragment's animations, restores the
 * front view's opacity after the fade left it at 0, and then shows and starts the progress
 * drawable there, if there is one.
 */
package com.zalsavel.payments.android.ui.payment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

internal class PresentCardProgressAnimatorListener(
    private val transitionListener: PresentCardProgressTransitionListener
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        transitionListener.fragment.stopAnimations()

        transitionListener.fragment.frontAnimationView.alpha = 1f
        transitionListener.fragment.frontAnimationView.setImageDrawable(transitionListener.fragment.progressDrawable)
        transitionListener.fragment.progressDrawable?.start()
    }
}
