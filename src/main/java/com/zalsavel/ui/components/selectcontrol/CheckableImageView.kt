/*
 * An image view that keeps a checked flag and shows it through its drawable state and
 * accessibility info, so a state-list drawable or tint can react to it. Changing the flag
 * refreshes the drawable state. That calls onCreateDrawableState to add state_checked, then
 * drawableStateChanged to redraw.
 */
package com.zalsavel.ui.components.selectcontrol

import android.content.Context
import android.util.AttributeSet
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatImageView

class CheckableImageView : AppCompatImageView, Checkable {

    private var checked: Boolean = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun isChecked(): Boolean = checked

    /**
     * The drawable state is refreshed only on a real change, so repeated calls with the same value
     * do no work.
     */
    override fun setChecked(value: Boolean) {
        if (value != checked) {
            checked = value
            refreshDrawableState()
        }
    }

    override fun toggle() {
        isChecked = !checked
    }

    /**
     * Asks the superclass for one extra slot so that state_checked can be merged into the array it
     * builds.
     */
    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (isChecked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET)
        }
        return drawableState
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        invalidate()
    }

    override fun onInitializeAccessibilityEvent(event: AccessibilityEvent) {
        super.onInitializeAccessibilityEvent(event)
        event.isChecked = checked
    }

    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(info)
        info.isCheckable = true
        info.isChecked = checked
    }

    companion object {
        private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)
    }
}
