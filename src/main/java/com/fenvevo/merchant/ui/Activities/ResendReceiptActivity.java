/*
 * Shows ReceiptFragment for the transaction code from the intent, with no back stack entry, so
 * back leaves the screen.
 */
package com.fenvevo.merchant.ui.Activities;

import android.os.Bundle;

import com.fenvevo.merchant.R;
import com.fenvevo.merchant.ui.Fragments.ReceiptFragment;

/**
 * Sends the receipt of a transaction of the past again (its code in EXTRA_TRANSACTION_CODE).
 */
public class ResendReceiptActivity extends SumUpBaseActivity {

    public static final String EXTRA_TRANSACTION_CODE = "transaction_code";

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_container_transparent);
        // A recreated activity gets the fragment back from the fragment manager; if the extra is
        // missing, null is passed on as the code.
        if (savedInstanceState == null) {
            showFragment(ReceiptFragment.newInstance(getIntent().getStringExtra(EXTRA_TRANSACTION_CODE)), false);
        }
    }
}
