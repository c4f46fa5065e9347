/*
 * Troubleshooting step in the PIN Plus setup flow. Its instruction view shows reboot and
 * support-phone steps, adds a reset hint for Air, and adds battery and optional cable hints for
 * GMX. The overridden button hooks either retry the connection or dial support. Screen and button
 * events go to EventTracker.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.tracking.EventTracker;
import com.fenvevo.merchant.ui.Activities.PinPlusSetupActivity;
import com.fenvevo.merchant.util.OSUtils;
import com.fenvevo.merchant.util.Utils;
import com.fenvevo.readerlib.model.ReaderType;

import javax.inject.Inject;

/**
 * Setup Fragment when the reader doesn't connect at any stage.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class PinPlusBtMoreHelpFragment extends PinPlusSetupFragment {

    @Inject
    EventTracker mTracker;
    @Inject
    UserModel mUserModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs after super.onCreate; mUserModel and mTracker are used later by the view
        // and button hooks.
        CoreState.Instance().inject(this);
        setShowCloseButton(true);
    }

    @Override
    protected View createInstructionView(ViewGroup container) {

        View instructionView = LayoutInflater.from(getActivity()).inflate(R.layout.instruction_reboot_phone, container, false);

        TextView rebootPhone = (TextView) instructionView.findViewById(R.id.tv_reboot_phone);
        // The reboot line names the device kind that Utils.getPhoneOrTablet returns for this
        // context.
        rebootPhone.setText(getString(R.string.pp_setup_help_reboot_device, Utils.getPhoneOrTablet(getContext())));

        TextView contactSupport = (TextView) instructionView.findViewById(R.id.tv_contact_support);
        String phone = mUserModel.getUserVisibleSupportPhoneNumber();
        contactSupport.setText(getString(R.string.pp_setup_help_optional_support, phone));

        // Air and GMX hints are separate checks, so each reader type shows only its own hint, and
        // other types show neither.
        if (getReaderType() == ReaderType.PINPLUS_AIR) {
            View tvResetAir = instructionView.findViewById(R.id.tv_reset_reader);
            tvResetAir.setVisibility(View.VISIBLE);
        }

        if (getReaderType() == ReaderType.PINPLUS_GMX) {
            View replaceBatteries = instructionView.findViewById(R.id.tv_replace_batteries);
            replaceBatteries.setVisibility(View.VISIBLE);

            // The cast requires the host to be PinPlusSetupActivity; the cable option appears only
            // when that activity reports a possible audio jack.
            final PinPlusSetupActivity activity = ((PinPlusSetupActivity) getActivity());
            if (activity.couldHaveAudioJack()) {
                TextView tryCable = (TextView) instructionView.findViewById(R.id.tv_gmx_try_cable);
                tryCable.setVisibility(View.VISIBLE);
                tryCable.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.showCableModeQuestion();
                    }
                });
            }
        }

        mTracker.compatibilityEvent("bt_more_help_screen_shown");

        return instructionView;
    }

    @Override
    protected int getLeftButtonText() {
        return R.string.sumup_button_retry;
    }

    @Override
    protected void handleLeftButtonClick() {
        // Retry resets the fragment counter and then reconnects in the current connection mode.
        resetFragmentCounter();
        attemptConnection(getConnectionMode());
    }

    @Override
    protected int getLeftButtonLayout() {
        return R.layout.button_setup_tertiary;
    }

    @Override
    protected int getRightButtonText() {
        return getPhoneButtonTextOrDisable(getActivity());
    }

    @Override
    protected void handleRightButtonClick() {
        mTracker.compatibilityEvent("bt_more_help_screen_call_button_clicked");
        OSUtils.startIntentDialSupportAction(getActivity());
    }
}
