/*
 * Runs Bluetooth Smart discovery of PinPlus card readers through one lazily created shared
 * instance. startScan chooses service UUIDs by reader type and a scanner implementation by device
 * model and SDK level, then starts it with this object as the callback. onScanResult sorts the
 * reported devices into known readers (those with a service UUID) and unknown devices, then
 * finishScan clears the running flag and sendResults either posts a scan result event or, on one
 * device model, stores an address and asks the reader library to connect. mIsScanRunning is the
 * shared state that keeps scans from overlapping; stopScan and abortScan clear it only once the
 * scanner confirms it has stopped.
 */
package com.fenvevo.merchant.controllers;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import androidx.annotation.Nullable;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Network.rpcActions.rpcActionLog;
import com.fenvevo.merchant.Network.rpcManager;
import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.events.PinPlusBluetoothScanResultEvent;
import com.fenvevo.merchant.helpers.BluetoothHelper;
import com.fenvevo.merchant.helpers.BtSmartScanner;
import com.fenvevo.merchant.helpers.LegacyBtScanner;
import com.fenvevo.merchant.helpers.LenovoA3500BtScanner;
import com.fenvevo.merchant.helpers.ModernBtSmartScanner;
import com.fenvevo.merchant.helpers.ScannedPinPlusBluetoothDevice;
import com.fenvevo.merchant.helpers.ScannedUnkownBTDevice;
import com.fenvevo.merchant.tracking.EventTracker;
import com.fenvevo.readerlib.model.ConnectionMode;
import com.fenvevo.readerlib.model.ReaderType;
import com.fenvevo.readerlib.pinplus.transport.BtSmartAirTransport;
import com.fenvevo.readerlib.pinplus.transport.BtSmartGmxTransport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class PinPlusBTSmartDiscoveryController implements BtSmartScanner.Callback {

    /**
     * Set only by getInstance. abortScan reads it directly and treats null as "no scan ever
     * started".
     */
    private static PinPlusBTSmartDiscoveryController sInstance;

    @Inject
    BluetoothHelper mBluetoothHelper;
    @Inject
    ReaderLibManager mReaderLibManager;
    @Inject EventTracker mTracker;

    /**
     * Replaced on every startScan. stopScan calls into it, so it is only reached while a scan is
     * running, after startScan has assigned it.
     */
    private BtSmartScanner mBtSmartScanner;

    /**
     * Stored per scan and passed to every scanner implementation.
     */
    private String mPreviousAddress;
    /**
     * Also read by handleBrokenBT to decide which stored address preference to write.
     */
    private ReaderType mReaderType;

    /**
     * Recreated empty on every startScan. sendResults sorts this list, so calling it before any
     * startScan would fail on null.
     */
    private ArrayList<ScannedPinPlusBluetoothDevice> mMeasuredDevices;
    private ArrayList<ScannedUnkownBTDevice> mMeasuredUnknownDevices;
    /**
     * True from startScan until onScanResult or the stop callback. It lets a second startScan
     * detect the first and restart instead of starting a parallel scan.
     */
    private boolean mIsScanRunning;
    private List<UUID> mServiceUuids;

    public static synchronized PinPlusBTSmartDiscoveryController getInstance() {
        if (sInstance == null) {
            sInstance = new PinPlusBTSmartDiscoveryController();
        }
        return sInstance;
    }

    /**
     * The listener runs at once when there is nothing to stop. When a scan is running it runs only
     * after the scanner reports that it has stopped.
     */
    public static void abortScan(@Nullable ScanAbortListener scanAbortListener) {
        if (sInstance == null) {
            // no instance, so no scan was ever started
            if (scanAbortListener != null) {
                scanAbortListener.onScanAborted();
            }
        } else if (sInstance.mIsScanRunning) {
            // scan is running, stop it and notify the listener once stopped
            sInstance.stopScan(scanAbortListener);
        } else if (scanAbortListener != null) {
            // no scan running, just notify the listener we are done here.
            scanAbortListener.onScanAborted();
        }
    }

    private PinPlusBTSmartDiscoveryController() {
        // Injection happens here, so the injected fields exist before any scan method can be
        // called on the instance.
        CoreState.Instance().inject(this);
    }

    public void startScan(ReaderType readerType) {
        startScan(readerType, null);
    }

    public void startScan(final ReaderType readerType, @Nullable String previousAddress) {
        new StringBuilder().append("startScan() ").append(readerType).append(" previous address ").append(previousAddress);

        // A repeated call tracks and logs the overlap, then restarts itself from the stop callback
        // with the same arguments. By then stopScan has already set mIsScanRunning to false, so
        // the retried call takes the normal path. The return keeps this call from also starting a
        // scan.
        if (mIsScanRunning) {
            Log.e("Scan is already running, aborting previous scan!");
            mTracker.event("debug", "bt_scan_already_running");
            sendLogToBackend(readerType);

            // wait till scanning really finishes, before starting new scan
            stopScan(new ScanAbortListener() {
                @Override
                public void onScanAborted() {
                    startScan(readerType, previousAddress);
                }
            });
            return;
        }

        // Set before the scanner starts, so any startScan made while this scan is in progress
        // takes the restart path above.
        mIsScanRunning = true;
        mPreviousAddress = previousAddress;
        mReaderType = readerType;
        // Only PINPLUS_AIR uses the air UUIDs. Every other reader type is scanned with the GMX
        // UUIDs and first loses its existing "Pin+" bonds.
        if (mReaderType == ReaderType.PINPLUS_AIR) {
            mServiceUuids = BtSmartAirTransport.PINPLUS_AIR_SERVICE_UUIDS;
        } else {
            mServiceUuids = BtSmartGmxTransport.PINPLUS_GMX_SERVICE_UUIDS;

            // remove existing bonds with GMX readers before scanning for them
            unbondGmxReaders();
        }

        mMeasuredDevices = new ArrayList<>();
        mMeasuredUnknownDevices = new ArrayList<>();

        // The device-model check comes first and wins even on newer SDK levels. Otherwise, SDK
        // levels below LOLLIPOP use the legacy scanner and the rest use the modern one, which also
        // gets the BluetoothHelper.
        if (isBTBroken()) {
            mBtSmartScanner = new LenovoA3500BtScanner(mServiceUuids, mReaderType, mPreviousAddress);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mBtSmartScanner = new LegacyBtScanner(mServiceUuids, mReaderType, mPreviousAddress);
        } else {
            mBtSmartScanner = new ModernBtSmartScanner(mBluetoothHelper, mServiceUuids, mReaderType, mPreviousAddress);
        }
        // From here on, results arrive through onScanResult.
        mBtSmartScanner.startScan(this);
    }

    private void unbondGmxReaders() {
        for (BluetoothDevice btDevice : mBluetoothHelper.getBondedDevices()) {
            // Devices without a name are skipped; only bonded names beginning with "Pin+" are
            // removed.
            if (btDevice.getName() != null && btDevice.getName().startsWith("Pin+")) {
                new StringBuilder().append("Removing bond with ").append(btDevice.getName());
                mBluetoothHelper.removeBond(btDevice);
            }
        }
    }

    private void sendLogToBackend(ReaderType readerType) {
        try {
            JSONObject params = new JSONObject();
            // The payload is a single key holding the reader type's string form. A JSONException
            // is only printed, and in that case nothing is sent.
            params.put("bt_scan_already_running", readerType.toString());

            rpcManager.Instance().postAction(new rpcActionLog(params));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void finishScan() {
        // Clears the flag before reporting, so listeners of the result event can start a new scan
        // right away.
        mIsScanRunning = false;
        sendResults();
    }

    private void stopScan(final ScanAbortListener scanAbortListener) {
        mBtSmartScanner.stopScan(new BtSmartScanner.ScanStopListener() {
            @Override
            public void onScanStopped() {
                // The flag is cleared inside the scanner's callback rather than when the stop is
                // requested, so a queued restart cannot run while the old scan is still active.
                mIsScanRunning = false;
                if (scanAbortListener != null) {
                    scanAbortListener.onScanAborted();
                }
            }
        });
    }

    public void sendResults() {
        // Known readers are sorted by their own natural ordering before being reported or before
        // handleBrokenBT checks them.
        Collections.sort(mMeasuredDevices);

        if (isBTBroken()) {
            handleBrokenBT();
        } else {
            reportScanResult(mMeasuredDevices);
        }
    }

    private void reportScanResult(ArrayList<ScannedPinPlusBluetoothDevice> measuredDevices) {
        new StringBuilder().append("reportScanResult(): ").append(measuredDevices);
        // The event carries this list object itself, not a copy.
        CoreState.getBus().post(new PinPlusBluetoothScanResultEvent(measuredDevices));
    }

    private synchronized void addDeviceToUnknownList(ScannedUnkownBTDevice device) {
        // Duplicate unknown devices are filtered by their equals method. Known devices in
        // addDeviceToList are added without any such check.
        if (!mMeasuredUnknownDevices.contains(device)) {
            device.getAddress();

            mMeasuredUnknownDevices.add(device);
        }
    }

    private synchronized void addDeviceToList(ScannedPinPlusBluetoothDevice device) {
        mMeasuredDevices.add(device);
    }

    /**
     * Returns true on devices whose Bluetooth Smart scanning needs the special handling of
     * LenovoA3500BtScanner and a manual reconnect to a found device.
     */
    private boolean isBTBroken() {
        // The match is exact and case-sensitive against the device model string, so other variants
        // of that model take the normal scanner path.
        return "Lenovo A3500-FL".equals(Build.MODEL);
    }

    /**
     * Known readers always take precedence. Only when none were found does the first unknown
     * device become the stored address, and that branch posts no result event; the reader
     * library's detection takes over instead.
     */
    private void handleBrokenBT() {
        if (!mMeasuredDevices.isEmpty()) {
            // known readers were found, report them
            reportScanResult(mMeasuredDevices);
        } else if (!mMeasuredUnknownDevices.isEmpty()) {
            // pick the first device after sorting
            Collections.sort(mMeasuredUnknownDevices);

            // For reader types other than GMX and AIR, no address is saved, but detection is still
            // started.
            if (mReaderType == ReaderType.PINPLUS_GMX) {
                CoreState.Instance().getUserPreferences().setPinPlusGmxBtSmartAddress(mMeasuredUnknownDevices.get(0).getAddress());
            } else if (mReaderType == ReaderType.PINPLUS_AIR) {
                CoreState.Instance().getUserPreferences().setPinPlusAirBtSmartAddress(mMeasuredUnknownDevices.get(0).getAddress());
            }

            mReaderLibManager.detectCardReader(mReaderType, ConnectionMode.BLUETOOTH_SMART);
        } else {
            // no devices found, report the empty result
            reportScanResult(mMeasuredDevices);
        }
    }

    @Override
    public void onScanResult(List<ScannedPinPlusBluetoothDevice> measuredDevices) {
        // Each device is classified by whether it reported a service UUID: with one it counts as a
        // known reader, without one it is kept only as an address and RSSI pair.
        mIsScanRunning = false;
        for (ScannedPinPlusBluetoothDevice measuredDevice : measuredDevices) {
            if (measuredDevice.getServiceUUID() != null) {
                addDeviceToList(measuredDevice);
            } else {
                addDeviceToUnknownList(new ScannedUnkownBTDevice(measuredDevice.getAddress(), measuredDevice.getRssi()));
            }
        }
        finishScan();
    }

    public interface ScanAbortListener {
        /**
         * Called once the abort is complete, either right away or after the scanner's stop
         * callback.
         */
        void onScanAborted();
    }

}
