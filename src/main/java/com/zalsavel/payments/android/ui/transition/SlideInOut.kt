/*
 * Slide transition that uses one edge for appearing views and another for disappearing ones, by
 * setting slideEdge just before the base Slide builds each animator. Edges come from XML as
 * integers mapped by toGravity.
 */
package com.zalsavel.payments.android.ui.transition

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.transition.Slide
import androidx.transition.TransitionValues
import com.zalsavel.payments.android.ui.R

internal class SlideInOut : Slide {

    private var inEdge: Int = Gravity.BOTTOM
    private var outEdge: Int = Gravity.BOTTOM

    constructor() : super()

    /**
     * With this constructor a missing attribute reads as 0, which maps to Gravity.START. The
     * no-argument constructor keeps BOTTOM for both edges.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val arr = context.obtainStyledAttributes(attrs, R.styleable.SlideInOut)
        try {
            inEdge = arr.getInteger(R.styleable.SlideInOut_inEdge, 0).toGravity()
            outEdge = arr.getInteger(R.styleable.SlideInOut_outEdge, 0).toGravity()
        } finally {
            arr.recycle()
        }
    }

    override fun onAppear(
        sceneRoot: ViewGroup,
        view: View?,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        slideEdge = inEdge
        return super.onAppear(sceneRoot, view, startValues, endValues)
    }

    override fun onDisappear(
        sceneRoot: ViewGroup,
        view: View?,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        slideEdge = outEdge
        return super.onDisappear(sceneRoot, view, startValues, endValues)
    }

    /**
     * Values 0 to 3 map to START, END, TOP and BOTTOM. Any other value throws while the transition
     * is inflated.
     */
    private fun Int.toGravity(): Int = when {
        this == 0 -> Gravity.START
        this == 1 -> Gravity.END
        this == 2 -> Gravity.TOP
        this == 3 -> Gravity.BOTTOM
        else -> throw AssertionError("Unknown value $this")
    }
}
