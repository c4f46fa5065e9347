/*
 * Slides a view vertically into place when it appears. The view starts delta pixels away from its
 * captured translationY and animates back to it. delta comes from the deltaY dimension attribute
 * or from setDelta, and with delta 0 no animation is made. The view's translationY before the jump
 * is kept in a view tag for TranslationYRestoreListener.
 */
package com.zalsavel.ui.transitions

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.transition.TransitionValues
import androidx.transition.Visibility
import com.zalsavel.ui.R

class SlideIn : Visibility {

    private var delta = 0f

    constructor() : super()
    /**
     * getDimension converts the attribute to pixels; the typed array is recycled even if the read
     * fails.
     */
    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        context.obtainStyledAttributes(attr, R.styleable.SlideIn).apply {
            try {
                delta = getDimension(R.styleable.SlideIn_deltaY, 0f)
            } finally {
                recycle()
            }
        }
    }

    fun setDelta(delta: Float) {
        this.delta = delta
    }

    override fun captureStartValues(transitionValues: TransitionValues) {
        super.captureStartValues(transitionValues)
        transitionValues.values[PROPNAME_TRANSLATE_Y] = transitionValues.view.translationY
    }

    override fun onAppear(sceneRoot: ViewGroup?,
        view: View?, startValues: TransitionValues?, endValues: TransitionValues?): Animator? {
        // Example: a captured translationY of 0 and a delta of 40 animate from 40 to 0; with no
        // captured value, 0 is used.
        val startTranslationY = startValues?.values?.get(PROPNAME_TRANSLATE_Y) as Float? ?: 0f
        return if (delta != 0f && view != null) {
            createAnimator(view, delta + startTranslationY, startTranslationY)
        } else {
            null
        }
    }

    private fun createAnimator(view: View,
        startValue: Float,
        endValue: Float
    ): Animator {
        view.setTag(R.id.slide_transition_in_saved_transition_y, view.translationY)
        view.translationY = startValue
        return ObjectAnimator.ofFloat(view, "translationY", startValue, endValue).apply {
            addListener(TranslationYRestoreListener(view))
        }
    }

    private companion object {
        private const val PROPNAME_TRANSLATE_Y: String = "zalsavel:transition:translation:value"
    }
}
