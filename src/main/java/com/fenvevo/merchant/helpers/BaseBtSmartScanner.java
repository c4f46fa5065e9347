package com.fenvevo.merchant.helpers;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.readerlib.model.ReaderType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * This class simplifies the task of scanning for BT-Smart devices by implementing most of
 * the scaffolding necessary, and presenting a collapsed interface to the client class.
 * <p/>
 * All devices found during {@link #startScan(BtSmartScanner.Callback)} are collected, and once
 * scanning has stopped the <tt>Callback</tt> is called with a sorted list of results.
 */
public abstract class BaseBtSmartScanner implements Handler.Callback, BtSmartScanner, BtSmartScanner.ScanStopListener
{
	/**
	 * Results weaker than this value in dBm are dropped in handleNewResult.
	 */
	@SuppressWarnings("MagicNumber")
	private static final int RSSI_THRESHOLD = -85;

	private static final int SCAN_PERIOD = 3000;

	private static final int MSG_START = 1;
	private static final int MSG_STOP = 3;
	private static final int MSG_NEW_RESULT = 2;

	/**
	 * This set fills up across rescans and is emptied only after the result is delivered.
	 * Duplicates are removed through the equality of ScannedPinPlusBluetoothDevice.
	 */
	private final Set<ScannedPinPlusBluetoothDevice> mDevices = new HashSet<ScannedPinPlusBluetoothDevice>();
	protected BtSmartScanner.Callback mCallback;

	private Handler mHandler;
	private boolean mIsScanning;
	private HandlerThread mHandlerThread;
	private Handler mTimeoutHandler;
	private BluetoothReceiver mBluetoothReceiver;
	/**
	 * Set when Bluetooth is switched off, which stops onScanStopped from rescanning.
	 */
	private boolean mIsAborted;

	protected List<UUID> mServicesUuids;
	protected ReaderType mReaderType;
	protected BluetoothAdapter mBluetoothAdapter;
	protected String mPreviousAddress;
	private ScanStopListener mScanStopListener;
	private int mScanCount;
	private static final int MAX_SCAN_ATTEMPTS = 5;

	/**
	 * Creates a new instance.
	 *
	 * @param services         the {@link UUID}s identifying the service of the PIN+ devices
	 * @param previousAddress the MAC of the previously connected device or <tt>null</tt>
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	protected BaseBtSmartScanner(final List<UUID> services, final ReaderType readerType,
		final String previousAddress) {
		mServicesUuids = services;
		mReaderType = readerType;
		mPreviousAddress = previousAddress;

		final BluetoothManager manager = (BluetoothManager) CoreState.Instance().getContext().getSystemService(Context.BLUETOOTH_SERVICE);

		mBluetoothAdapter = manager.getAdapter();
	}

	/**
	 * Start scanning for PIN+ devices. The {@link BtSmartScanner.Callback#onScanResult(java.util.List)} callback will be called upon
	 * completion and must be implemented otherwise this result will be lost.
	 */
	public synchronized void startScan(final BtSmartScanner.Callback listener) {
		ensureMainThread();

		if (mIsScanning) {
			Log.w("Scanning already in progress");
			return;
		}

		mIsScanning = true;
		mCallback = listener;

		// set up the thread
		mHandlerThread = new HandlerThread("BT-Scanner");
		mHandlerThread.start();
		mHandler = new Handler(mHandlerThread.getLooper(), this);
		// The timeout handler is bound to the main looper, which is the looper of this caller.
		// This means stopScan runs on the main thread, as ensureMainThread requires.
		mTimeoutHandler = new Handler();

		mIsAborted = false;

		// Every scan round gets its own SCAN_PERIOD of 3000 ms before it is stopped.
		installTimeout();

		registerBluetoothReceiver();

		// defer actual
		mHandler.obtainMessage(MSG_START, listener).sendToTarget();
	}

	/**
	 * If the scan is not running, or the worker thread has gone, the listener is called right
	 * away, so onScanStopped still fires.
	 */
	public synchronized void stopScan(final ScanStopListener listener) {
		ensureMainThread();

		if (!mIsScanning) {
			Log.w("Scanning already stopped");
			listener.onScanStopped();
			return;
		}
		mIsScanning = false;

		mScanStopListener = listener;

		unregisterBluetoothReceiver();

		if (mHandlerThread == null || !mHandlerThread.isAlive()) {
			Log.e("BT-Scanner randomly died");
			mScanStopListener.onScanStopped();
			return;
		}

		mHandler.obtainMessage(MSG_STOP).sendToTarget();
	}

	/**
	 * Called on <tt>Looper</tt> of {@link #mHandlerThread}
	 */
	protected abstract void start();

	/**
	 * Called on <tt>Looper</tt> of {@link #mHandlerThread}
	 */
	protected abstract void stop();

	/**
	 * @see ScanStopListener
	 */
	@Override
	public void onScanStopped() {
		if (mCallback != null) {
			mScanCount++;
			// rescan until something is found, the scan is aborted or the attempts are used up
			if (!mIsAborted && mDevices.isEmpty() && mScanCount != MAX_SCAN_ATTEMPTS) {
				startScan(mCallback);
			} else {
				new StringBuilder().append("After ").append(mScanCount).append(" scan attempts, ").append(mDevices.size()).append(" devices were found");
				final List<ScannedPinPlusBluetoothDevice> devices = new ArrayList<ScannedPinPlusBluetoothDevice>(mDevices);
				Collections.sort(devices);
				mCallback.onScanResult(devices);
				mCallback = null;
				mScanCount = 0;
				mDevices.clear();
			}
		}
	}

	private void installTimeout() {
		mTimeoutHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mIsScanning) {
					stopScan(BaseBtSmartScanner.this);
				}
			}
		}, SCAN_PERIOD);
	}

	private void ensureMainThread() {
		if (Looper.getMainLooper() != Looper.myLooper()) {
			throw new IllegalStateException("Must be called from main thread");
		}
	}

	/**
	 * Callback from the worker thread
	 */
	@Override
	public boolean handleMessage(final Message msg) {
		new StringBuilder().append("handleMessage: ").append(translateMessage(msg.what));

		switch (msg.what) {
		case MSG_START:
			start();
			return true;
		case MSG_STOP:
			handleStop();
			return true;
		case MSG_NEW_RESULT:
			handleNewResult((ScannedPinPlusBluetoothDevice) msg.obj);
			return true;
		}

		return false;
	}

	private String translateMessage(final int what) {
		switch (what) {
		case MSG_START:
			return "MSG_START";
		case MSG_STOP:
			return "MSG_STOP";
		case MSG_NEW_RESULT:
			return "MSG_NEW_RESULT";
		default:
			// Any unknown message code throws here, even before the switch in handleMessage runs.
			throw new IllegalStateException("unknown message: " + what);
		}
	}

	/**
	 * Callback from the BT stack, so this must be extremely thread safe!
	 *
	 * @param device    the device that was matched by the scan
	 * @param rssi      the last reported signal strength
	 * @param serviceId ID of service
	 */
	protected synchronized void onNewResult(final BluetoothDevice device, final int rssi, final UUID serviceId) {
		// don't pollute the queue with messages if the stop message already gone
		if (mIsScanning) {
			final ScannedPinPlusBluetoothDevice extendedDevice = new ScannedPinPlusBluetoothDevice(device.getName(), device.getAddress(), serviceId, rssi);
			mHandler.obtainMessage(MSG_NEW_RESULT, extendedDevice).sendToTarget();
		}
	}

	private void handleNewResult(final ScannedPinPlusBluetoothDevice device) {
		// Results without a name or address are not counted.
		if (device.getName() != null && device.getAddress() != null) {
			if (device.getRssi() < RSSI_THRESHOLD) {
				new StringBuilder().append("PIN+ signal below threshold for ").append(device.getName()).append("/").append(device.getAddress()).append(" with ").append(device.getRssi());
				return;
			}

			if (mDevices.add(device)) {
				new StringBuilder().append("Card reader detected: ").append(device.getName()).append("/").append(device.getAddress()).append(" - RSSI ").append(device.getRssi()).append("- UUID ").append(device.getServiceUUID());
			} else {
				new StringBuilder().append(device.getName()).append("/").append(device.getAddress()).append(" already detected, ignoring");
			}
		} else {
			Log.e("Device information incomplete");
		}
	}

	/**
	 * Runs on the worker thread. Both queues are cleared before the handlers are dropped, so no
	 * late timeout or result runs after this point. The stop listener is posted back to the main
	 * thread, and the thread's own looper quits last.
	 */
	private synchronized void handleStop() {
		mTimeoutHandler.removeCallbacksAndMessages(null);
		mHandler.removeCallbacksAndMessages(null);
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

	private class BluetoothReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();

			// Bluetooth turned off?
			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_TURNING_OFF) {
					abortScan();
				}
			}
		}
	}

	protected void registerBluetoothReceiver() {
		mBluetoothReceiver = new BluetoothReceiver();

		final IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		CoreState.Instance().getContext().registerReceiver(mBluetoothReceiver, filter);
	}

	protected void unregisterBluetoothReceiver() {
		// Runs once for each stopScan that finds the scan active, and so pairs with
		// registerBluetoothReceiver in startScan.
		CoreState.Instance().getContext().unregisterReceiver(mBluetoothReceiver);
		mBluetoothReceiver = null;
	}

	/**
	 * Marks the scan as aborted first, so that onScanStopped delivers the results instead of
	 * starting another scan.
	 */
	protected void abortScan() {
		mIsAborted = true;
		stopScan(this);
	}
}
