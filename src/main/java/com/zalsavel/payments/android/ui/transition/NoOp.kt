/*
 * Visibility transition whose appear and disappear animators change no view property. The
 * ValueAnimator has no listener or target, so its 0 to 1000 values go unused and it only takes up
 * time within the transition.
 */
package com.zalsavel.payments.android.ui.transition

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.transition.TransitionValues
import androidx.transition.Visibility

@Suppress("unused")
class NoOp : Visibility {

    constructor()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onAppear(
        sceneRoot: ViewGroup?,
        view: View?,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        return ValueAnimator.ofFloat(0f, 1000f)
    }

    override fun onDisappear(
        sceneRoot: ViewGroup,
        view: View?,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        return ValueAnimator.ofFloat(0f, 1000f)
    }

}
