/*
 * Shows one message that can't be cancelled, then finishes with RESULT_CANCELED; it sets no layout
 * of its own.
 */
package com.fenvevo.merchant.ui.Activities;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fenvevo.merchant.R;

/**
 * The setup of a reader that an acquirer's own library pairs (Miura with Adyen, PAX with Stone).
 * Those libraries are not part of this build, so the screen says that the reader can't be set up
 * here and returns RESULT_CANCELED: the payment settings stay open.
 */
public abstract class ReaderLibrarySetupActivity extends AppCompatActivity {

    /**
     * Key of the checkout flag that the subclasses' getIntent methods put in; no code of this
     * class reads it.
     */
    static final String EXTRA_FROM_CHECKOUT = "from_checkout";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the dialog, so whatever ends the activity, the caller gets RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        // Not cancellable, so the back key or a tap outside doesn't dismiss it; only OK leaves,
        // through finish().
        new AlertDialog.Builder(this)
                .setMessage(R.string.sumup_reader_setup_unavailable)
                .setCancelable(false)
                .setPositiveButton(R.string.sumup_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }
}
