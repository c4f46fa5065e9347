/*
 * One page of the Bluetooth discovery overlay. It shows a scanned reader's back image with a label
 * made of "##" and the last three characters of the device name. For steps that show the front, a
 * front image turns to reveal the back after half a second. The step, passed in the arguments,
 * supplies the scanned device, the reader type and the front flag, so pages must be created
 * through newInstance.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.helpers.ScannedPinPlusBluetoothDevice;
import com.fenvevo.readerlib.model.ReaderType;
import com.fenvevo.readerlib.pinplus.transport.BtSmartAirTransport;

public class PinPlusOverlayPageFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the step and onCreate reads it back.
     */
    private static final String EXTRA_STEP = "step";
    private static final String PREFIX_OVERLAY = "##";
    /**
     * Fractions of the page size, used as left and top padding to place the label on the reader
     * image.
     */
    private static final double OVERLAY_POSITION_PERCENT_X = 0.47;
    private static final double OVERLAY_POSITION_PERCENT_Y = 0.535;

    private PinPlusBluetoothDiscoveryFragment.PinPlusOverlayStep mStep;
    private TextView mOverlay;
    private ImageView mPinPlusFrontView;
    private ImageView mPinPlusBackView;
    private View mPinPlusBackContainer;

    public static PinPlusOverlayPageFragment newInstance(PinPlusBluetoothDiscoveryFragment.PinPlusOverlayStep step) {
        Bundle args = new Bundle();
        // The step travels as a Serializable in the arguments, which the framework keeps across
        // fragment re-creation.
        args.putSerializable(EXTRA_STEP, step);

        PinPlusOverlayPageFragment fragment = new PinPlusOverlayPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws if the fragment was created without arguments, for example by a plain constructor
        // call.
        mStep = (PinPlusBluetoothDiscoveryFragment.PinPlusOverlayStep) getArguments().getSerializable(EXTRA_STEP);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pinplus_overlay_page, container, false);

        // Without a container, the inflated view gets no layout params to read the size from. The
        // label, images and flip are then all skipped.
        if (container == null) {
            Log.w("container is null, not possible to calculate height and width. skipping");
            return view;
        }

        int height = view.getLayoutParams().height;
        int width = view.getLayoutParams().width;

        mOverlay = (TextView) view.findViewById(R.id.tv_overlay);
        // A 400 by 600 page gives a left padding of 188 (400 × 0.47) and a top padding of 321 (600
        // × 0.535), cast down to int.
        mOverlay.setPadding((int)(width * OVERLAY_POSITION_PERCENT_X), (int)(height * OVERLAY_POSITION_PERCENT_Y), 0, 0);

        ScannedPinPlusBluetoothDevice scannedDevice = mStep.getScannedDevice();
        // Keeps the last three characters, so a name ending in 7F2 yields the label ##7F2.
        String bluetoothUid = scannedDevice.getName().substring(scannedDevice.getName().length() - 3, scannedDevice.getName().length());
        mOverlay.setText(PREFIX_OVERLAY + bluetoothUid);

        mPinPlusBackView = (ImageView) view.findViewById(R.id.iv_pinplus_back);
        mPinPlusBackContainer = view.findViewById(R.id.container_pinplus_back);
        mPinPlusFrontView = (ImageView) view.findViewById(R.id.iv_pinplus_front);

        // Any reader type other than PINPLUS_AIR gets the GMX back image.
        mPinPlusBackView.setImageResource(
                mStep.getReaderType() == ReaderType.PINPLUS_AIR ?
                        R.drawable.pp_setup_scan_result_back_air :
                        R.drawable.pp_setup_scan_result_back_gmx);

        if( mStep.isShowFront() ){
            // The back starts fully transparent, so only the front shows until flip animates the
            // back in.
            mPinPlusBackContainer.setAlpha(0.0f);
            if (mStep.getReaderType() == ReaderType.PINPLUS_AIR) {
                // An Air reader advertising the Lite service UUID gets the Lite front image; all
                // other Air readers and all other types share the standard front.
                if (mStep.getScannedDevice().getServiceUUID().equals(BtSmartAirTransport.AIR_LITE_SERVICE_UUID)) {
                    mPinPlusFrontView.setImageResource(R.drawable.pp_setup_scan_result_front_air_lite);
                } else {
                    mPinPlusFrontView.setImageResource(R.drawable.pp_setup_scan_result_front);
                }
            } else {
                mPinPlusFrontView.setImageResource(R.drawable.pp_setup_scan_result_front);
            }
            // Posted to the main looper because the animators must start on the UI thread. The
            // guard in flip covers a page that is gone by then.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    flip();
                }

            }, 500);
        }
        return view;
    }

    public void flip() {
        // skip the animation once the fragment is detached or the activity is finishing
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        Animator cardFlipInBack = AnimatorInflater.loadAnimator(getActivity(), R.animator.card_flip_right_in);
        cardFlipInBack.setTarget(mPinPlusBackContainer);

        Animator cardFlipOutFront = AnimatorInflater.loadAnimator(getActivity(), R.animator.card_flip_right_out);
        cardFlipOutFront.setTarget(mPinPlusFrontView);

        AnimatorSet animatorSet = new AnimatorSet();
        // Both animators start together, so the back turns in while the front turns out.
        animatorSet.playTogether(cardFlipInBack, cardFlipOutFront);

        animatorSet.start();
    }
}
