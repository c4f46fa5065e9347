/*
 * Builds the intent that opens this reader's setup screen; the screen itself is
 * ReaderLibrarySetupActivity's, and the intent adds only the checkout flag.
 */
package com.fenvevo.merchant.ui.Activities;

import android.content.Context;
import android.content.Intent;

/**
 * Setup of the PAX reader, which pairs through the Stone acquirer's library (StoneLibManager).
 */
public class PaxSetupActivity extends ReaderLibrarySetupActivity {

    public static Intent getIntent(Context context, boolean fromCheckout) {
        return new Intent(context, PaxSetupActivity.class).putExtra(EXTRA_FROM_CHECKOUT, fromCheckout);
    }
}
