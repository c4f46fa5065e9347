/*
 * Connection-failure step of the reader setup. Its right button retries in the current connection
 * mode, its left button dials support, and its status text embeds the support phone number from
 * the injected user model. For a GMX reader on a non-Lite setup, onCreateView also appends a
 * button that flips the activity between cable and Bluetooth Smart mode.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.ui.Activities.PinPlusSetupActivity;
import com.fenvevo.merchant.util.OSUtils;
import com.fenvevo.readerlib.model.ConnectionMode;
import com.fenvevo.readerlib.model.ReaderType;

import javax.inject.Inject;

public class PinPlusErrorFragment extends PinPlusSetupStatusFragment {
    @Inject UserModel mUserModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mUserModel stays null until this call, and getStatusText depends on it.
        CoreState.Instance().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Final so the click listener below can capture it. The host must be a
        // PinPlusSetupActivity, or the cast throws.
        final PinPlusSetupActivity activity = (PinPlusSetupActivity) getActivity();

        if (
                getReaderType() == ReaderType.PINPLUS_GMX &&
                activity.isNotPinPlusLite()) {
            // Inflating with a root and no attach flag adds the switch button straight into the
            // fragment's root view, so that view must be a ViewGroup.
            LayoutInflater.from(getActivity()).inflate(R.layout.button_switch_mode, (ViewGroup) view);

            TextView switchMode = (TextView) view.findViewById(R.id.switch_mode);
            // The label names the other mode: in BLUETOOTH_SMART it offers cable, and in any other
            // mode it offers Bluetooth.
            switchMode.setText(
                    getConnectionMode() == ConnectionMode.BLUETOOTH_SMART ? R.string.sumup_pp_setup_try_cable : R.string.sumup_pp_setup_try_bluetooth);
            switchMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.switchGmxConnectionMode();
                }
            });
        }
        return view;
    }

    @Override
    protected int getRightButtonText() {
        return R.string.sumup_btn_retry;
    }

    @Override
    protected void handleRightButtonClick() {
        // Same retry path as the Bluetooth toggle step: reset the activity's counter, then
        // reconnect in the unchanged mode.
        resetFragmentCounter();
        attemptConnection(getConnectionMode());
    }

    @Override
    protected int getLeftButtonText() {
        return getPhoneButtonTextOrDisable(getActivity());
    }

    @Override
    protected void handleLeftButtonClick() {
        // Hands the support call to OSUtils, with the host activity as context.
        OSUtils.startIntentDialSupportAction(getActivity());
    }

    @Override
    protected int getStatusImageResource() {
        return R.drawable.sumup_setup_support;
    }

    @Override
    protected String getStatusText() {
        return getString(R.string.sumup_pp_setup_connection_failed, mUserModel.getUserVisibleSupportPhoneNumber());
    }


    @Override
    protected int getLeftButtonLayout() {
        return R.layout.button_setup_tertiary;
    }
}
