/*
 * Yes/no setup step about the audio-jack cable. Yes tells the host setup activity to switch the
 * GMX connection mode, and no opens its extra PIN+ help. The image and the question text come from
 * resources.
 */
package com.fenvevo.merchant.ui.Fragments;

import com.fenvevo.merchant.R;
import com.fenvevo.merchant.ui.Activities.PinPlusSetupActivity;

public class PinPlusCableModeQuestionFragment extends PinPlusSetupStatusFragment {
    @Override
    protected int getRightButtonText() {
        return R.string.sumup_btn_yes;
    }

    @Override
    protected void handleRightButtonClick() {
        ((PinPlusSetupActivity)getActivity()).switchGmxConnectionMode();
    }

    @Override
    protected int getLeftButtonText() {
        return R.string.sumup_btn_no;
    }

    @Override
    protected void handleLeftButtonClick() {
        ((PinPlusSetupActivity) getActivity()).showPinPlusMoreHelp();
    }

    @Override
    protected int getStatusImageResource() {
        return R.drawable.pp_setup_scan_cable_pinplus;
    }

    @Override
    protected String getStatusText() {
        return getString(R.string.sumup_verify_audio_jack);
    }
}
