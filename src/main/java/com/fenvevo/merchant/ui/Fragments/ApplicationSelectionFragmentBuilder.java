/*
 * Puts the screen into a new fragment's arguments under a fixed key. injectArguments later reads
 * it back into mScreenData, so the value comes back for a recreated fragment too.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.os.Bundle;

import com.fenvevo.merchant.serverdriven.model.Screen;

/**
 * The arguments of ApplicationSelectionFragment (its screen), as FragmentArgs' processor writes
 * them.
 */
public final class ApplicationSelectionFragmentBuilder {

    private static final String ARG_SCREEN_DATA = "mScreenData";

    private ApplicationSelectionFragmentBuilder() {
    }

    public static ApplicationSelectionFragment newApplicationSelectionFragment(Screen screenData) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_SCREEN_DATA, screenData);
        ApplicationSelectionFragment fragment = new ApplicationSelectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static void injectArguments(ApplicationSelectionFragment fragment) {
        Bundle args = fragment.getArguments();
        // A fragment made without newApplicationSelectionFragment lacks this argument and fails
        // here, instead of running with a null screen.
        if (args == null || !args.containsKey(ARG_SCREEN_DATA)) {
            throw new IllegalStateException("required argument screenData is not set");
        }
        fragment.mScreenData = (Screen) args.getSerializable(ARG_SCREEN_DATA);
    }
}
