/*
 * Enables the action and cancel controls only while the widget has content, and hides cancel while
 * it is empty.
 */
package com.zalsavel.payments.android.ui.payment

import android.view.View
import android.widget.Button
import android.widget.TextView

internal class SignatureControlsListener(
    private val action: Button,
    private val cancel: TextView
) : (Boolean) -> Unit {

    override fun invoke(isEmpty: Boolean) {
        updateControls(isEmpty)
    }

    private fun updateControls(isEmpty: Boolean) {
        action.isEnabled = !isEmpty
        cancel.isEnabled = !isEmpty
        // For example, when isEmpty is true both are disabled and cancel becomes INVISIBLE, which
        // keeps its space in the layout.
        cancel.visibility = if (isEmpty) View.INVISIBLE else View.VISIBLE
    }

}
