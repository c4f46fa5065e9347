/*
 * The callback a permission's explanation dialog calls when its continue button is pressed.
 */
package com.fenvevo.merchant.reader.ui.interfaces;

/**
 * Hears the user go on from a permission's explanation (PermissionExplanationDialog).
 */
public interface PermissionExplanationDialogListener {

    void onPermissionContinueButtonClicked();
}
