/*
 * Animates bounds like ChangeBounds, but the start or end bounds can come from another view found
 * by id. Each capture looks that view up among the transitioning view's ancestors, captures
 * ChangeBounds values on it and copies them into the transitioning view's values.
 */
package com.zalsavel.payments.android.ui.transition

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.transition.ChangeBounds
import androidx.transition.TransitionValues
import com.zalsavel.payments.android.ui.R

@Suppress("unused")
class ChangeBoundsByTarget : ChangeBounds {

    /**
     * View.NO_ID leaves that side captured from the transitioning view itself.
     */
    private var sourceId: Int = View.NO_ID
    private var targetId: Int = View.NO_ID

    constructor()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val arr = context.obtainStyledAttributes(attrs, R.styleable.ChangeBoundsByTarget)
        try {
            sourceId = arr.getResourceId(R.styleable.ChangeBoundsByTarget_sourceId, View.NO_ID)
            targetId = arr.getResourceId(R.styleable.ChangeBoundsByTarget_targetId, View.NO_ID)
        } finally {
            arr.recycle()
        }
    }

    override fun captureStartValues(transitionValues: TransitionValues) {
        val tv = sourceId.takeIf { it != View.NO_ID }?.let {
            createTransitionalValues(it, transitionValues.view)
        }
        if (tv == null) {
            super.captureStartValues(transitionValues)
        } else {
            super.captureStartValues(tv)
            // Keys stay as ChangeBounds wrote them, so the base createAnimator reads them as if
            // they were measured on this view.
            tv.values.forEach { (k, v) ->
                transitionValues.values?.put(k, v)
            }
        }
    }

    override fun captureEndValues(transitionValues: TransitionValues) {
        val tv = targetId.takeIf { it != View.NO_ID }?.let {
            createTransitionalValues(it, transitionValues.view)
        }
        if (tv == null) {
            super.captureEndValues(transitionValues)
        } else {
            super.captureEndValues(tv)
            tv.values.forEach { (k, v) ->
                transitionValues.values?.put(k, v)
            }
        }
    }

    override fun createAnimator(
        sceneRoot: ViewGroup,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        // With no end values, the target is looked up from the start view and its bounds are
        // captured. The view is then set back to the start view so the base animates that view. No
        // target means no animator.
        val tv = endValues
            ?: createTransitionalValues(targetId, startValues?.view)?.let {
                super.captureEndValues(it)
                it.view = startValues?.view
                it
            } ?: return null
        return super.createAnimator(sceneRoot, startValues, tv)
    }

    private fun createTransitionalValues(id: Int, sourceView: View?): TransitionValues? {
        var root = sourceView?.parent as? ViewGroup
        while (root != null) {
            // findViewById searches this ancestor's whole subtree, so the nearest ancestor holding
            // the id decides which view is used.
            val view = root.findViewById<View?>(id)
            if (view != null) {
                return TransitionValues(view)
            }
            root = root.parent as? ViewGroup
        }
        return null
    }
}
