/*
 * Builds an alert dialog from resource ids and routes its positive button to a listener, so the
 * caller learns when the user has read the explanation.
 */
package com.fenvevo.merchant.reader.ui.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.ui.interfaces.PermissionExplanationDialogListener;

/**
 * Tells the user why the app asks for a permission before the system asks: a picture, a title, a
 * message and a button to go on, which tells the listener.
 */
public class PermissionExplanationDialog extends AlertDialog {

    public PermissionExplanationDialog(Activity activity, final PermissionExplanationDialogListener listener,
                                       int iconRes, int titleRes, int messageRes) {
        super(activity);
        setIcon(iconRes);
        setTitle(titleRes);
        // The message is turned into a string through the activity before it is set, while the
        // title and icon are passed on as ids.
        setMessage(activity.getString(messageRes));
        setButton(BUTTON_POSITIVE, activity.getString(R.string.sumup_btn_continue), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onPermissionContinueButtonClicked();
            }
        });
    }
}
