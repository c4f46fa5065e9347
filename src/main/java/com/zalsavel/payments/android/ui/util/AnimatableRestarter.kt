/*
 * An animation callback that starts the animatable again after each run ends, for as long as the
 * view stays attached.
 */
package com.zalsavel.payments.android.ui.util

import android.graphics.drawable.Drawable
import android.view.View
import androidx.vectordrawable.graphics.drawable.Animatable2Compat

/**
 * Starts [animatable] again each time it ends, so it loops while [view] is attached.
 */
class AnimatableRestarter(
    private val view: View,
    private val animatable: Animatable2Compat
) : Animatable2Compat.AnimationCallback() {

    override fun onAnimationEnd(drawable: Drawable?) {
        // Posting moves the restart out of the end callback to a later main-thread turn; the
        // attachment check ends the loop once the view leaves the window.
        view.post {
            if (view.isAttachedToWindow) animatable.start()
        }
    }
}
