/*
 * A span that moves text up or down by a fraction of its ascent, for both measuring and drawing.
 */
package com.zalsavel.ui.spans

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

internal class BaselineShiftSpan(private val ratio: Float) : MetricAffectingSpan() {
    
    override fun updateDrawState(paint: TextPaint) {
        // Ascent is negative, so a ratio of 0.5 with ascent -20 adds -10 and raises the text.
        paint.baselineShift += (paint.ascent() * ratio).toInt()
    }

    override fun updateMeasureState(paint: TextPaint) {
        paint.baselineShift += (paint.ascent() * ratio).toInt()
    }
}
