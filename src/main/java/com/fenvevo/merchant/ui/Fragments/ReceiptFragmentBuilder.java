/*
 * Stores ReceiptFragment's arguments in a Bundle: a required transaction code and an optional
 * screen. injectArguments copies them back into the fragment's fields and rejects a fragment
 * without a code.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.os.Bundle;

import com.fenvevo.merchant.serverdriven.model.Screen;

/**
 * The arguments of ReceiptFragment (the transaction's code, and its screen when the back end sent
 * one), as FragmentArgs' processor writes them.
 */
public final class ReceiptFragmentBuilder {

    /**
     * The keys match the names of the ReceiptFragment fields they fill.
     */
    private static final String ARG_TRANSACTION_CODE = "mTransactionCode";
    private static final String ARG_SCREEN_DATA = "mScreenData";

    private final Bundle mArguments = new Bundle();

    public ReceiptFragmentBuilder(String transactionCode) {
        mArguments.putString(ARG_TRANSACTION_CODE, transactionCode);
    }

    /**
     * Optional, and returns the builder, so it can be chained before build().
     */
    public ReceiptFragmentBuilder screenData(Screen screenData) {
        mArguments.putSerializable(ARG_SCREEN_DATA, screenData);
        return this;
    }

    public ReceiptFragment build() {
        ReceiptFragment fragment = new ReceiptFragment();
        fragment.setArguments(mArguments);
        return fragment;
    }

    public static void injectArguments(ReceiptFragment fragment) {
        Bundle args = fragment.getArguments();
        // A missing bundle or transaction code throws IllegalStateException; a missing screen
        // leaves mScreenData untouched.
        if (args == null || !args.containsKey(ARG_TRANSACTION_CODE)) {
            throw new IllegalStateException("required argument transactionCode is not set");
        }
        fragment.mTransactionCode = args.getString(ARG_TRANSACTION_CODE);
        if (args.containsKey(ARG_SCREEN_DATA)) {
            fragment.mScreenData = (Screen) args.getSerializable(ARG_SCREEN_DATA);
        }
    }
}
