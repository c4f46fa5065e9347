/*
 * Drives one PIN+ reader setup attempt from start to a single reported outcome, by listening on
 * the shared event bus for the events ReaderLibManager and the reader device post and answering
 * each one with the next command. The controller registers itself on the bus when detection starts
 * and unregisters on every report, so it only reacts while an attempt is in progress. Two Handlers
 * time the attempt: one waits for the location status and one bounds audio detection. Reader type,
 * connection mode, the discovery controller and the activity must be set through their setters
 * before scans start. State kept between events includes the ready device, the parsed device info
 * and the one-retry flag.
 */
package com.fenvevo.merchant.controllers;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.ManchesterPreferences;
import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.cardreader.events.CardReaderErrorEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderNotFoundEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderReadyEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderResponseEvent;
import com.fenvevo.merchant.cardreader.events.PinPlusDeviceInfoEvent;
import com.fenvevo.merchant.cardreader.events.SetCommParamsResultEvent;
import com.fenvevo.merchant.events.PinPlusConnectionResultEvent;
import com.fenvevo.merchant.events.PinPlusConnectionRetryEvent;
import com.fenvevo.merchant.events.PinPlusResultEvent;
import com.fenvevo.merchant.helpers.BluetoothHelper;
import com.fenvevo.merchant.helpers.ReaderQualityIndicatorEventHandler;
import com.fenvevo.merchant.helpers.ScannedPinPlusBluetoothDevice;
import com.fenvevo.merchant.location.LocationManager;
import com.fenvevo.readerlib.Devices.CardReaderDevice;
import com.fenvevo.readerlib.Devices.PinPlusReaderDevice;
import com.fenvevo.readerlib.model.CardReaderDeviceInfo;
import com.fenvevo.readerlib.model.ConnectionMode;
import com.fenvevo.readerlib.model.ReaderType;
import com.fenvevo.readerlib.pinplus.model.PinPlusParseErrorException;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;

/**
 * This controller provides an api between {@code PinPlusSetup*Activity} and {@code
 * ReaderLibManager} which is the one actually in charge of detecting the card reader device.
 * Bus events are handled on the main thread.
 *
 * <p>On startDeviceScan() you pass a {@code ConnectionMode}:
 * -ConnectionMode.CABLE for starting a card reader detection that will try to connect to a PIN+ reader
 * through jack (using audio library).
 * -ConnectionMode.BLUETOOTH_SMART for starting a scan of Bluetooth devices. A scanned device is
 * passed back to the controller via {@code onBtSmartDeviceSelected} in order to start the card reader detection.
 *
 * <pre>When using {@code ConnectionMode.CABLE} events flow is the following:</pre>
 *
 * <pre>startDeviceScan(PINPLUS_GMX, CABLE)
 *   - {@code CardReaderErrorEvent} / {@code CardReaderNotFoundEvent} onDetectionError()
 *     - retries once, switching from Manchester to ytlib or viceversa
 *   - {@code CardReaderReadyEvent} setComParameters() when using Manchester, otherwise request device info
 *       - {@code SetCommParamsResultEvent} request device info
 *           - {@code PinPlusDeviceInfoEvent}
 *               - born device (or not a PIN+ GMX): success report of the device info
 *               - otherwise: {@code ReaderLibManager#showDefaultMessageOnPinPlusDevice()}
 *                   - {@code CardReaderResponseEvent} success if device info was received, failure otherwise</pre>
 *
 * <pre>When using {@code ConnectionMode.BLUETOOTH_SMART} for a PIN+ Air reader, events flow is the following:</pre>
 * <pre>onBtSmartDeviceSelected(device)
 *   - start Bluetooth discovery, cancel it after a second
 *       - let ReaderLibManager manage the device detection
 *   - on {@code CardReaderReadyEvent} request device info
 *        - report the result to the Activity via {@code PinPlusConnectionResultEvent}</pre>
 */
public class PinPlusSetupController {

    /**
     * Shared "what" code for both timeout handlers; unregister removes pending timeouts by this
     * value.
     */
    private static final int TIMEOUT_MESSAGE = 0;
    /**
     * Each cable detection attempt gets 15 s before the detection handler reports FAILURE; a retry
     * re-arms a fresh 15 s.
     */
    private static final long AUDIO_TOTAL_DETECTION_TIMEOUT_MS = 15000;
    /**
     * How long the Bluetooth path waits for the location status before reporting
     * LOCATION_DISABLED.
     */
    private static final long LOCATION_STATUS_RESPONSE_TIMEOUT_MS = 15000;

    // Set after the first failed detection, so that only one retry is made
    private boolean mHasRetriedDetection;

    /**
     * Injected from outside through the setter; the Bluetooth scan path calls it without a null
     * check, so it must be set before startDeviceScan with BLUETOOTH_SMART.
     */
    private PinPlusBTSmartDiscoveryController mPinPlusBTSmartDiscoveryController;
    /**
     * Set when a CardReaderReadyEvent carries a PIN+ device and cleared by forgetDevice;
     * onCardReaderError treats null as an error that arrived outside a detection.
     */
    public PinPlusReaderDevice mPinPlusReaderDevice;

    @Inject protected ReaderLibManager mReaderLibManager;
    @Inject protected BluetoothHelper mBluetoothHelper;
    @Inject ReaderQualityIndicatorEventHandler mQualityEventHandler;
    @Inject LocationManager mLocationManager;

    /**
     * Parsed info of the detected reader; null means nothing found yet, which isDeviceFound and
     * onCardReaderResponse rely on.
     */
    private CardReaderDeviceInfo mCardReaderDeviceInfo;
    private ReaderType mReaderType;
    private ConnectionMode mConnectionMode;
    /**
     * Held weakly so the controller does not keep the activity alive; it may be null or cleared,
     * and then null is handed to the location check.
     */
    private WeakReference<Activity> mActivityReference;
    /**
     * Boxed, so it stays null until the first onBtSmartDeviceSelected call.
     */
    private Boolean mIsPinPlusLiteSelected;

    @Inject
    public PinPlusSetupController() {
        CoreState.Instance().inject(this);
    }

    /**
     * With forceAudioDetection true, the mode switch and the location check are skipped and
     * detection starts right away with the given mode.
     */
    public void startDeviceScan(final ReaderType readerType, final ConnectionMode connectionMode, boolean forceAudioDetection) {
        mReaderLibManager.forgetDevice();
        mQualityEventHandler.start();
        // Cleared so that a result from a previous attempt cannot count as found for this one.
        mCardReaderDeviceInfo = null;

        if (forceAudioDetection) {
            startCardReaderDetection(readerType, connectionMode);
        } else {
            switch (connectionMode) {
                case BLUETOOTH_SMART:
                    // From Android M on, the Bluetooth scan waits for the location status; older
                    // versions scan at once.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        final Activity activity = mActivityReference != null ? mActivityReference.get() : null;
                        // The timeout is queued before the query, so the listener below acts only
                        // while it is still pending; after 15 s the handler reports
                        // LOCATION_DISABLED and a late reply is ignored, giving exactly one
                        // outcome.
                        mLocationTimeoutHandler.sendEmptyMessageDelayed(TIMEOUT_MESSAGE, LOCATION_STATUS_RESPONSE_TIMEOUT_MS);
                        // Posted so the query runs on the handler's looper thread after the
                        // current work finishes.
                        mLocationTimeoutHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mLocationManager.areLocationServicesEnabled(new LocationManager.LocationStatusListener() {
                                    @Override
                                    public void onStatus(boolean isLocationPermissionEnabled, boolean hasPermissionBeenAsked) {
                                        if (mLocationTimeoutHandler.hasMessages(TIMEOUT_MESSAGE)) {
                                            mLocationTimeoutHandler.removeMessages(TIMEOUT_MESSAGE);
                                            if (isLocationPermissionEnabled) {
                                                mPinPlusBTSmartDiscoveryController.startScan(readerType);
                                            } else {
                                                reportFailure(PinPlusResultEvent.Result.LOCATION_DISABLED);
                                            }
                                        }
                                    }
                                }, activity);
                            }
                        });
                    } else {
                        mPinPlusBTSmartDiscoveryController.startScan(readerType);
                    }
                    break;
                case CABLE:
                    startCardReaderDetection(readerType, connectionMode);
                    break;
                default:
                    // Any other enum value is rejected.
                    throw new IllegalStateException("Unknown connection mode " + connectionMode);
            }
        }
    }

    /**
     * Bound to the looper of the thread that builds the controller; any message it receives means
     * the location status did not arrive in time.
     */
    private final Handler mLocationTimeoutHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            reportFailure(PinPlusResultEvent.Result.LOCATION_DISABLED);
        }
    };

    /**
     * Also carries the delayed Bluetooth discovery runnables below, so
     * removeCallbacksAndMessages(null) in onDetectionError cancels them together with the timeout.
     */
    private final Handler mDetectionTimeoutHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            reportFailure(PinPlusResultEvent.Result.FAILURE);
        }
    };

    private void startCardReaderDetection(final ReaderType readerType, final ConnectionMode connectionMode) {
        // Registered before detection begins so that no reader event is missed; register tolerates
        // a repeated call on retry.
        register();

        if (readerType == ReaderType.PINPLUS_GMX && connectionMode == ConnectionMode.CABLE) {
            // Reset on every cable GMX attempt; the rx divider read later in onCardReaderReady
            // comes from these preferences.
            CoreState.Instance().getUserPreferences().resetManchesterPreferences();
            if (!mReaderLibManager.isDevicePluggedIn()) {
                // Nothing is plugged into the jack, so the attempt fails at once; reportFailure
                // also undoes the registration above.
                reportFailure(PinPlusResultEvent.Result.NO_AUDIO_DEVICE_CONNECTED);
                return;
            } else {
                mReaderLibManager.setMaxVolume();
            }
            mDetectionTimeoutHandler.sendEmptyMessageDelayed(TIMEOUT_MESSAGE, AUDIO_TOTAL_DETECTION_TIMEOUT_MS);
        }

        // For PIN+ Air: discovery starts at t=0 ms, is cancelled at t=1000 ms, and detection
        // starts at t=1500 ms, so detection never runs while discovery is active.
        if (readerType == ReaderType.PINPLUS_AIR) {
            mDetectionTimeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothHelper.cancelDiscovery();
                    mDetectionTimeoutHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mReaderLibManager.detectCardReader(readerType, connectionMode);
                        }
                    }, 500);
                }
            }, 1000);
            mBluetoothHelper.startDiscovery();
        } else {
            mReaderLibManager.detectCardReader(readerType, connectionMode);
        }
    }

    /**
     * Saves the chosen device's address and flags under the current reader type, then restarts
     * detection over Bluetooth Smart; setReaderType must have been called before.
     */
    public void onBtSmartDeviceSelected(final ScannedPinPlusBluetoothDevice scannedDevice) {
        // Reset first so that selecting an Air reader reports false instead of an earlier value.
        mIsPinPlusLiteSelected = false;
        if (getReaderType() == ReaderType.PINPLUS_AIR) {
            CoreState.Instance().getUserPreferences().setPinPlusAirBtSmartAddress(scannedDevice.getAddress());
            CoreState.Instance().getUserPreferences().setPinPlusAirHasPinPad(scannedDevice.isAirPin());
        } else {
            CoreState.Instance().getUserPreferences().setPinPlusGmxBtSmartAddress(scannedDevice.getAddress());
            CoreState.Instance().getUserPreferences().setPinPlusIsWubleReader(scannedDevice.isPinPlusWuble());
            CoreState.Instance().getUserPreferences().setPinPlusIsPinCSRReader(scannedDevice.isPinPlusCSR());
            mIsPinPlusLiteSelected = scannedDevice.isPinPlusLite();
            CoreState.Instance().getUserPreferences().setPinPlusIsPinLiteReader(mIsPinPlusLiteSelected);
        }
        CoreState.Instance().getUserPreferences().setPinPlusBluetoothDeviceName(getReaderType(), scannedDevice.getName());
        // Drops any previously detected device before detection restarts with the newly stored
        // address.
        forgetDevice();
        startCardReaderDetection(getReaderType(), ConnectionMode.BLUETOOTH_SMART);
    }

    /**
     * Null until a device has been selected.
     */
    public Boolean isPinPlusLiteSelected() {
        return mIsPinPlusLiteSelected;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderError(final CardReaderErrorEvent cardReaderErrorEvent) {
        // having CardReaderErrorEvent on bus is not enough for starting device detection algorithm,
        // we also need to receive CardReaderReadyEvent, we may enter this event if detection is not intended
        if (mPinPlusReaderDevice == null) {
            Log.e("Unexpected event" + cardReaderErrorEvent);
            reportFailure(PinPlusResultEvent.Result.FAILURE);
            return;
        }
        // A device is known, so this counts as a detection failure and may trigger the single
        // retry.
        onDetectionError();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderReady(final CardReaderReadyEvent cardReaderReadyEvent) {
        CardReaderDevice cardReaderDevice = cardReaderReadyEvent.getDevice();
        if (cardReaderDevice instanceof PinPlusReaderDevice) {
            mPinPlusReaderDevice = (PinPlusReaderDevice) cardReaderDevice;
            // On cable with the Manchester library, communication parameters are set first, and
            // device info is requested only once SetCommParamsResultEvent arrives in
            // onSetCommParamsResult.
            if (mPinPlusReaderDevice.getConnectionMode() == ConnectionMode.CABLE && CoreState.Instance().getUserPreferences().getPinPlusUsesManchesterLib()) {
                ManchesterPreferences manchesterPreferences = CoreState.Instance().getUserPreferences().getManchesterPreferences();
                mPinPlusReaderDevice.setComParameters(30, manchesterPreferences.getRxDivider());
            } else {
                mPinPlusReaderDevice.deviceInfo();
            }
        } else {
            Log.e("Not a PIN+ device");
            reportFailure(PinPlusResultEvent.Result.FAILURE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPinPlusDeviceInfo(final PinPlusDeviceInfoEvent deviceInfoEvent) {
        try {
            // Parsing can fail, and a failure here ends the attempt without a retry.
            mCardReaderDeviceInfo = mPinPlusReaderDevice.getDeviceInfo();
        } catch (PinPlusParseErrorException e) {
            Log.e("Error parsing device, probably in protected mode");
            reportFailure(PinPlusResultEvent.Result.FAILURE);
            return;
        }
        // A GMX that is not a born device first gets the default message; the outcome is reported
        // later in onCardReaderResponse, using the info stored just above.
        if (CoreState.getReaderType() == ReaderType.PINPLUS_GMX && !mPinPlusReaderDevice.getPinPlusDeviceInfo().isBornDevice()) {
            mReaderLibManager.showDefaultMessageOnPinPlusDevice();
        } else {
            reportConnectionResult(PinPlusResultEvent.Result.SUCCESS, mCardReaderDeviceInfo);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetCommParamsResult(final SetCommParamsResultEvent setCommParamsResultEvent) {
        mPinPlusReaderDevice.deviceInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderResponse(final CardReaderResponseEvent cardReaderResponseEvent) {
        // Success depends only on whether device info was stored by onPinPlusDeviceInfo before
        // this response.
        if (isDeviceFound()) {
            reportConnectionResult(PinPlusResultEvent.Result.SUCCESS, mCardReaderDeviceInfo);
        } else {
            reportFailure(PinPlusResultEvent.Result.FAILURE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderNotFound(final CardReaderNotFoundEvent cardReaderNotFoundEvent) {
        onDetectionError();
    }

    /**
     * On cable each call flips the Manchester preference. For example, if it starts as true, the
     * first error sets it to false and retries with the other library; a second error sets it back
     * to true, clears the retry flag and reports FAILURE.
     */
    private void onDetectionError() {
        Log.e("onDetectionError()");
        if (getConnectionMode() == ConnectionMode.CABLE) {
            boolean usesManchester = CoreState.Instance().getUserPreferences().getPinPlusUsesManchesterLib();
            CoreState.Instance().getUserPreferences().setPinPlusUsesManchesterLib(!usesManchester);
        }
        if (mHasRetriedDetection) {
            Log.e("Retried already, giving up");
            mHasRetriedDetection = false;
            reportFailure(PinPlusResultEvent.Result.FAILURE);
        } else {
            // reportRetry unregisters; the restarted detection registers again.
            reportRetry();
            mHasRetriedDetection = true;
            // Closes the quality event of the failed attempt as a failure before the next attempt
            // starts.
            finishQualityIndicatorEvent(PinPlusResultEvent.Result.FAILURE);
            // Drops the pending timeout and any queued Air discovery steps so that they cannot
            // fire during the retry.
            mDetectionTimeoutHandler.removeCallbacksAndMessages(null);
            if (getConnectionMode() == ConnectionMode.CABLE) {
                // Goes through startDeviceScan, which also clears the device info and restarts the
                // quality indicator before the cable detection runs again.
                startDeviceScan(ReaderType.PINPLUS_GMX, ConnectionMode.CABLE, false);
            } else {
                startCardReaderDetection(getReaderType(), ConnectionMode.BLUETOOTH_SMART);
            }
        }
    }

    private boolean isDeviceFound() {
        return mCardReaderDeviceInfo != null;
    }

    public CardReaderDeviceInfo getCardReaderDeviceInfo() {
        return mCardReaderDeviceInfo;
    }

    public void forgetDevice() {
        mReaderLibManager.forgetDevice();
        mPinPlusReaderDevice = null;
    }

    /**
     * The device is forgotten first, so a failure always reports null device info.
     */
    private void reportFailure(PinPlusResultEvent.Result result) {
        forgetDevice();
        reportConnectionResult(result, null);
    }

    /**
     * Unregisters first, so no later reader event or timeout can produce a second result; the
     * sticky post lets a subscriber that registers later still receive it.
     */
    private void reportConnectionResult(PinPlusResultEvent.Result result, @Nullable CardReaderDeviceInfo deviceInfo) {
        unregister();
        CoreState.getBus().postSticky(new PinPlusConnectionResultEvent(result, deviceInfo));
        finishQualityIndicatorEvent(result);
    }

    /**
     * Posted as non-sticky, unlike the final result, so only current subscribers see it.
     */
    private void reportRetry() {
        unregister();
        CoreState.getBus().post(new PinPlusConnectionRetryEvent());
    }

    /**
     * The result's success flag picks which of the two setup tags closes the quality indicator
     * event.
     */
    private void finishQualityIndicatorEvent(PinPlusResultEvent.Result result) {
        if (result.isSuccess()) {
            mQualityEventHandler.finishAndSend("pinplus#setup#success");
        } else {
            mQualityEventHandler.finishAndSend("pinplus#setup#failure");
        }
    }

    /**
     * Reads the stored device info, so it is meant to be called only after a successful result;
     * firmware values below the fixed threshold count as legacy.
     */
    public boolean isLegacyAudioFirmware() {
        final int firstManchesterLegacyAudioFirmwareVersionInt = 16912136;
        return getCardReaderDeviceInfo().getFirmwareVersionInt() < firstManchesterLegacyAudioFirmwareVersionInt;
    }

    /**
     * EventBus throws when a subscriber registers twice; this is caught and logged so that
     * repeated detections do not fail.
     */
    public void register() {
        try {
            CoreState.getBus().register(this);
        } catch (EventBusException e) {
            Log.w("PinPlusSetupController already registered on bus");
        }
    }

    /**
     * Also drops pending timeout messages on both handlers, so a stale timeout cannot report after
     * the outcome.
     */
    public void unregister() {
        CoreState.getBus().unregister(this);
        mDetectionTimeoutHandler.removeMessages(TIMEOUT_MESSAGE);
        mLocationTimeoutHandler.removeMessages(TIMEOUT_MESSAGE);
    }

    // Bluetooth Scan related
    public PinPlusBTSmartDiscoveryController getPinPlusBTSmartDiscoveryController() {
        return mPinPlusBTSmartDiscoveryController;
    }

    public void setPinPlusBTSmartDiscoveryController(PinPlusBTSmartDiscoveryController pinPlusBTSmartDiscoveryController) {
        mPinPlusBTSmartDiscoveryController = pinPlusBTSmartDiscoveryController;
    }

    /**
     * Without a discovery controller there is no scan to stop, so the listener is told at once;
     * otherwise the abort goes through the static abortScan.
     */
    public void abortBtScan(final PinPlusBTSmartDiscoveryController.ScanAbortListener listener) {
        if (mPinPlusBTSmartDiscoveryController != null) {
            PinPlusBTSmartDiscoveryController.abortScan(listener);
        } else {
            listener.onScanAborted();
        }
    }

    public ReaderType getReaderType() {
        return mReaderType;
    }

    public void setReaderType(final ReaderType readerType) {
        this.mReaderType = readerType;
    }

    public ConnectionMode getConnectionMode() {
        return mConnectionMode;
    }

    public void setConnectionMode(final ConnectionMode connectionMode) {
        this.mConnectionMode = connectionMode;
    }

    /**
     * Wrapped weakly; see the field.
     */
    public void setActivityReference(final Activity activity) {
        mActivityReference = new WeakReference<>(activity);
    }
}
