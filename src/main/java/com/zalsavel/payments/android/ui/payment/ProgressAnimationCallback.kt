package com.zalsavel.payments.android.ui.payment

import android.graphics.drawable.Drawable
import androidx.vectordrawable.graphics.drawable.Animatable2Compat

// Loops the progress animation by restarting it on the next animation frame after it ends.
internal class ProgressAnimationCallback(val starter: ProgressAnimationStarter) :
    Animatable2Compat.AnimationCallback() {

    override fun onAnimationEnd(drawable: Drawable?) {
        // The restart is posted to the next frame rather than called inside the end callback.
        starter.fragment.tippingProgress.postOnAnimation(
            RestartAnimationRunnable(
                this
            )
        )
    }

}
