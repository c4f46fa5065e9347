/*
 * Turns the Bluetooth Smart readers passed in the arguments into selectable steps of the inherited
 * discovery list. The reader the merchant picks goes to PinPlusSetupActivity, which goes on from
 * there. The step list is built on the first call and reused after that, so the list and the
 * chosen step refer to the same objects.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.os.Bundle;

import com.fenvevo.merchant.helpers.ScannedPinPlusBluetoothDevice;
import com.fenvevo.merchant.ui.Activities.PinPlusSetupActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The readers a Bluetooth Smart scan found (argument "devices"), for the merchant to choose his;
 * the setup then connects to it.
 */
public class PinPlusSelectBtSmartDiscoveryFragment extends PinPlusBluetoothDiscoveryFragment {

    private static final String ARG_DEVICES = "devices";

    /**
     * Built lazily by getSteps; stays null until the list first asks for its steps.
     */
    private List<PinPlusOverlayStep> mSteps;

    public static PinPlusSelectBtSmartDiscoveryFragment newInstance(ArrayList<ScannedPinPlusBluetoothDevice> devices) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_DEVICES, devices);
        PinPlusSelectBtSmartDiscoveryFragment fragment = new PinPlusSelectBtSmartDiscoveryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected List<PinPlusOverlayStep> getSteps() {
        // Built on the first call only, so later calls return the same list. The arguments must
        // hold the devices list as newInstance stores it, or the loop cannot iterate.
        if (mSteps == null) {
            mSteps = new ArrayList<>();
            for (ScannedPinPlusBluetoothDevice device : (ArrayList<ScannedPinPlusBluetoothDevice>) getArguments().getSerializable(ARG_DEVICES)) {
                // Every scanned device becomes one step with the current reader type; the order of
                // the steps follows the order of the scan results.
                mSteps.add(new PinPlusOverlayStep(device, getReaderType(), true));
            }
        }
        return mSteps;
    }

    /**
     * The host activity must be PinPlusSetupActivity; the scanned device of the chosen step is
     * what it receives.
     */
    @Override
    protected void onStepChosen(PinPlusOverlayStep step) {
        ((PinPlusSetupActivity) getActivity()).onBtSmartDeviceSelected(step.getScannedDevice());
    }
}
