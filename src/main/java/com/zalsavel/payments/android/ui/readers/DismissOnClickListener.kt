/*
 * A stateless dialog button listener that dismisses the dialog, whichever button was pressed.
 */
package com.zalsavel.payments.android.ui.readers

import android.content.DialogInterface

internal object DismissOnClickListener : DialogInterface.OnClickListener {

    override fun onClick(
        dialog: DialogInterface,
        which: Int
    ) {
        dialog.dismiss()
    }
}
