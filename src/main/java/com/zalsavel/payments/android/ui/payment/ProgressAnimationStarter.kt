/*
 * Builds the looping progress animation for TippingFragment: it creates a fresh animated drawable,
 * puts it in tippingProgress and starts it. A ProgressAnimationCallback restarts it after each
 * end, and this runs until TippingFragment clears the callbacks.
 */
package com.zalsavel.payments.android.ui.payment

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.zalsavel.payments.android.ui.R

internal class ProgressAnimationStarter(val fragment: TippingFragment) : () -> Unit {

    override fun invoke() {
        startProgressAnimation()
    }

    private fun startProgressAnimation() {
        fragment.progressAnimation = AnimatedVectorDrawableCompat.create(
            fragment.requireContext(),
            R.drawable.payment_tipping_animation
        )
        fragment.tippingProgress.setImageDrawable(fragment.progressAnimation)
        // Each call registers its callback on a new drawable, so a starter that runs twice leaves
        // no callback on the old drawable.
        fragment.progressAnimation?.registerAnimationCallback(
            ProgressAnimationCallback(
                this
            )
        )
        fragment.progressAnimation?.start()
    }

}
