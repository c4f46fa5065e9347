/*
 * Turns a no-argument function into a view click listener that ignores the clicked view.
 */
package com.zalsavel.payments.android.ui.readers

import android.view.View

internal class BuyButtonClickListener(
    private val function: () -> Unit
): View.OnClickListener {

    override fun onClick(v: View) {
        function()
    }
}
