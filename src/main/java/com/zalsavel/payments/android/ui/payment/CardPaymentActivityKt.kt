/*
 * Turns an AlertDialog builder into a yes/no prompt that asks whether to cancel the purchase and
 * that the user cannot dismiss with back or an outside tap.
 */
package com.zalsavel.payments.android.ui.payment

import androidx.appcompat.app.AlertDialog
import com.zalsavel.payments.android.ui.R

internal fun AlertDialog.Builder.cancelPaymentPrompt(onPositive: () -> Unit, onNegative: () -> Unit) = this.apply {
  setMessage(context.getString(R.string.cancel_purchase_text))
  setNegativeButton(context.getString(R.string.no)) { di, _ ->
    onNegative()
    di.dismiss()
  }
  // Yes closes the dialog before its callback runs; No runs its callback first and closes
  // afterwards.
  setPositiveButton(context.getString(R.string.yes)) { di, _ ->
    di.dismiss()
    onPositive()
  }
  setCancelable(false)
}
