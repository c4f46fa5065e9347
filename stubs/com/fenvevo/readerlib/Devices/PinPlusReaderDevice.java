// Stand-in for the merchant SDK's card-reader library: a PIN+ reader on its line.
package com.fenvevo.readerlib.Devices;

import android.util.Base64;
import android.util.Pair;

import com.fenvevo.readerlib.model.CardReaderDeviceInfo;
import com.fenvevo.readerlib.model.ConnectionMode;
import com.fenvevo.readerlib.model.PinPlusReaderError;
import com.fenvevo.readerlib.model.ReaderResponse;
import com.fenvevo.readerlib.pinplus.ReaderQualityIndicator;
import com.fenvevo.readerlib.pinplus.ReaderQualityIndicatorEvent;
import com.fenvevo.readerlib.pinplus.model.PinPlusDeviceInfo;
import com.fenvevo.readerlib.pinplus.model.PinPlusParseErrorException;
import com.fenvevo.readerlib.pinplus.transport.BtSmartTransport;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

/**
 * A PIN+ reader on its line (BtSmartTransport), which stays open when the device is stopped (the
 * library attaches the reader again on it) and closes with disconnect. Each call queues one exchange (or, for a list of
 * the back end's commands, one per command), done in turn on the device's own thread; the answer
 * goes to the listener given to start, and each exchange's quality indicator to the library's bus.
 * An answer's status 0x00 is success; 0x01 and 0x02 are the errors NOT_ALLOWED and
 * INVALID_SEQUENCE_NUMBER_IN_PROTECTED_MODE, any other COMMAND_FAILED.
 */
public class PinPlusReaderDevice extends CardReaderDevice {

    static final int CMD_DEVICE_INFO = 0x01;
    static final int CMD_SET_COMM_PARAMS = 0x02;
    static final int CMD_PREPARE_FILE_LOAD = 0x03;
    static final int CMD_LOAD_FILE = 0x04;
    static final int CMD_ENTER_PROTECTED_MODE = 0x05;
    static final int CMD_LEAVE_PROTECTED_MODE = 0x06;
    static final int CMD_WAIT_FOR_CARD = 0x07;

    private final BtSmartTransport mTransport;
    private final ConnectionMode mConnectionMode;
    private final EventBus mBus;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "pinplus");
        thread.setDaemon(true);
        return thread;
    });
    private volatile OnCardReaderListener mListener;
    private volatile boolean mReady;
    private volatile PinPlusDeviceInfo mDeviceInfo;
    private volatile PinPlusParseErrorException mDeviceInfoError;
    private boolean mHasTriedToLeaveProtectedMode;

    public PinPlusReaderDevice(BtSmartTransport transport, ConnectionMode connectionMode, EventBus bus) {
        mTransport = transport;
        mConnectionMode = connectionMode;
        mBus = bus;
    }

    /** The reader is on its line: it is ready at once. */
    @Override
    public void start(OnCardReaderListener listener) {
        mListener = listener;
        mReady = true;
        listener.onStarted(this);
        listener.onReady(this);
    }

    @Override
    public void stop() {
        mReady = false;
        mExecutor.shutdownNow();
        OnCardReaderListener listener = mListener;
        if (listener != null) {
            listener.onStopped(this);
        }
    }

    @Override
    public void disconnect() {
        stop();
        try {
            mTransport.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public boolean isReady() {
        return mReady;
    }

    @Override
    public boolean isConnected() {
        return mTransport.isConnected();
    }

    @Override
    public DeviceId getDeviceId() {
        return new DeviceId(DeviceType.TYPE_PINPLUS);
    }

    public ConnectionMode getConnectionMode() {
        return mConnectionMode;
    }

    /** Asks the reader for its device info; onDeviceInfoReceived, or onDeviceInfoError. */
    public void deviceInfo() {
        send(CMD_DEVICE_INFO, new byte[0], (answer, data) -> {
            try {
                mDeviceInfo = parseDeviceInfo(data, answer);
                mDeviceInfoError = null;
                mListener.onDeviceInfoReceived(this);
            } catch (PinPlusParseErrorException e) {
                mDeviceInfoError = e;
                mListener.onDeviceInfoError(e, mConnectionMode);
            }
        });
    }

    /** Data: firmware version (4 bytes), born flag (1 byte), serial number (ASCII). */
    private static PinPlusDeviceInfo parseDeviceInfo(byte[] data, byte[] answer) {
        if (data.length < 6) {
            throw new PinPlusParseErrorException("Device info too short", answer);
        }
        int firmware = ((data[0] & 0xFF) << 24) | ((data[1] & 0xFF) << 16) | ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
        return new PinPlusDeviceInfo(new String(data, 5, data.length - 5, StandardCharsets.US_ASCII), firmware, data[4] != 0);
    }

    /** The info of the last deviceInfo(); it throws when the reader's answer could not be read. */
    @Override
    public CardReaderDeviceInfo getDeviceInfo() {
        return getPinPlusDeviceInfo();
    }

    public PinPlusDeviceInfo getPinPlusDeviceInfo() {
        if (mDeviceInfoError != null) {
            throw mDeviceInfoError;
        }
        return mDeviceInfo;
    }

    /** The audio line's speed: the sample rate divider for sending and for receiving. */
    public void setComParameters(int txDivider, int rxDivider) {
        send(CMD_SET_COMM_PARAMS, new byte[]{(byte) txDivider, (byte) rxDivider}, (answer, data) -> mListener.onSetComParams(this));
    }

    /** The signature of the firmware file whose blocks follow (loadFile). */
    public void prepareFileLoad(byte[] signature) {
        send(CMD_PREPARE_FILE_LOAD, signature, (answer, data) -> mListener.onPrepareFileLoadResult(this));
    }

    /** One block of the firmware file; the last one makes the reader check and install it. */
    public void loadFile(byte[] block, boolean last) {
        byte[] data = new byte[block.length + 1];
        data[0] = (byte) (last ? 1 : 0);
        System.arraycopy(block, 0, data, 1, block.length);
        send(CMD_LOAD_FILE, data, (answer, reply) -> mListener.onLoadFileResult(this));
    }

    public boolean enterProtectedMode() {
        send(CMD_ENTER_PROTECTED_MODE, new byte[0], (answer, data) -> mListener.onEnteredProtectedMode(this, new ReaderResponse(answer)));
        return true;
    }

    public void waitForCard() {
        send(CMD_WAIT_FOR_CARD, new byte[0], (answer, data) -> mListener.onWaitingForCardResultPinPlus(this, new ReaderResponse(answer)));
    }

    /** Leaves the protected mode with the back end's command (Base64 of a whole frame). */
    public void leaveProtectedMode(String command) {
        processMessages(Collections.singletonList(new Pair<String, Integer>(command, 0)));
    }

    public void leaveProtectedModeUnencrypted() {
        send(CMD_LEAVE_PROTECTED_MODE, new byte[0], (answer, data) -> mListener.onProcessedMessage(this,
                Collections.singletonList(new ReaderResponse(answer))));
    }

    /**
     * Sends the back end's commands (Base64 of whole frames) in turn; the answers go to
     * onProcessedMessage together, or the first refusal to onError with the answers so far.
     */
    public boolean processMessages(final List<Pair<String, Integer>> messagesWithTimeouts) {
        if (!mReady) {
            return false;
        }
        mExecutor.execute(() -> {
            List<ReaderResponse> responses = new ArrayList<>();
            for (Pair<String, Integer> message : messagesWithTimeouts) {
                byte[] answer = exchange(Base64.decode(message.first, Base64.DEFAULT));
                if (answer == null) {
                    return;
                }
                responses.add(new ReaderResponse(answer));
                if (answer[5] != 0) {
                    mListener.onError(this, responses, error(answer[5]));
                    return;
                }
            }
            mListener.onProcessedMessage(this, responses);
        });
        return true;
    }

    public boolean hasTriedToLeaveProtectedMode() {
        return mHasTriedToLeaveProtectedMode;
    }

    public void setHasTriedToLeaveProtected(boolean hasTried) {
        mHasTriedToLeaveProtectedMode = hasTried;
    }

    private interface AnswerHandler {
        /** answer is the whole frame, data what follows its status. */
        void onAnswer(byte[] answer, byte[] data);
    }

    private void send(final int command, final byte[] data, final AnswerHandler handler) {
        if (!mReady) {
            return;
        }
        mExecutor.execute(() -> {
            byte[] answer = exchange(BtSmartTransport.frame(command, data));
            if (answer == null) {
                return;
            }
            if (answer[5] != 0) {
                mListener.onError(this, Collections.singletonList(new ReaderResponse(answer)), error(answer[5]));
                return;
            }
            handler.onAnswer(answer, Arrays.copyOfRange(answer, 6, answer.length));
        });
    }

    /** The reader's answer, or null when the line broke (reported as CONNECTION_LOST) or the device stopped. */
    private byte[] exchange(byte[] frame) {
        long start = System.currentTimeMillis();
        try {
            byte[] answer = mTransport.exchange(frame);
            mBus.post(new ReaderQualityIndicatorEvent(new ReaderQualityIndicator(frame.length > 4 ? frame[4] : -1,
                    frame.length, answer.length, System.currentTimeMillis() - start, true)));
            if (answer.length < 6) {
                throw new IOException("Answer too short");
            }
            return answer;
        } catch (IOException e) {
            mBus.post(new ReaderQualityIndicatorEvent(new ReaderQualityIndicator(frame.length > 4 ? frame[4] : -1,
                    frame.length, 0, System.currentTimeMillis() - start, false)));
            boolean wasReady = mReady;
            mReady = false;
            OnCardReaderListener listener = mListener;
            if (wasReady && listener != null) {
                listener.onError(this, null, PinPlusReaderError.CONNECTION_LOST);
            }
            return null;
        }
    }

    private static PinPlusReaderError error(byte status) {
        switch (status) {
            case 0x01:
                return PinPlusReaderError.NOT_ALLOWED;
            case 0x02:
                return PinPlusReaderError.INVALID_SEQUENCE_NUMBER_IN_PROTECTED_MODE;
            default:
                return PinPlusReaderError.COMMAND_FAILED;
        }
    }
}
