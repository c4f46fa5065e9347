/*
 * Scanning step of the PIN Plus setup: it shows a scan animation and a status line that cycles
 * through three messages every four seconds while resumed. onResume starts the text cycle and
 * waits for the animation container's first layout before starting the animation. onPause removes
 * the pending text change and stops the animation. createInstructionView must run before onResume,
 * because it creates the text view, container and controller that both use.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.fenvevo.merchant.R;
import com.fenvevo.merchant.ui.animations.BtScanAnimationController;

public class PinPlusBtScanFragment extends PinPlusSetupFragment {

    private BtScanAnimationController mSetupAnimationController;
    /**
     * The handler is bound to the main looper, so text changes run on the UI thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A single runnable instance is reused, so removeCallbacks in onPause cancels the pending
     * change, and the message index carries over between pause and resume.
     */
    Runnable mChangeTextRunnable = new ChangeTextRunnable();

    private TextView mStatusTextView;
    private ViewGroup mAnimationContainer;

    @Override
    public void onResume() {
        super.onResume();
        cycleText();

        mAnimationContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself at once, so the animation starts on the
                        // first layout pass only.
                        mAnimationContainer.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                        mSetupAnimationController.startScanAnimation();
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mChangeTextRunnable);
        mSetupAnimationController.stopScanAnimation();
    }

    private void cycleText() {
        // Waits 4000 ms before the next change; each run reschedules itself through this method.
        mHandler.postDelayed(mChangeTextRunnable, 4000);
    }

    @Override
    protected View createInstructionView(ViewGroup container) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout
                .instruction_bt_scan, container, false);
        mStatusTextView = (TextView) view.findViewById(R.id.tv_status);
        mStatusTextView.setText(R.string.sumup_pp_setup_searching);
        mAnimationContainer = (ViewGroup) view.findViewById(R.id.container_animation);
        mSetupAnimationController = new BtScanAnimationController();
        mSetupAnimationController.init(mAnimationContainer);
        return view;
    }

    private class ChangeTextRunnable implements Runnable {

        private static final int INSTRUCTIONS_SIZE = 3;

        /**
         * Index of the next message: 0 for charge batteries, 1 for check power, 2 for searching,
         * then back to 0.
         */
        int mInstructionIndex = 0;

        @Override
        public void run() {
            String text;
            switch (mInstructionIndex) {
                case 0:
                    text = getString(R.string.sumup_pp_setup_charge_batteries);
                    break;
                case 1:
                    text = getString(R.string.pp_setup_check_power);
                    break;
                case 2:
                    text = getString(R.string.sumup_pp_setup_searching);
                    break;
                default:
                    throw new IllegalStateException("Unknown index " + mInstructionIndex);
            }
            // Alpha drops to 0 instantly, the text is swapped, and it fades back to 1 over 500 ms.
            mStatusTextView.animate().setDuration(0).alpha(0.f).start();
            mStatusTextView.setText(text);
            mStatusTextView.animate().setDuration(500).alpha(1.f).start();
            // The modulo keeps the index within 0 to 2: after 2 comes (2 + 1) % 3 = 0, so the
            // default branch is never reached.
            mInstructionIndex = (mInstructionIndex + 1) % INSTRUCTIONS_SIZE;
            cycleText();
        }
    }
}
