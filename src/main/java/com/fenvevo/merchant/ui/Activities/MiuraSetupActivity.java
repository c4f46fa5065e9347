/*
 * Builds the intent for this reader's setup screen, whose behaviour all comes from
 * ReaderLibrarySetupActivity; the intent carries only the checkout flag.
 */
package com.fenvevo.merchant.ui.Activities;

import android.content.Context;
import android.content.Intent;

/**
 * Setup of the Miura reader, which pairs through the Adyen acquirer's library (AdyenLibManager).
 */
public class MiuraSetupActivity extends ReaderLibrarySetupActivity {

    public static Intent getIntent(Context context, boolean fromCheckout) {
        return new Intent(context, MiuraSetupActivity.class).putExtra(EXTRA_FROM_CHECKOUT, fromCheckout);
    }
}
