/*
 * Visibility transition that slides appearing views vertically into place. The start capture
 * records translationY, and onAppear animates from that value plus delta back to it. Only
 * appearing views get an animator here. The pre-animation translationY is kept in a view tag and
 * restored if the animation is cancelled.
 */
package com.zalsavel.payments.android.ui.transition

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.transition.TransitionValues
import androidx.transition.Visibility
import com.zalsavel.payments.android.ui.R

private const val PROPNAME_TRANSLATION = "zalsavel:transition:translation:value"

@Suppress("unused")
class SlideIn : Visibility {

    private var delta = 0.0f

    constructor()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val arr = context.obtainStyledAttributes(attrs, R.styleable.SlideIn)
        try {
            // getDimension returns pixels, so a dimension given in dp is already scaled for the
            // screen density.
            delta = arr.getDimension(R.styleable.SlideIn_deltaY, 0.0F)
        } finally {
            arr.recycle()
        }
    }

    fun setDelta(delta: Float) {
        this.delta = delta
    }

    override fun captureStartValues(transitionValues: TransitionValues) {
        super.captureStartValues(transitionValues)
        transitionValues.values[PROPNAME_TRANSLATION] = transitionValues.view.translationY
    }

    override fun onAppear(
        sceneRoot: ViewGroup,
        view: View?,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        // A view absent from the start scene has no start values, so y is 0. With delta 48 it then
        // moves from 48 to 0, rising from below its place.
        val y = startValues?.values?.get(PROPNAME_TRANSLATION) as Float? ?: 0f
        return if (delta == 0F || view == null) null else createAnimator(view, y + delta, y)
    }

    private fun createAnimator(view: View, startY: Float, endY: Float): Animator? {
        view.setTag(R.id.slide_transition_in_saved_transition_y, view.translationY)
        view.translationY = startY
        return ObjectAnimator.ofFloat(view, "translationY", startY, endY).apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator) {
                    view.translationY =
                        view.getTag(R.id.slide_transition_in_saved_transition_y) as Float
                }
            })
        }
    }
}
