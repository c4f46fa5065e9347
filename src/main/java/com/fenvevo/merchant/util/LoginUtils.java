/*
 * Shows the SDK's login-failed alert on a given activity.
 */
package com.fenvevo.merchant.util;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.fenvevo.merchant.R;

/**
 * What the SDK tells the user about the merchant's login.
 */
public final class LoginUtils {

    private LoginUtils() {
    }

    /**
     * Says that the merchant is not (or no longer) logged in, so the login has to be done again;
     * onDismiss (or nothing, when null) runs when the user closes the dialog.
     */
    public static void showLoginFailedDialog(Activity activity, DialogInterface.OnClickListener onDismiss) {
        // Not cancelable, so back and outside taps leave it open and OK is the user's only way
        // out, which means onDismiss runs whenever the user closes it; show() displays at once, so
        // the activity must be running.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.sumup_login_failed_title)
                .setMessage(R.string.sumup_login_failed_message)
                .setCancelable(false)
                .setPositiveButton(R.string.sumup_btn_ok, onDismiss)
                .show();
    }
}
