/*
 * Setup step that lets the user either toggle Bluetooth or simply retry the reader connection.
 * Both paths end in the same retry, which resets the host activity's fragment counter and asks for
 * a connection in the current mode. Dependencies are injected in onCreate, so they are set by the
 * time the instruction view is built. The toggle path blocks the screen with a progress dialog
 * until the Bluetooth toggle reports completion.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.annotation.TargetApi;
import android.app.Dialog;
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
import com.fenvevo.merchant.helpers.BluetoothHelper;
import com.fenvevo.merchant.helpers.BluetoothStateChangeHelper;
import com.fenvevo.merchant.helpers.ProgressDialogHelper;
import com.fenvevo.merchant.tracking.EventTracker;
import com.fenvevo.merchant.ui.Activities.PinPlusSetupActivity;

import javax.inject.Inject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class PinPlusBtToggleFragment extends PinPlusSetupFragment {

    @Inject BluetoothHelper mBluetoothHelper;
    @Inject UserModel mUserModel;
    @Inject EventTracker mTracker;

    @Override
    protected int getRightButtonText() {
        return R.string.sumup_button_retry;
    }

    @Override
    protected void handleRightButtonClick() {
        resetFragmentCounter();
        // Reconnects with whatever mode the activity currently holds, so a retry never switches
        // between cable and Bluetooth.
        attemptConnection(getConnectionMode());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before createInstructionView reads mUserModel and before the click
        // handler uses mBluetoothHelper and mTracker.
        CoreState.Instance().inject(this);
        setShowCloseButton(true);
    }

    @Override
    protected View createInstructionView(ViewGroup container) {
        View bluetoothInstructionView = LayoutInflater.from(getActivity()).inflate(R.layout.instruction_bt_toggle, container, false);
        TextView optionalSupport = (TextView)bluetoothInstructionView.findViewById(R.id.tv_optional_support);
        // Formats the user's visible support number into the optional-support hint.
        optionalSupport.setText(getString(R.string.pp_setup_help_optional_support, mUserModel.getUserVisibleSupportPhoneNumber()));
        bluetoothInstructionView.findViewById(R.id.btn_toggle_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disables the button at once, so repeated taps cannot start a second toggle while
                // one is running.
                view.setEnabled(false);
                final Dialog progress = ProgressDialogHelper.getDialog(getContext(), R.string.sumup_please_wait);
                // Not cancelable, so the dialog stays until onComplete dismisses it and the user
                // cannot act in the middle of a toggle.
                progress.setCancelable(false);
                progress.show();
                ((PinPlusSetupActivity)getActivity()).setWasBluetoothToogled(true);
                mTracker.compatibilityEvent("bt_toggle_button_clicked");
                // The callback runs once the helper reports that the toggle has finished. It
                // dismisses the dialog and then takes the same retry path as the right button.
                BluetoothStateChangeHelper.toggleBluetooth(
                        mBluetoothHelper,
                        new BluetoothStateChangeHelper.Callback() {
                    @Override
                    public void onComplete() {
                        progress.dismiss();
                        handleRightButtonClick();
                    }
                });
            }
        });
        return bluetoothInstructionView;
    }
}
