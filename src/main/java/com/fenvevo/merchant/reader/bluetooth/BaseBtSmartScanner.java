/*
 * Runs a Bluetooth search in timed rounds for a client callback and reports the strong-signal
 * devices it finds. startScan, on the main thread, starts a worker HandlerThread, a 3000 ms
 * timeout on the main thread and a receiver for adapter state. Subclasses run start() and stop()
 * on the worker and report hits through onNewResult, which the worker filters into a set. A
 * timeout, an abort or a stopScan call queues MSG_STOP, whose handling runs stop(), ends the
 * thread and calls the stop listener back on the main thread. When the scanner is itself that
 * listener, onScanStopped either delivers the sorted devices or starts another round, up to five.
 */
package com.fenvevo.merchant.reader.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.android.logging.Log;
import com.fenvevo.base.analytics.reporting.CrashTracker;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.tracking.ReaderMonitoringTracking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.inject.Inject;

/**
 * This class handles bluetooth intent notifications and starts the scanning task. The output of the
 * generated scan is sent back to the client, through the callback.
 */
public abstract class BaseBtSmartScanner
        implements Handler.Callback, BtSmartScanner, BtSmartScanner.ScanStopListener {

    /**
     * Hits weaker than this are dropped: -90 is skipped, while -85 itself is kept because the test
     * is strictly less than.
     */
    private static final int RSSI_THRESHOLD = -85;

    /**
     * Each round that times out lasts SCAN_PERIOD, 3000 ms, so a search that never finds a device
     * reports an empty list after five rounds, about 15 seconds.
     */
    private static final int MAX_SCAN_ATTEMPTS = 5;
    private static final int SCAN_PERIOD = 3000;

    /**
     * Message codes for the worker handler; translateMessage names each one for logging.
     */
    private static final int MSG_START = 1;
    private static final int MSG_NEW_RESULT = 2;
    private static final int MSG_STOP = 3;

    protected BluetoothAdapter mBluetoothAdapter;
    protected List<UUID> mServicesUuids;
    protected String mPreviousAddress;

    protected Callback mCallback;

    @Inject
    Analytics mAnalyticsTracker;

    @Inject
    CrashTracker mCrashTracker;

    /**
     * Handler on the worker thread. It and mTimeoutHandler are created for each round in startScan
     * and set to null in handleStop.
     */
    private Handler mHandler;

    private HandlerThread mHandlerThread;
    private Handler mTimeoutHandler;
    /**
     * Rounds finished for the current request. onScanStopped increments it and sets it back to
     * zero on delivery, and handleStop resets it when a caller stops the search.
     */
    private int mScanCount;
    /**
     * Listener passed to the pending stopScan. handleStop compares it with this to tell a timeout
     * or abort from a caller's stop, and the posted runnable clears it after calling it.
     */
    private ScanStopListener mScanStopListener;
    private BluetoothReceiver mBluetoothReceiver;
    /**
     * mIsScanning guards start, stop, the timeout and new results. mIsAborted is cleared on each
     * startScan and set only by abortScan.
     */
    private boolean mIsScanning;
    private boolean mIsAborted;
    /**
     * A set, so a device reported again in the same search is stored once. It is cleared after
     * results are delivered, and when a caller stops the search.
     */
    private final Set<ScannedCardReaderDevice> mDevices =
            new HashSet<>();

    /**
     * Gets the adapter from the module's context, then asks the module state to inject this
     * object.
     */
    protected BaseBtSmartScanner(List<UUID> servicesUuids, String previousAddress) {
        mServicesUuids = servicesUuids;
        mPreviousAddress = previousAddress;

        BluetoothManager bluetoothManager = (BluetoothManager) ReaderModuleCoreState.Instance()
                .getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        ReaderModuleCoreState.Instance().inject(this);
    }

    protected abstract void start();

    protected abstract void stop();

    /**
     * Must run on the main thread; a second call while a scan is running only logs a warning. The
     * timeout handler is made here on the main thread, so the timeout also runs there.
     */
    @Override
    public synchronized void startScan(Callback callback) {
        ensureMainThread();

        if (mIsScanning) {
            Log.w("Scanning already in progress");
            return;
        }

        Log.dAndCrashTracker("Starting bluetooth scanning");

        mIsScanning = true;
        mCallback = callback;

        mHandlerThread = new HandlerThread("BT-Scanner");
        mHandlerThread.start();

        mHandler = new Handler(mHandlerThread.getLooper(), this);
        mTimeoutHandler = new Handler();

        mIsAborted = false;

        installTimeout();
        registerBluetoothReceiver();

        // MSG_START is posted last, after the timeout and receiver are in place, so start() runs
        // on the worker thread.
        mHandler.obtainMessage(MSG_START, callback).sendToTarget();
    }

    /**
     * With nothing running, the listener is called at once. Otherwise the receiver is removed and
     * MSG_STOP is queued, and handleStop calls the listener after the worker has run stop().
     */
    @Override
    public synchronized void stopScan(ScanStopListener listener) {
        ensureMainThread();

        if (!mIsScanning) {
            Log.dAndCrashTracker("Scanning already stopped");
            listener.onScanStopped();
            return;
        }

        Log.dAndCrashTracker("Stopping bluetooth scanning");

        mIsScanning = false;
        mScanStopListener = listener;
        unregisterBluetoothReceiver();

        // If the worker thread has ended, no message would be handled, so the listener is called
        // here instead.
        if (mHandlerThread != null && mHandlerThread.isAlive()) {
            mHandler.obtainMessage(MSG_STOP).sendToTarget();
        } else {
            Log.dAndCrashTracker("BT-Scanner randomly died");
            listener.onScanStopped();
        }
    }

    /**
     * Called as the stop listener after a round that the timeout or abortScan ended. It does
     * nothing once the callback has been cleared.
     */
    @Override
    public void onScanStopped() {
        if (mCallback != null) {
            Log.dAndCrashTracker("onScanStopped()");

            mScanCount++;

            // Example: after two empty rounds mScanCount is 2 and a new round starts, while a
            // device found in round 3 is delivered then and the count goes back to zero.
            if (mIsAborted || !mDevices.isEmpty() || mScanCount == MAX_SCAN_ATTEMPTS) {
                if (mScanCount == MAX_SCAN_ATTEMPTS) {
                    ReaderMonitoringTracking
                            .trackMaxScanAttemptsReached(mAnalyticsTracker, mScanCount,
                                    mDevices.size(), mIsAborted);
                }

                // The set is copied and sorted by the devices' natural ordering. The callback,
                // count and set are then cleared, so the next startScan begins fresh.
                List<ScannedCardReaderDevice> devices =
                        new ArrayList<>(mDevices);

                Collections.sort(devices);
                mCallback.onScanResult(devices);
                mCallback = null;
                mScanCount = 0;
                mDevices.clear();
            } else {
                // No device yet: a new round starts with the same callback. stopScan already set
                // mIsScanning to false, so startScan goes ahead.
                startScan(mCallback);
            }
        }
    }

    /**
     * Runs on the worker thread; each known case returns true to mark the message as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Log.dAndCrashTracker("handleMessage: " + translateMessage(msg.what));

        switch (msg.what) {
            case MSG_START:
                start();
                return true;

            case MSG_NEW_RESULT:
                handleNewResult((ScannedCardReaderDevice) msg.obj);
                return true;

            case MSG_STOP:
                handleStop();
                return true;

            default:
                return false;
        }
    }

    /**
     * If a scan is still running after SCAN_PERIOD, it stops with this scanner as listener, which
     * leads to onScanStopped. handleStop removes the timeout when another stop comes first.
     */
    private void installTimeout() {
        mTimeoutHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mIsScanning) {
                    Log.dAndCrashTracker("Bluetooth scan timeout");
                    stopScan(BaseBtSmartScanner.this);
                }
            }
        }, SCAN_PERIOD);
    }

    /**
     * Compares loopers, so startScan and stopScan throw IllegalStateException when called from any
     * other thread.
     */
    private void ensureMainThread() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("Must be called from main thread");
        }
    }

    private String translateMessage(int what) {
        switch (what) {
            case MSG_START:
                return "MSG_START";

            case MSG_NEW_RESULT:
                return "MSG_NEW_RESULT";

            case MSG_STOP:
                return "MSG_STOP";

            default:
                throw new IllegalStateException("unknown message: " + what);
        }
    }

    /**
     * Subclasses report hits here. The lock and the mIsScanning check drop hits that arrive after
     * stopScan, and the filtering is passed to the worker thread.
     */
    protected synchronized void onNewResult(BluetoothDevice device, int rssi, UUID serviceUUID) {
        if (mIsScanning) {
            ScannedCardReaderDevice cardReaderDevice =
                    new ScannedCardReaderDevice(device.getName(), device.getAddress(),
                            serviceUUID, rssi);

            mHandler.obtainMessage(MSG_NEW_RESULT, cardReaderDevice).sendToTarget();
        }
    }

    /**
     * Runs on the worker. A hit without a name or an address is logged and ignored before the
     * signal test.
     */
    private void handleNewResult(ScannedCardReaderDevice cardReaderDevice) {
        if (cardReaderDevice.getName() == null || cardReaderDevice.getAddress() == null) {
            Log.e("Device information incomplete");
            return;
        }

        if (cardReaderDevice.getRssi() < RSSI_THRESHOLD) {
            // Signal too weak, the device is skipped
            return;
        }

        // Devices already detected are ignored by the set
        mDevices.add(cardReaderDevice);
    }

    /**
     * Runs on the worker for MSG_STOP. Pending timeout and worker messages are dropped first, so
     * no late result or timeout acts after the stop.
     */
    private synchronized void handleStop() {
        Log.dAndCrashTracker("handleStop()");

        mTimeoutHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        if (mScanStopListener != this) {
            // Stopped by the caller: what this search found and its rounds don't carry over.
            mScanCount = 0;
            mDevices.clear();
        }

        // The handlers are set to null before stop(), and the worker quits after the listener is
        // posted. The listener runs on the main thread, where onScanStopped may start a fresh
        // round.
        mHandler = null;
        mTimeoutHandler = null;

        stop();

        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                mScanStopListener.onScanStopped();
                mScanStopListener = null;
            }
        });

        mHandlerThread.quit();
        mHandlerThread = null;
    }

    /**
     * The receiver lives only while a scan runs: startScan registers it and stopScan removes it.
     */
    protected void registerBluetoothReceiver() {
        mBluetoothReceiver = new BluetoothReceiver();
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        ReaderModuleCoreState.Instance().getContext().registerReceiver(mBluetoothReceiver, filter);
    }

    protected void unregisterBluetoothReceiver() {
        ReaderModuleCoreState.Instance().getContext().unregisterReceiver(mBluetoothReceiver);
        mBluetoothReceiver = null;
    }

    /**
     * Marks the round as aborted, so onScanStopped delivers what was found so far instead of
     * starting another round.
     */
    protected void abortScan() {
        Log.dAndCrashTracker("Aborting the scanning and returning any result found so far");
        mIsAborted = true;
        stopScan(this);
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and abortScan passes
     * stopScan's main-thread check.
     */
    private class BluetoothReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // An intent without a state falls back to ERROR and reaches the default branch,
                // which does nothing.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);

                switch (state) {
                    case BluetoothAdapter.STATE_TURNING_OFF:
                    case BluetoothAdapter.STATE_OFF:
                        Log.dAndCrashTracker("Bluetooth was turned off while scanning");
                        abortScan();
                        break;

                    case BluetoothAdapter.STATE_TURNING_ON:
                    case BluetoothAdapter.STATE_ON:
                        // ignore this state
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
