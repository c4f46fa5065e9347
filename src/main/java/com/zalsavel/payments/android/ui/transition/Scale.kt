/*
 * Transition that animates a view's scaleX and scaleY between captured start and end scales. Each
 * capture stores a fixed scale under two private keys, or the view's current scale when none is
 * set. The fixed scale comes from XML or a setter. createAnimator reads the keys back and builds
 * an AnimatorSet that plays both axes together. The view's scale before the animation is kept in
 * view tags and put back when each axis ends.
 */
package com.zalsavel.payments.android.ui.transition

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.transition.Transition
import androidx.transition.TransitionValues
import com.zalsavel.payments.android.ui.R

private const val PROPNAME_SCALE_X = "zalsavel:transition:scale:x"
private const val PROPNAME_SCALE_Y = "zalsavel:transition:scale:y"

@Suppress("unused")
class Scale : Transition {

    // -1 means the view's current scale is used
    private var startScale: Float = -1f
    /**
     * A fixed end scale applies to both axes alike. Because -1 marks the unset case, a real scale
     * of -1 can't be requested.
     */
    private var endScale: Float = -1f

    constructor()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val arr = context.obtainStyledAttributes(attrs, R.styleable.Scale)
        try {
            startScale = arr.getFloat(R.styleable.Scale_startScale, -1f)
            endScale = arr.getFloat(R.styleable.Scale_endScale, -1f)
        } finally {
            arr.recycle()
        }
    }

    /**
     * Affects only values captured after the call.
     */
    fun setStartScale(scale: Float) {
        startScale = scale
    }

    fun setEndScale(scale: Float) {
        endScale = scale
    }

    override fun captureStartValues(transitionValues: TransitionValues) {
        transitionValues.values[PROPNAME_SCALE_X] =
            if (startScale == -1f) transitionValues.view.scaleX else startScale
        transitionValues.values[PROPNAME_SCALE_Y] =
            if (startScale == -1f) transitionValues.view.scaleY else startScale
    }

    override fun captureEndValues(transitionValues: TransitionValues) {
        transitionValues.values[PROPNAME_SCALE_X] =
            if (endScale == -1f) transitionValues.view.scaleX else endScale
        transitionValues.values[PROPNAME_SCALE_Y] =
            if (endScale == -1f) transitionValues.view.scaleY else endScale
    }

    override fun createAnimator(
        sceneRoot: ViewGroup,
        initialStartValues: TransitionValues?,
        initialEndValues: TransitionValues?
    ): Animator? {
        if (initialStartValues == null) return null

        val startSx = initialStartValues.values?.get(PROPNAME_SCALE_X) as Float? ?: return null
        val startSy = initialStartValues.values?.get(PROPNAME_SCALE_Y) as Float? ?: return null

        // A view with no end values, such as one being removed, gets end values captured on
        // itself. For example, endScale 0 gives an end scale of 0 while the start keeps its
        // captured value.
        val tmpEv = initialEndValues ?: TransitionValues(initialStartValues.view).also {
            captureEndValues(it)
        }

        val endSx = tmpEv.values?.get(PROPNAME_SCALE_X) as Float? ?: return null
        val endSy = tmpEv.values?.get(PROPNAME_SCALE_Y) as Float? ?: return null
        return createAnimator(initialStartValues.view, startSx, endSx, startSy, endSy)
    }

    private fun createAnimator(
        view: View,
        startSx: Float,
        endSx: Float,
        startSy: Float,
        endSy: Float
    ): Animator? {
        // Equal scales on both axes need no animation. Example: startScale 0.5, endScale unset and
        // the view at 1 gives 0.5 to 1 on each axis.
        if (startSx == endSx && startSy == endSy) return null
        // Saved before the view is forced to the start scale, so the listeners restore the
        // pre-animation value rather than endSx or endSy. A missing tag falls back to 1.
        view.setTag(R.id.scale_transition_saved_scale_x, view.scaleX)
        view.setTag(R.id.scale_transition_saved_scale_y, view.scaleY)
        view.scaleX = startSx
        view.scaleY = startSy
        val scaleX = ObjectAnimator.ofFloat(view, "scaleX", startSx, endSx)
        scaleX.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                val curScaleX =
                    view.getTag(R.id.scale_transition_saved_scale_x) as Float? ?: 1f
                view.scaleX = curScaleX
            }
        })
        val scaleY = ObjectAnimator.ofFloat(view, "scaleY", startSy, endSy)
        scaleY.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                val curScaleY =
                    view.getTag(R.id.scale_transition_saved_scale_y) as Float? ?: 1f
                view.scaleY = curScaleY
            }
        })
        return AnimatorSet().also {
            it.playTogether(scaleX, scaleY)
        }
    }

}
