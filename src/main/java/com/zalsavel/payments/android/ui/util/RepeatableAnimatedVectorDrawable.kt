/*
 * Loads a fresh animated vector into the image view on each start and hooks an AnimatableRestarter
 * so it loops. stop unhooks and stops the current one and forgets it, and start calls stop first,
 * so at most one looping animation is tied to the view.
 */
package com.zalsavel.payments.android.ui.util

import android.graphics.drawable.Animatable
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
) : Animatable {

    private var drawable: AnimatedVectorDrawableCompat? = null

    override fun start() {
        // Without this, the previous animation's restarter would keep looping it after a second
        // start.
        stop()
        // A null result means the resource couldn't be loaded; start then does nothing and
        // isRunning stays false.
        val animation = AnimatedVectorDrawableCompat.create(imageView.context, drawableRes) ?: return
        animation.registerAnimationCallback(AnimatableRestarter(imageView, animation))
        imageView.setImageDrawable(animation)
        drawable = animation
        animation.start()
    }

    override fun stop() {
        drawable?.let {
            // Clearing callbacks before stopping keeps the restarter from posting another start
            // when this run ends.
            it.clearAnimationCallbacks()
            it.stop()
        }
        drawable = null
    }

    /**
     * False whenever no animation is held, including before the first start.
     */
    override fun isRunning(): Boolean = drawable?.isRunning == true
}
