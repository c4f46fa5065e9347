/*
 * Scans for reader devices with the BluetoothLeScanner API, filtered either to a stored previous
 * address or to the supported service UUIDs. Each result that has service UUIDs goes to
 * onNewResult along with its first UUID. If the scanner fails to register, the scan is stopped,
 * Bluetooth is toggled through BluetoothStateChangeHelper, and the scan is restarted once; any
 * other failure aborts it. start and stop both do nothing when the adapter is missing or not fully
 * on.
 */
package com.fenvevo.merchant.helpers;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.ParcelUuid;

import com.fenvevo.android.logging.Log;
import com.fenvevo.readerlib.model.ReaderType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Bluetooth Scanner for Android versions >= 21
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ModernBtSmartScanner extends BaseBtSmartScanner {
    /**
     * Set on each start and used by stop; a stop without a successful start finds it null.
     */
    private BluetoothLeScanner mLeScanner;
    private ScanCallback mScanCallback;
    private BluetoothHelper mBluetoothHelper;
    /**
     * Set once the toggle-and-retry has been tried; nothing here resets it, so each scanner
     * instance retries at most once.
     */
    private boolean mIsBluetoothToggled;

    public ModernBtSmartScanner(BluetoothHelper bluetoothHelper,
                                List<UUID> servicesUUIDs,
                                ReaderType readerType,
                                String previousBtSmartAddress) {
        super(servicesUUIDs, readerType, previousBtSmartAddress);
        mBluetoothHelper = bluetoothHelper;
    }

    @Override
    protected void start() {
        if (!isAdapterOn()) {
            Log.w("Adapter was turned off before start. Skipping.");
            return;
        }

        // The LE scanner is fetched again on every start.
        mLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        final ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();

        final List<ScanFilter> scanFilters = new ArrayList<>();

        // add a specific filter
        // either previous device
        if (mPreviousAddress != null) {
            final ScanFilter filter = new ScanFilter.Builder().setDeviceAddress(mPreviousAddress).build();
            scanFilters.add(filter);
        } else {
            // or all supported services uuids
            for (UUID serviceUuid : mServicesUuids) {
                final ScanFilter filter = new ScanFilter.Builder()
                        .setServiceUuid(new ParcelUuid(serviceUuid))
                        .build();
                scanFilters.add(filter);
            }
        }

        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(final int callbackType, final ScanResult result) {
                // Results whose scan record lists no service UUIDs are skipped.
                if (result.getScanRecord().getServiceUuids() == null) {
                    return;
                }
                onNewResult(
                        result.getDevice(),
                        result.getRssi(),
                        result.getScanRecord().getServiceUuids().get(0).getUuid());
            }

            @Override
            public void onBatchScanResults(final List<ScanResult> results) {
                for (ScanResult result : results) {
                    if (result.getScanRecord().getServiceUuids() == null) {
                        continue;
                    }
                    onNewResult(
                            result.getDevice(),
                            result.getRssi(),
                            result.getScanRecord().getServiceUuids().get(0).getUuid());
                }
            }

            @Override
            public void onScanFailed(final int errorCode) {
                super.onScanFailed(errorCode);
                // Only a registration failure seen before any toggle triggers the retry; a second
                // registration failure or any other code goes to abortScan.
                if (errorCode == ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED && !mIsBluetoothToggled) {
                    stopScan(new BtSmartScanner.ScanStopListener() {
                        @Override
                        public void onScanStopped() {
                            // The flag is set before toggling, so a registration failure after the
                            // restart aborts instead of looping.
                            mIsBluetoothToggled = true;
                            BluetoothStateChangeHelper.toggleBluetooth(mBluetoothHelper, new BluetoothStateChangeHelper.Callback() {
                                @Override
                                public void onComplete() {
                                    // we can start the scan again.
                                    startScan(mCallback);
                                }
                            });
                        }
                    });
                } else {
                    abortScan();
                }
            }
        };

        mLeScanner.startScan(scanFilters, settings, mScanCallback);
    }

    @Override
    protected void stop() {
        if (!isAdapterOn()) {
            Log.w("Adapter was turned off while scanning. Skipping.");
            return;
        }

        mLeScanner.stopScan(mScanCallback);
        // Clearing the callback means a later stop cannot stop the same scan twice.
        mScanCallback = null;
    }

    /**
     * A null adapter is treated as off, which keeps start and stop from calling into it.
     */
    private boolean isAdapterOn() {
        return mBluetoothAdapter != null && mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON;
    }
}
