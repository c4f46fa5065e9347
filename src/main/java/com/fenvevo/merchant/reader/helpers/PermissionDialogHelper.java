/*
 * Shows a permission explanation dialog for an activity, passing the title, message and
 * continue-button values through unchanged.
 */
package com.fenvevo.merchant.reader.helpers;

import android.app.Activity;

import com.fenvevo.merchant.reader.ui.interfaces.PermissionExplanationDialogListener;
import com.fenvevo.merchant.reader.ui.views.PermissionExplanationDialog;

import javax.inject.Inject;

/**
 * Dialog helper class for viewing dialog popups
 */
public class PermissionDialogHelper {

    /**
     * Empty constructor marked for injection, so the container can create the helper.
     */
    @Inject
    public PermissionDialogHelper() {}

    /**
     * Builds a new dialog on each call and applies the cancelable flag before showing it, so the
     * flag holds from the moment the dialog appears.
     */
    public void showPermissionExplanationDialog(Activity activity,
            PermissionExplanationDialogListener listener, int title, int message,
            int continueText, boolean cancelable) {
            PermissionExplanationDialog permissionDialog =
                    new PermissionExplanationDialog(
                            activity,
                            listener,
                            title,  // Title
                            message, // Message
                            continueText); // Continue button
      permissionDialog.setCancelable(cancelable);
      permissionDialog.show();
    }
}
