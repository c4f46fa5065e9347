/*
 * Progress screen for a reader firmware upload. It is subscribed to the app event bus from
 * onCreate to onDestroy, and each FirmwareFileLoadUpdateEvent updates the circular progress view
 * and a status line showing the remaining time. While the step is resumed it keeps the screen on.
 * Cancel stops nothing here; it only asks the host activity to show its confirmation dialog.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.events.FirmwareFileLoadUpdateEvent;
import com.fenvevo.merchant.ui.Activities.PinPlusSetupActivity;
import com.fenvevo.merchant.ui.Views.CircleProgress;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class PinPlusFirmwareUploadOngoingFragment extends PinPlusSetupFragment {

    /**
     * Both views are captured in createInstructionView and rewritten by onProgressUpdate, which
     * relies on that method having run.
     */
    private CircleProgress mCircleProgressView;
    private TextView mStatusTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CoreState.getBus().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with clearFlags in onPause, so the screen stays awake only while this step is in
        // the foreground.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate, so the bus stops delivering updates to this fragment
        // once it is destroyed.
        CoreState.getBus().unregister(this);
    }

    @Override
    protected View createInstructionView(ViewGroup container) {
        View progressView = LayoutInflater.from(getActivity()).inflate(R.layout.instruction_firmware_update_progress, container, false);
        mStatusTextView = (TextView) progressView.findViewById(R.id.tv_status);
        mStatusTextView.setText(getString(R.string.pp_setup_text_firmware_update_ongoing));
        mCircleProgressView = (CircleProgress) progressView.findViewById(R.id.circle_progress);
        return progressView;
    }

    @Override
    protected int getLeftButtonText() {
        return R.string.sumup_btn_cancel;
    }

    @Override
    protected void handleLeftButtonClick() {
        ((PinPlusSetupActivity) getActivity()).showConfirmCancelFWUpdateDialog();
    }

    @Override
    protected int getLeftButtonLayout() {
        return R.layout.button_setup_tertiary;
    }

    /**
     * Delivered on the main thread, so the view updates below can touch the widgets directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgressUpdate(FirmwareFileLoadUpdateEvent update) {
        // Integer division drops the leftover milliseconds; for example, 150500 ms becomes 150 s.
        long estRemainingTimeInSecs = update.getEstimatedRemainingTimeMs() / 1000;
        String estRemainingTimeString;
        // At 100 percent the installing text is shown, whatever the time estimate says.
        if (update.getProgressPercent() == 100) {
            estRemainingTimeString = getString(R.string.sumup_pp_setup_firmware_update_installing);
        } else if (estRemainingTimeInSecs > 60) {
            // Whole minutes plus one: 150 s gives 2 + 1 = 3 minutes, and 61 s gives 1 + 1 = 2.
            int minutes = (int) (estRemainingTimeInSecs / 60) + 1;
            estRemainingTimeString = getString(R.string.sumup_pp_setup_firmware_update_minutes_remaining, minutes);
        } else {
            // Covers every estimate of 60 s or less, including zero.
            estRemainingTimeString = getString(R.string.sumup_pp_setup_firmware_update_one_minute_remaining);
        }
        mCircleProgressView.setProgress(update.getProgressPercent());
        // The fixed ongoing text stays on top, with the remaining-time line two line breaks below
        // it.
        mStatusTextView.setText(getString(R.string.pp_setup_text_firmware_update_ongoing) + "\n\n" + estRemainingTimeString);
    }
}
