// Stand-in for the merchant SDK's card-reader library: the PIN+ cable speed negotiation.
package com.fenvevo.readerlib.pinplus.manchester.negotiation;

import android.content.Context;
import android.util.Base64;
import android.util.Pair;

import com.fenvevo.readerlib.Devices.PinPlusReaderDevice;
import com.fenvevo.readerlib.model.ReaderParameters;
import com.fenvevo.readerlib.model.ReaderResponse;
import com.fenvevo.readerlib.pinplus.ReaderQualityIndicator;
import com.fenvevo.readerlib.pinplus.ReaderQualityIndicatorEvent;
import com.fenvevo.readerlib.pinplus.manchester.negotiation.model.NegotiationParameters;
import com.fenvevo.readerlib.pinplus.manchester.negotiation.model.SpeedNegotiationInfo;
import com.fenvevo.readerlib.pinplus.transport.BtSmartTransport;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Finds the fastest speed the audio line to a PIN+ cable reader carries: from the start dividers
 * it moves one step at a time towards the target ones, each step a set-speed command that the
 * reader must answer. The reader's answers and errors are handed in by the caller (onResponse,
 * onError). It ends IDLE at the target, or at the last speed answered when a step fails; with no
 * speed answered at all it ends with the error NO_WORKING_SPEED.
 */
public class SpeedNegotiation {

    private static final int CMD_SET_COMM_PARAMS = 0x02;
    private static final int STEP_TIMEOUT_MS = 2000;

    public enum State {
        NEGOTIATING, IDLE
    }

    public enum Error {
        NO_WORKING_SPEED
    }

    public interface Callback {
        void onAborted(PinPlusReaderDevice pinPlusReaderDevice, SpeedNegotiationInfo info);

        void onStateChange(PinPlusReaderDevice pinPlusReaderDevice, SpeedNegotiationInfo info, State state);

        void onError(PinPlusReaderDevice pinPlusReaderDevice, SpeedNegotiationInfo info, Error error);

        void onProcessedMessage(PinPlusReaderDevice pinPlusReaderDevice, SpeedNegotiationInfo info, ReaderQualityIndicatorEvent event);
    }

    private PinPlusReaderDevice mDevice;
    private ReaderParameters mParameters;
    private NegotiationParameters mNegotiation;
    private Callback mCallback;
    private int mTx;
    private int mRx;
    private SpeedNegotiationInfo mLastGood;
    private long mStepStartedAt;
    private boolean mRunning;

    /** The reader's exchanges post their quality indicators on the library's bus themselves. */
    public SpeedNegotiation(Context context, EventBus bus) {
    }

    /** Starts negotiating with the reader; the outcome goes to the callback. */
    public void newNegotiatedPinPlusReaderDevice(PinPlusReaderDevice device, ReaderParameters parameters,
                                                 NegotiationParameters negotiation, Callback callback) {
        mDevice = device;
        mParameters = parameters;
        mNegotiation = negotiation;
        mCallback = callback;
        mTx = negotiation.getTxStart();
        mRx = negotiation.getRxStart();
        mLastGood = null;
        mRunning = true;
        callback.onStateChange(device, info(), State.NEGOTIATING);
        step();
    }

    private void step() {
        mStepStartedAt = System.currentTimeMillis();
        String command = Base64.encodeToString(BtSmartTransport.frame(CMD_SET_COMM_PARAMS, new byte[]{(byte) mTx, (byte) mRx}), Base64.NO_WRAP);
        if (!mDevice.processMessages(Collections.singletonList(new Pair<String, Integer>(command, STEP_TIMEOUT_MS)))) {
            onError(null);
        }
    }

    /** The reader answered the last step: the speed works; the next step, or the end. */
    public void onResponse(List<ReaderResponse> responses) {
        if (!mRunning) {
            return;
        }
        mLastGood = info();
        ReaderQualityIndicatorEvent event = new ReaderQualityIndicatorEvent(new ReaderQualityIndicator(CMD_SET_COMM_PARAMS,
                0, responses == null ? 0 : responses.size(), System.currentTimeMillis() - mStepStartedAt, true));
        mCallback.onProcessedMessage(mDevice, mLastGood, event);
        if (mTx == mNegotiation.getTxTarget() && mRx == mNegotiation.getRxTarget()) {
            finish();
            return;
        }
        mTx += Integer.signum(mNegotiation.getTxTarget() - mTx);
        mRx += Integer.signum(mNegotiation.getRxTarget() - mRx);
        step();
    }

    /** The reader failed the last step: the last speed that worked, if any, is the result. */
    public void onError(List<ReaderResponse> responses) {
        if (!mRunning) {
            return;
        }
        if (mLastGood == null) {
            mRunning = false;
            mCallback.onError(mDevice, info(), Error.NO_WORKING_SPEED);
        } else {
            mTx = mLastGood.getTxDivider();
            mRx = mLastGood.getRxDivider();
            finish();
        }
    }

    public void abort() {
        if (mRunning) {
            mRunning = false;
            mCallback.onAborted(mDevice, mLastGood);
        }
    }

    private void finish() {
        mRunning = false;
        mCallback.onStateChange(mDevice, info(), State.IDLE);
    }

    private SpeedNegotiationInfo info() {
        return new SpeedNegotiationInfo(mTx, mRx, mParameters);
    }
}
