/*
 * Builds one checkout step from a Screen. The screen travels in the fragment's arguments, onCreate
 * reads it into mScreenData, and onCreateView lays out the picture, the message, an optional entry
 * field and one button per ButtonData. A click goes to onButton, which by default posts a
 * ShowCheckoutScreenEvent on the shared bus. Subclasses turn the entry field on through hasInput
 * and override onButton to use getInput() first.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.events.ShowCheckoutScreenEvent;
import com.fenvevo.merchant.serverdriven.model.ButtonData;
import com.fenvevo.merchant.serverdriven.model.Screen;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A checkout screen that tells the user something: its picture, its text (message_text) and its
 * buttons, each of which runs its directive. The screens that take an entry first (SMS, tip,
 * card number) are built on it, with the entry field (its hint: input_hint).
 */
public class InformationFragment extends CheckoutFragment {

    private static final String ARG_SCREEN = "screen";

    protected Screen mScreenData;
    protected EditText mInput;

    public static InformationFragment newInstance(Screen screenData) {
        return withScreen(new InformationFragment(), screenData);
    }

    /**
     * Generic so that subclasses reuse the same argument key and get their own type back, as
     * ManualEntryFragment.newInstance does.
     */
    static <T extends InformationFragment> T withScreen(T fragment, Screen screenData) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_SCREEN, screenData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment not built through withScreen has null arguments, and this call then throws;
        // reading here also brings the screen back after recreation.
        mScreenData = (Screen) getArguments().getSerializable(ARG_SCREEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checkout_step, container, false);
        setUpImageView(mScreenData, CoreState.Instance().get(ImageLoader.class),
                (ImageView) view.findViewById(R.id.step_image), "information");
        ((TextView) view.findViewById(R.id.step_message)).setText(mScreenData.getSuppInfo("message_text", String.class));
        // Looked up even when it stays hidden, so getInput never meets a null field once the view
        // exists.
        mInput = view.findViewById(R.id.step_input);
        if (hasInput()) {
            mInput.setVisibility(View.VISIBLE);
            mInput.setHint(mScreenData.getSuppInfo("input_hint", String.class));
        }
        LinearLayout buttons = view.findViewById(R.id.step_buttons);
        for (final ButtonData data : mScreenData.getButtons()) {
            Button button = new Button(getActivity());
            button.setText(data.getName());
            // A disabled button is still shown, but it can't be clicked.
            button.setEnabled(!data.isDisabled());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButton(data);
                }
            });
            buttons.addView(button);
        }
        return view;
    }

    /** The screen takes an entry before its buttons. */
    protected boolean hasInput() {
        return false;
    }

    /** The button's directive runs. */
    protected void onButton(ButtonData button) {
        CoreState.getBus().post(new ShowCheckoutScreenEvent(button.getDirective()));
    }

    protected String getInput() {
        // Trimmed, so an entry of only spaces gives an empty string.
        return mInput.getText().toString().trim();
    }

    @Override
    public String getTitle() {
        // mScreenData is only set in onCreate, so a title asked for before that is null.
        return mScreenData != null ? mScreenData.getTitle() : null;
    }
}
