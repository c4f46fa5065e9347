/*
 * When the animator ends, restores the scaleX that Scale saved in a view tag, or 1 if none is
 * stored.
 */
package com.zalsavel.ui.transitions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.zalsavel.ui.R

class ScaleXRestoreListener (private val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.scaleX = view.getTag(R.id.scale_transition_saved_scale_x) as Float? ?: 1f
    }
}
