/*
 * Both methods build an indeterminate ProgressDialog. getProcessingDialog also fixes the message,
 * blocks cancelling and shows the dialog, while getDialog leaves showing and cancelling to the
 * caller.
 */
package com.fenvevo.merchant.helpers;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.fenvevo.merchant.R;

/**
 * The SDK's progress dialogs, shown while it waits for its back end.
 */
public final class ProgressDialogHelper {

    private ProgressDialogHelper() {
    }

    /** A "processing" dialog that the user can't cancel, already shown. */
    public static Dialog getProcessingDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.sumup_processing));
        dialog.setIndeterminate(true);
        // Back presses and outside taps cannot close it, so the code that showed it must dismiss
        // it.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /** A progress dialog with the message, for the caller to show. */
    public static Dialog getDialog(Context context, int messageId) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(messageId));
        dialog.setIndeterminate(true);
        return dialog;
    }
}
