/*
 * When run, sets the collapsing toolbar's height to ratio times the other view's current height,
 * so it must run after that view has been measured.
 */
package com.zalsavel.payments.android.ui.payment

import android.view.View
import android.view.ViewGroup
import com.google.android.material.appbar.CollapsingToolbarLayout

internal class ToolbarResizer(
        val layout: CollapsingToolbarLayout,
        val view: View,
        val ratio: Float): Runnable {

    override fun run() {
        val layoutParams: ViewGroup.LayoutParams = layout.layoutParams
        layoutParams.height = (view.height * ratio).toInt()
        layout.layoutParams = layoutParams
        layout.requestLayout()
    }
}
