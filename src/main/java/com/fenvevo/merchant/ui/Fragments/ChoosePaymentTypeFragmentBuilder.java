/*
 * Stores the screen under one key in a new fragment's arguments. injectArguments copies it back
 * into the fragment's mScreenData field, which it must be able to reach from this package.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.os.Bundle;

import com.fenvevo.merchant.serverdriven.model.Screen;

/**
 * The arguments of ChoosePaymentTypeFragment (its @Arg fields), as FragmentArgs' processor
 * writes them.
 */
public final class ChoosePaymentTypeFragmentBuilder {

    /**
     * The key equals the name of the field it fills.
     */
    private static final String ARG_SCREEN_DATA = "mScreenData";

    private ChoosePaymentTypeFragmentBuilder() {
    }

    public static ChoosePaymentTypeFragment newChoosePaymentTypeFragment(Screen screenData) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_SCREEN_DATA, screenData);
        ChoosePaymentTypeFragment fragment = new ChoosePaymentTypeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static void injectArguments(ChoosePaymentTypeFragment fragment) {
        Bundle args = fragment.getArguments();
        if (args == null || !args.containsKey(ARG_SCREEN_DATA)) {
            // Throws for a fragment not made by newChoosePaymentTypeFragment, since its arguments
            // lack the key.
            throw new IllegalStateException("required argument screenData is not set");
        }
        fragment.mScreenData = (Screen) args.getSerializable(ARG_SCREEN_DATA);
    }
}
