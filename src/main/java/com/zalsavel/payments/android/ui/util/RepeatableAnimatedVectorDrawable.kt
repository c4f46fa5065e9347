package com.zalsavel.payments.android.ui.util

import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

/**
 * Plays the animated vector [drawableRes] in [imageView] over and over between [start] and
 * [stop].
 */
class RepeatableAnimatedVectorDrawable(
    private val imageView: ImageView,
    @DrawableRes private val drawableRes: Int
) {

    private var drawable: AnimatedVectorDrawableCompat? = null

    fun start() {
        stop()
        val animation = AnimatedVectorDrawableCompat.create(imageView.context, drawableRes) ?: return
        animation.registerAnimationCallback(AnimatableRestarter(imageView, animation))
        imageView.setImageDrawable(animation)
        drawable = animation
        animation.start()
    }

    fun stop() {
        drawable?.let {
            it.clearAnimationCallbacks()
            it.stop()
        }
        drawable = null
    }
}
