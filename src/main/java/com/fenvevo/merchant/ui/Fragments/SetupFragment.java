/*
 * Assembles the screen of each setup step. The instruction view from the subclass goes into the
 * fragment_setup layout, followed by the left and then the right button, each inflated from its
 * own layout and wired to the subclass's click hook. Disabling a button uses shared state:
 * getPhoneButtonTextOrDisable sets mDisableButton while a button's text is fetched, and addButton
 * reads and clears the flag right after. The flag therefore applies exactly to the button whose
 * text was just asked for.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.R;

/**
 * A step of a reader's setup: the step's instructions (createInstructionView) above up to two
 * buttons, left and right, each shown when the step gives it a text. The root is a FrameLayout,
 * so that a step can lay more controls over it.
 */
public abstract class SetupFragment extends Fragment {

    /** Set while a button's text is asked for, when that button is to be disabled. */
    private boolean mDisableButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup, container, false);
        ViewGroup instruction = (ViewGroup) view.findViewById(R.id.setup_instruction);
        // The subclass builds its view against the container, and a null result leaves the
        // instruction area empty.
        View instructionView = createInstructionView(instruction);
        if (instructionView != null) {
            instruction.addView(instructionView);
        }
        ViewGroup buttons = (ViewGroup) view.findViewById(R.id.setup_buttons);
        // getLeftButtonText runs as an argument just before addButton, so a disable flag it sets
        // is used by this button and not by the right one.
        addButton(inflater, buttons, getLeftButtonText(), getLeftButtonLayout(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleLeftButtonClick();
            }
        });
        addButton(inflater, buttons, getRightButtonText(), getRightButtonLayout(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleRightButtonClick();
            }
        });
        return view;
    }

    private void addButton(LayoutInflater inflater, ViewGroup buttons, int text, int layout, View.OnClickListener listener) {
        // The flag is read and cleared even when no button is added, so it can never carry over to
        // the next button.
        boolean disabled = mDisableButton;
        mDisableButton = false;
        // A text of 0 means no button; the step then shows only the other button, or none at all.
        if (text == 0) {
            return;
        }
        TextView button = (TextView) inflater.inflate(layout, buttons, false);
        button.setText(text);
        // A disabled button is still shown with its text; it only ignores taps.
        button.setEnabled(!disabled);
        button.setOnClickListener(listener);
        buttons.addView(button);
    }

    /** The step's instructions, to go into the container; null for none. */
    protected abstract View createInstructionView(ViewGroup container);

    /** A picture with a text below it, the instructions of most steps. */
    protected View createStatusView(ViewGroup container, int imageResource, String text) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.setup_status, container, false);
        ((ImageView) view.findViewById(R.id.setup_status_image)).setImageResource(imageResource);
        ((TextView) view.findViewById(R.id.setup_status_text)).setText(text);
        return view;
    }

    /** 0 for no left button. */
    protected int getLeftButtonText() {
        return 0;
    }

    protected void handleLeftButtonClick() {
    }

    protected int getLeftButtonLayout() {
        return R.layout.button_setup_secondary;
    }

    /** 0 for no right button. */
    protected int getRightButtonText() {
        return 0;
    }

    protected void handleRightButtonClick() {
    }

    protected int getRightButtonLayout() {
        return R.layout.button_setup_primary;
    }

    /**
     * The text of a button that calls the merchant's support; the button is disabled when the
     * support's number is unknown or the device can't make calls.
     */
    protected int getPhoneButtonTextOrDisable(Activity activity) {
        // Disabled when no support number is known or the device has no telephony. The text is
        // returned either way, so the button stays visible. Call it from getLeftButtonText or
        // getRightButtonText so the flag lands on that button.
        mDisableButton = CoreState.Instance().get(UserModel.class).getUserVisibleSupportPhoneNumber() == null
                || !activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        return R.string.sumup_btn_call_support;
    }
}
