/*
 * Animates a view's scaleX and scaleY together during a transition. The start scale and the end
 * scale can each be fixed or fall back to the view's current scale. The capture methods store both
 * axes under private keys in the transition values. createAnimator reads them back, captures end
 * values itself when none are given, and builds an AnimatorSet only when an axis changes. Before
 * animating, the view's current scale is saved in view tags, and the restore listeners put it back
 * when each animator ends.
 */
package com.zalsavel.ui.transitions

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.transition.Transition
import androidx.transition.TransitionValues
import com.zalsavel.ui.R

class Scale : Transition {

    // -1 means the view's current scale is used
    private var startScale = -1f
    private var endScale = -1f

    constructor() : super()
    /**
     * Reads startScale and endScale from XML attributes, defaulting to -1; the typed array is
     * recycled even if a read throws.
     */
    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        context.obtainStyledAttributes(attr, R.styleable.Scale).apply {
            try {
                startScale = getFloat(R.styleable.Scale_startScale, -1f)
                endScale = getFloat(R.styleable.Scale_endScale, -1f)
            } finally {
                recycle()
            }
        }
    }

    fun setStartScale(scale: Float) {
        startScale = scale
    }

    fun setEndScale(scale: Float) {
        endScale = scale
    }

    override fun captureStartValues(transitionValues: TransitionValues) {
        // One value serves both axes: with startScale 0.5, scaleX and scaleY both start at 0.5;
        // with -1, each axis keeps the view's own value.
        val scaleX: Float = if (startScale == -1f) transitionValues.view.scaleX else startScale
        transitionValues.values[PROPNAME_SCALE_X] = scaleX
        val scaleY: Float = if (startScale == -1f) transitionValues.view.scaleY else startScale
        transitionValues.values[PROPNAME_SCALE_Y] = scaleY
    }

    override fun captureEndValues(transitionValues: TransitionValues) {
        val scaleX: Float = if (endScale == -1f) transitionValues.view.scaleX else endScale
        transitionValues.values[PROPNAME_SCALE_X] = scaleX
        val scaleY: Float = if (endScale == -1f) transitionValues.view.scaleY else endScale
        transitionValues.values[PROPNAME_SCALE_Y] = scaleY
    }

    override fun createAnimator(sceneRoot: ViewGroup,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        if (startValues == null) {
            return null
        }

        // A missing or non-Float entry ends the transition with no animator.
        val startScaleX = startValues.values[PROPNAME_SCALE_X] as Float? ?: return null
        val startScaleY = startValues.values[PROPNAME_SCALE_Y] as Float? ?: return null

        // With no end values, they are built for the same view through captureEndValues, so the
        // fixed endScale or the view's current scale applies.
        val endValuesValues = endValues ?: TransitionValues(startValues.view).apply {
            captureEndValues(this)
        }

        val endScaleX = endValuesValues.values.get(PROPNAME_SCALE_X) as Float? ?: return null
        val endScaleY = endValuesValues.values.get(PROPNAME_SCALE_Y) as Float? ?: return null

        return createAnimator(startValues.view,
            startScaleX,
            endScaleX,
            startScaleY,
            endScaleY)
    }

    private fun createAnimator(view: View,
        startScaleX: Float,
        endScaleX: Float,
        startScaleY: Float,
        endScaleY: Float
    ): Animator? {
        // For example, start 0.5/0.5 and end 1/1 produce an animator, while equal start and end
        // scales on both axes return null.
        if (startScaleX != endScaleX || startScaleY != endScaleY) {
            view.setTag(R.id.scale_transition_saved_scale_x, view.scaleX)
            view.setTag(R.id.scale_transition_saved_scale_y, view.scaleY)
            view.scaleX = startScaleX
            view.scaleY = startScaleY
            val animatorX = ObjectAnimator.ofFloat(view,
                "scaleX", startScaleX, endScaleX).apply {
                addListener(ScaleXRestoreListener(view))
            }
            val animatorY = ObjectAnimator.ofFloat(view,
                "scaleY", startScaleY, endScaleY).apply {
                addListener(ScaleYRestoreListener(view))
            }
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(animatorX, animatorY)
            return animatorSet
        }
        return null
    }

    private companion object {
        private const val PROPNAME_SCALE_X: String = "zalsavel:transition:scale:x"
        private const val PROPNAME_SCALE_Y: String = "zalsavel:transition:scale:y"
    }
}
