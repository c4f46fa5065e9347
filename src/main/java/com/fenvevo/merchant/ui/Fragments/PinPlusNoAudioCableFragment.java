/*
 * Setup step built on the generic connect fragment that shows a please-wait image and a
 * cable-disconnected message. It adds a close button that acts as back. Only on devices whose
 * Bluetooth helper reports BLE capability, it also adds a button that asks the host activity to
 * switch the GMX connection mode.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.helpers.BluetoothHelper;
import com.fenvevo.merchant.ui.Activities.PinPlusSetupActivity;

import javax.inject.Inject;

public class PinPlusNoAudioCableFragment extends PinPlusGenericConnectFragment {

    @Inject BluetoothHelper mBluetoothHelper;

    @Override
    protected int getStatusImageResource() {
        return R.drawable.sumup_setup_please_wait;
    }

    @Override
    protected String getStatusText() {
        return getString(R.string.sumup_pp_setup_cable_disconnected);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection must come before the capability check below reads mBluetoothHelper, and it
        // runs again on every view creation.
        CoreState.Instance().inject(this);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Attaches the close button to the root returned by the superclass, so that root must be a
        // ViewGroup.
        getLayoutInflater(savedInstanceState).inflate(R.layout.button_close, (ViewGroup) view);
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        if (mBluetoothHelper.isBTLECapable()) {
            LayoutInflater.from(getActivity()).inflate(R.layout.button_switch_mode, (ViewGroup) view);
            TextView switchMode = (TextView) view.findViewById(R.id.switch_mode);
            // The label is always Bluetooth here, unlike the error step, which picks its label
            // from the current mode.
            switchMode.setText(R.string.sumup_pp_setup_try_bluetooth);
            switchMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((PinPlusSetupActivity)getActivity()).switchGmxConnectionMode();
                }
            });
        }
        return view;
    }
}
