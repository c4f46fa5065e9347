/*
 * Click listener that passes a row's reader model to that ReaderInfo's own onClick callback.
 */
package com.zalsavel.payments.android.ui.readers

import android.view.View

internal class ReaderClickListener(
    private val info: AvailableModelsAdapter.ReaderInfo
): View.OnClickListener {

    override fun onClick(v: View) {
        info.onClick(info.readerModel)
    }
}
