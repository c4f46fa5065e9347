/*
 * If the slide animator is cancelled, puts back the translationY that SlideIn saved in a view tag
 * before moving the view.
 */
package com.zalsavel.ui.transitions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.zalsavel.ui.R

class TranslationYRestoreListener (private val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator) {
        view.translationY = view.getTag(R.id.slide_transition_in_saved_transition_y) as Float
    }
}
