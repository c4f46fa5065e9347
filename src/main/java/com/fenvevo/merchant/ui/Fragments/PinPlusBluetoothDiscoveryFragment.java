/*
 * Steps through a list of scanned readers, supplied by the subclass, one page at a time.
 * mCurrentStep indexes that list. showStep writes the count and swaps a PinPlusOverlayPageFragment
 * for the current entry into the child container. Next advances the index and shows the page
 * again, and the right button hands the current entry to onStepChosen.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvevo.merchant.R;
import com.fenvevo.merchant.helpers.ScannedPinPlusBluetoothDevice;
import com.fenvevo.readerlib.model.ReaderType;

import java.io.Serializable;
import java.util.List;

/**
 * Shows the readers a Bluetooth scan found, one at a time (PinPlusOverlayPageFragment): the
 * reader's picture with the end of its name, which its label on the back shows too, so that the
 * merchant can tell which one is his. Next shows the next one; the subclass says what choosing
 * the one shown does.
 */
public abstract class PinPlusBluetoothDiscoveryFragment extends PinPlusSetupFragment {

    /** One reader to show: the device, the kind of reader, and whether its front turns to its back. */
    public static class PinPlusOverlayStep implements Serializable {

        /**
         * Serializable with non-transient fields, so serializing a step also needs
         * ScannedPinPlusBluetoothDevice and ReaderType to be serializable.
         */
        private static final long serialVersionUID = 1L;

        private final ScannedPinPlusBluetoothDevice mScannedDevice;
        private final ReaderType mReaderType;
        private final boolean mShowFront;

        public PinPlusOverlayStep(ScannedPinPlusBluetoothDevice scannedDevice, ReaderType readerType, boolean showFront) {
            mScannedDevice = scannedDevice;
            mReaderType = readerType;
            mShowFront = showFront;
        }

        public ScannedPinPlusBluetoothDevice getScannedDevice() {
            return mScannedDevice;
        }

        public ReaderType getReaderType() {
            return mReaderType;
        }

        public boolean isShowFront() {
            return mShowFront;
        }
    }

    /**
     * Index into getSteps(), starting at 0; getSteps must give the same non-empty list in the same
     * order on every call, since each call reads it anew.
     */
    private int mCurrentStep;

    protected abstract List<PinPlusOverlayStep> getSteps();

    protected abstract void onStepChosen(PinPlusOverlayStep step);

    @Override
    protected View createInstructionView(ViewGroup container) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.instruction_bt_discovery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // showStep needs getView(), so the first page can't be shown before the view exists.
        showStep();
    }

    private void showStep() {
        ((TextView) getView().findViewById(R.id.tv_discovery_count)).setText(
                getString(R.string.sumup_pp_setup_reader_of, mCurrentStep + 1, getSteps().size()));
        // The child fragment manager keeps the page inside this fragment, and replace drops the
        // page shown before.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.container_overlay, PinPlusOverlayPageFragment.newInstance(getSteps().get(mCurrentStep)))
                .commitAllowingStateLoss();
    }

    @Override
    protected int getLeftButtonText() {
        // With a single reader there is nothing to move on to, so this gives 0 instead of the Next
        // text.
        return getSteps().size() > 1 ? R.string.sumup_btn_next : 0;
    }

    @Override
    protected void handleLeftButtonClick() {
        // Wraps around: with 3 readers, index 2 goes to (2 + 1) % 3 = 0, back to the first.
        mCurrentStep = (mCurrentStep + 1) % getSteps().size();
        showStep();
    }

    @Override
    protected int getRightButtonText() {
        return R.string.sumup_btn_select_reader;
    }

    @Override
    protected void handleRightButtonClick() {
        onStepChosen(getSteps().get(mCurrentStep));
    }
}
