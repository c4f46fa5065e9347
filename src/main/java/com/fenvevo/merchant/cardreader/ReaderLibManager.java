/*
 * Wraps the card reader library's singleton manager. It detects and attaches a reader, follows
 * headphone-jack plug changes, and forwards each device callback to the app event bus as a typed
 * event. Detection runs from detectCardReader, or from a plug event, to the library's attach calls
 * and then to the attached listener. That listener either reuses the current callback listener or
 * starts the device with a new one, whose onReady clears the detection flag and posts the ready
 * event. Command methods first check isReadyToTransmit and then dispatch on the device class, and
 * their actual results arrive later as bus events. The detection flag, the shutdown flag, the
 * callback listener and the plug state are shared across these paths, and forgetDevice resets all
 * but the plug state.
 */
package com.fenvevo.merchant.cardreader;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.ManchesterPreferences;
import com.fenvevo.merchant.cardreader.events.CardDetailsReceivedEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderErrorEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderHotPluggedEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderNotFoundEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderReadyEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderResponseEvent;
import com.fenvevo.merchant.cardreader.events.CardStatusResultEvent;
import com.fenvevo.merchant.cardreader.events.DisplayedTextPleaseWaitResultEvent;
import com.fenvevo.merchant.cardreader.events.EchoResultEvent;
import com.fenvevo.merchant.cardreader.events.FirmwareInfoReceivedEvent;
import com.fenvevo.merchant.cardreader.events.LoadFileResultEvent;
import com.fenvevo.merchant.cardreader.events.PinPlusDeviceInfoEvent;
import com.fenvevo.merchant.cardreader.events.PrepareFileLoadResultEvent;
import com.fenvevo.merchant.cardreader.events.ProtectedModeEnteredEvent;
import com.fenvevo.merchant.cardreader.events.SetCommParamsResultEvent;
import com.fenvevo.merchant.cardreader.events.WaitForCardResultEvent;
import com.fenvevo.merchant.helpers.BluetoothHelper;
import com.fenvevo.merchant.util.LogUtils;
import com.fenvevo.readerlib.CardReaderManager;
import com.fenvevo.readerlib.Devices.CardReaderDevice;
import com.fenvevo.readerlib.Devices.DatecsEmvChipReaderDevice;
import com.fenvevo.readerlib.Devices.DatecsTRRSChipReaderDevice;
import com.fenvevo.readerlib.Devices.PinPlusReaderDevice;
import com.fenvevo.readerlib.model.CardReaderDeviceInfo;
import com.fenvevo.readerlib.model.ConnectionMode;
import com.fenvevo.readerlib.model.PinPlusReaderError;
import com.fenvevo.readerlib.model.ReaderError;
import com.fenvevo.readerlib.model.ReaderParameters;
import com.fenvevo.readerlib.model.ReaderResponse;
import com.fenvevo.readerlib.model.ReaderType;
import com.fenvevo.readerlib.model.UpdateDatecsFirmwareInfo;
import com.fenvevo.readerlib.pinplus.model.PinPlusParseErrorException;
import com.fenvevo.readerlib.pinplus.util.PinPlusUtils;
import com.fenvevo.readerlib.pinplus.util.Utils;
import com.fenvevo.readerlib.utils.HexUtils;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class ReaderLibManager {

    /**
     * Both command strings are sent as one-element message lists through processMessages, so they
     * reach only a ready device that accepts messages.
     */
    private static final String PINPLUS_SHOW_DEFAULT_MESSAGE = "ABUBAQsAAAABAAtTdW1VcCBQSU4rAP8A";
    private static final String PINPLUS_DEVICE_POWER_OFF_COMMAND = "AAIBAQ4=";
    private static final int PINPLUS_DEVICE_POWER_OFF_TIMEOUT_MS = 5000;

    /**
     * Used only by the deprecated getInstance and by destroy; instances built through injection
     * are not stored here.
     */
    private static ReaderLibManager sInstance;

    protected AudioVolumeManager mAudioManager;

    /**
     * Set by powerOffPinPlusDevice and checked in onProcessedMessage, so that the response after
     * the power-off command drops the device. It stays set until that response arrives or
     * forgetDevice clears it.
     */
    private boolean mWasShutDownCommandSend;
    /**
     * Guards detectCardReader against overlapping attaches. It is cleared in onReady, on the fast
     * path of the attached listener, and in forgetDevice.
     */
    private boolean mDeviceDetectionInProgress;
    private CardReaderDeviceInfo mCurrentDeviceInfo;
    /**
     * Last plug state reported by the hot-plug listener. Cable detection of most reader types is
     * refused while this is false.
     */
    private boolean mIsDevicePluggedIn;

    /**
     * Kept between attaches so that an already connected device can be told it is ready again
     * without being restarted. Nulling it forces the next attach to create and start a new
     * listener.
     */
    private CardReaderDevice.OnCardReaderListener mDeviceListener;

    @Inject
    BluetoothHelper mBluetoothHelper;

    /**
     * Called by the library after an attach request. A null device means none was found, so the
     * local state is reset before the not-found event is posted.
     */
    private final CardReaderManager.OnDeviceAttachedListener mDeviceAttachedListener = new CardReaderManager.OnDeviceAttachedListener() {
        public void onDeviceAttached(CardReaderDevice cardReaderDevice) {
            if (cardReaderDevice == null) {
                forgetDevice();
                CoreState.getBus().post(new CardReaderNotFoundEvent());
            } else {
                // A device that is already connected and has a listener gets onReady again, which
                // re-posts the ready event instead of starting it a second time.
                boolean alreadyConnected = isReadyToTransmit();
                if (alreadyConnected && mDeviceListener != null) {
                    mDeviceListener.onReady(cardReaderDevice);
                    mDeviceDetectionInProgress = false;
                } else {
                    // Otherwise a new listener replaces the old one, and start leads to onReady,
                    // which clears the detection flag.
                    mDeviceListener = createCardReaderListener();
                    cardReaderDevice.start(mDeviceListener);
                }
            }
        }
    };

    /**
     * Only the TRRS chip device supports stopping a firmware update; the call does nothing for any
     * other device or when no device is attached.
     */
    public void stopFirmwareUpdate() {
        CardReaderDevice cardReader = getDevice();
        if (cardReader instanceof DatecsTRRSChipReaderDevice) {
            ((DatecsTRRSChipReaderDevice) cardReader).stopFirmwareUpdate();
        }
    }

    /**
     * Registers the attach listener on the library manager, so that every later attach result from
     * that manager goes through this instance.
     */
    @Inject
    protected ReaderLibManager(Context context) {
        CoreState.Instance().inject(this);
        mAudioManager = new AudioVolumeManager(context);
        CardReaderManager.Init(context, CoreState.getBus(), false);
        CardReaderManager.getInstance().setOnDeviceAttachedListener(mDeviceAttachedListener);
    }

    /**
     * Integer arithmetic truncates: a current level of 7 out of a maximum of 15 gives 700 / 15 =
     * 46 percent.
     */
    public int getVolumePercent() {
        final int maxVolume = mAudioManager.getMaxVolume();
        final int currentLevelVolume = mAudioManager.getCurrentVolume();
        return (currentLevelVolume * 100 / maxVolume);
    }

    /**
     * Returns the cached instance when one exists. The applicationContext is used only on the
     * first call, when a new manager is built and stored.
     */
    @Deprecated
    public static ReaderLibManager getInstance(Context applicationContext) {
        if (sInstance != null) {
            return sInstance;
        }

        return sInstance = new ReaderLibManager(applicationContext);
    }

    /**
     * Does nothing when any TRRS listener is already installed, so repeated calls never replace or
     * stack listeners.
     */
    public void installHotPlugListener() {
        if (CardReaderManager.getInstance().getOnTrrsStateChangeListener() != null) {
            return;
        }

        final CardReaderManager.OnTrrsStateChangeListener trrsListener = new CardReaderManager.OnTrrsStateChangeListener() {
            public void onTrrs_StateChanged(boolean isPlugged) {
                onPlugStateChanged(isPlugged);
            }
        };

        CardReaderManager.getInstance().setOnTrrsStateChangeListener(trrsListener);
    }

    public void clearHotPlugListener() {
        CardReaderManager.getInstance().setOnTrrsStateChangeListener(null);
    }

    /**
     * Repeated reports of the same state return early, so only real transitions reach the logic
     * below.
     */
    private void onPlugStateChanged(boolean isPlugged) {
        if (mIsDevicePluggedIn == isPlugged) {
            return;
        }
        mIsDevicePluggedIn = isPlugged;

        if (CoreState.getReaderType() == null) {
            Log.i("Reader type is null");
        } else if (CoreState.isBluetoothReaderSelected()) {
            // plug state changes don't concern bluetooth readers
        } else {
            // Without record-audio permission the plug state is still stored, but no device is
            // reset and no hot-plug event is posted.
            if (!hasAudioPermission()) {
                return;
            }

            // Any earlier device is dropped on both plug-in and unplug, so detection always starts
            // from a clean state.
            forgetDevice();
            if (isPlugged) {
                try {
                    setMaxVolume();
                    // Detection runs only if the volume really reached its maximum; if the volume
                    // could not be raised, the reader stays undetected while the event is still
                    // posted.
                    if (isMaxVolume()) {
                        detectCardReader(CoreState.Instance().getReaderType(), ConnectionMode.CABLE);
                    }
                } catch (SecurityException e) {
                    Log.e("Error setting volume " + e.getMessage());
                }
            } else {
                // On unplug, the volume setting saved by the audio manager is restored.
                resetVolume();
            }

            // Posted after the detection attempt, so listeners may see it either before or after
            // the ready event, depending on timing.
            CoreState.getBus().post(new CardReaderHotPluggedEvent(isPlugged));
        }
    }

    private boolean hasAudioPermission() {
        final Context appContext = CoreState.Instance().getContext();

        int recordAudioPermission = ContextCompat.checkSelfPermission(appContext, Manifest.permission.RECORD_AUDIO);
        return recordAudioPermission == PackageManager.PERMISSION_GRANTED;
    }

    public void setMaxVolume() {
        mAudioManager.setMaxVolume();
    }

    public void resetVolume() {
        mAudioManager.restoreVolumeSetting();
    }

    public boolean isMaxVolume() {
        return mAudioManager.isMaxVolume();
    }

    /**
     * The library manager is destroyed even when no static instance exists. Managers built through
     * injection are not forgotten here.
     */
    public static void destroy() {
        if (sInstance != null) {
            sInstance.forgetDevice();
            sInstance = null;
        }
        CardReaderManager.destroy();
    }

    public boolean isDevicePluggedIn() {
        return mIsDevicePluggedIn;
    }

    public CardReaderDeviceInfo getCurrentDeviceInfo() {
        return mCurrentDeviceInfo;
    }

    /**
     * Synchronized with the detection flag, so that only one attach request is in flight at a
     * time.
     */
    public synchronized void detectCardReader(ReaderType readerType, ConnectionMode connectionMode) {
        if (readerType == null) {
            throw new IllegalStateException("Reader type is null");
        }
        // A running detection will finish through the attach listener, so a second request is
        // dropped rather than queued.
        if (mDeviceDetectionInProgress) {
            return;
        }
        // A ready device is handed straight to the attach listener, which re-posts the ready
        // event. A device that exists but is not ready is stopped so that a new attach can begin.
        if (getDevice() != null) {
            if (isReadyToTransmit()) {
                mDeviceAttachedListener.onDeviceAttached(getDevice());
                return;
            }
            Log.e("Device found, but not ready to transmit. Cleaning up");
            stopDevice();
        }
        // Cable detection needs the jack to be plugged in. PINPLUS_AIR is exempt from this check,
        // so its cable mode is still attempted.
        if (connectionMode == ConnectionMode.CABLE && readerType != ReaderType.PINPLUS_AIR && !isDevicePluggedIn()) {
            return;
        }
        // Set only after every early return above, so that a refused request never leaves the flag
        // stuck on true.
        mDeviceDetectionInProgress = true;

        // CHIPSIG readers are attached without parameters. Every other type goes through a
        // ReaderParameters built from the stored user preferences.
        if (readerType == ReaderType.CHIPSIG) {
            CardReaderManager.getInstance().attachDatecsDevice();
        } else {
            ReaderParameters.Builder builder = new ReaderParameters.Builder()
                    .setConnectionMode(connectionMode)
                    .setReaderType(readerType);

            // The Bluetooth name is set for every type, cable modes included, and is looked up per
            // reader type.
            builder.setBluetoothName(CoreState.Instance().getUserPreferences().getPinPlusBluetoothDeviceName(readerType));

            if (readerType == ReaderType.PINPLUS_GMX) {
                if (connectionMode == ConnectionMode.CABLE) {
                    setPinPlusGmxCableReaderParameters(builder);
                } else {
                    setPinPlusGmxBtReaderParameters(builder);
                }
            } else {
                // Currently all bluetooth PIN+ readers which uses PinPlusReaderDevice are only GMX and GMX SMART
                // Therefore when Bluetooth Smart was selected it has to be PIN+ Air
                if (connectionMode == ConnectionMode.BLUETOOTH_SMART) {
                    builder.setAddress(CoreState.Instance().getUserPreferences().getPinPlusAirBtSmartAddress());
                }
            }

            // Any field that was not set, such as the address in classic Bluetooth mode for types
            // other than GMX, is left to the builder's defaults.
            ReaderParameters readerParameters = builder.create();
            CardReaderManager.getInstance().attachPinPlusDevice(readerParameters);
        }
    }

    private void setPinPlusGmxBtReaderParameters(ReaderParameters.Builder builder) {
        builder.setAddress(CoreState.Instance().getUserPreferences().getPinPlusGmxBtSmartAddress());
        builder.setIsWubleReader(CoreState.Instance().getUserPreferences().getPinPlusIsWubleReader());
        builder.setIsPinCSR(CoreState.Instance().getUserPreferences().getPinPlusIsPinCSRReader());
        builder.setIsPinLite(CoreState.Instance().getUserPreferences().getPinPlusIsPinLiteReader());
    }

    /**
     * Raises the volume and wakes the reader over audio before the parameters are built, because
     * the cable link needs both.
     */
    private void setPinPlusGmxCableReaderParameters(ReaderParameters.Builder builder) {
        if (!isMaxVolume()) {
            setMaxVolume();
        }
        // Does nothing unless the jack is reported as plugged in.
        wakePinPlusAudio();

        boolean useManchester = CoreState.Instance().getUserPreferences().getPinPlusUsesManchesterLib();
        builder.setUseManchester(useManchester);
        // The divider and the voice-recognition flag are applied only when the Manchester library
        // is in use; otherwise they keep the builder's defaults.
        if (useManchester) {
            ManchesterPreferences manchesterPreferences = CoreState.Instance().getUserPreferences().getManchesterPreferences();

            builder.setTxSampleRateDivider(manchesterPreferences.getTxDivider());
            builder.setUseVoiceRecognitionMode(manchesterPreferences.isUseVoiceRec());
        }
    }

    /**
     * Drops the current device first, so that the wake-up that follows cannot be short-circuited
     * by a stale, half-connected device.
     */
    public void cleanAndWakePinPlusDevice() {
        forgetDevice();
        wakePinPlusDevice();
    }

    /**
     * The connection mode is read from the GMX preference for every selected PinPlus type.
     */
    public void wakePinPlusDevice() {
        if (!CoreState.isPinPlusSelected()) {
            return;
        }

        ConnectionMode connectionMode = CoreState.Instance().getUserPreferences().getPinPlusGmxConnectionMode();
        if (connectionMode == ConnectionMode.CABLE) {
            wakePinPlusAudio();
        } else {
            // A Bluetooth wake-up needs three things: the wake-up setting enabled, Bluetooth
            // turned on, and a stored device name. Missing any of them makes it a silent no-op.
            if (!CoreState.isWakeUpPinPlusBtSmartReader() || !mBluetoothHelper.isBluetoothEnabled()) {
                return;
            }
            String bluetoothName = CoreState.Instance().getUserPreferences().getPinPlusBluetoothDeviceName(CoreState.getReaderType());
            if (bluetoothName == null) {
                return;
            }
            detectCardReader(CoreState.getReaderType(), ConnectionMode.BLUETOOTH_SMART);
        }
    }

    public void wakePinPlusAudio() {
        if (!isDevicePluggedIn()) {
            return;
        }
        wakePinPlusAudioWithRetry();
    }

    /**
     * Tries at most 3 times and stops at the first success. The result is not passed on, so a
     * failed wake-up is invisible to callers.
     */
    private void wakePinPlusAudioWithRetry() {
        boolean wakeUpSuccess = false;
        int numberOfTries = 0;
        while (!wakeUpSuccess && numberOfTries < 3) {
            wakeUpSuccess = PinPlusUtils.wakePinPlusAudio();
            numberOfTries++;
        }
    }

    /**
     * Only the TRRS chip device needs an explicit read request. Any other ready device returns
     * true, and its card data arrives through onReadComplete.
     */
    public boolean readCardInformation() {
        if (!isReadyToTransmit()) {
            return false;
        }
        if (getDevice() instanceof DatecsTRRSChipReaderDevice) {
            final DatecsTRRSChipReaderDevice datecsDevice = (DatecsTRRSChipReaderDevice) getDevice();
            return datecsDevice.readCard();
        }
        return true;
    }

    /**
     * The returned value reports whether the request was sent. The outcome comes later as a
     * ProtectedModeEnteredEvent. Devices that are neither EMV chip nor PinPlus readers throw
     * instead of returning false.
     */
    public boolean enterProtectedMode() throws UnsupportedReaderOperationException {

        if (isReadyToTransmit()) {
            if (getDevice() instanceof DatecsEmvChipReaderDevice) {
                return ((DatecsEmvChipReaderDevice) getDevice()).enterProtectedMode();
            } else if (getDevice() instanceof PinPlusReaderDevice) {
                final PinPlusReaderDevice pinPlusReaderDevice = (PinPlusReaderDevice) getDevice();
                return pinPlusReaderDevice.enterProtectedMode();
            } else {
                throw new UnsupportedReaderOperationException(getDevice(), DatecsEmvChipReaderDevice.class);
            }
        } else {
            return false;
        }
    }

    /**
     * The EMV chip device receives only the messages, so timeouts matter only for PinPlus devices.
     * Callers pass lists of matching length, one timeout per message.
     */
    public boolean processMessages(List<String> messages, List<Integer> timeouts) throws UnsupportedReaderOperationException {
        if (isReadyToTransmit()) {
            if (getDevice() instanceof DatecsEmvChipReaderDevice) {
                final DatecsEmvChipReaderDevice datecsEmvChipReaderDevice = (DatecsEmvChipReaderDevice) getDevice();
                return datecsEmvChipReaderDevice.processMessage(messages);
            } else if (getDevice() instanceof PinPlusReaderDevice) {
                final PinPlusReaderDevice pinPlusReaderDevice = (PinPlusReaderDevice) getDevice();
                // Utils.merge combines the messages and timeouts into the form that the PinPlus
                // device's processMessages accepts.
                return pinPlusReaderDevice.processMessages(Utils.merge(messages, timeouts));
            } else {
                throw new UnsupportedReaderOperationException(getDevice(), DatecsEmvChipReaderDevice.class);
            }
        } else {
            Log.e("Device not ready");
            return false;
        }
    }

    /**
     * Returns true once the wait has been started; the card result arrives later as a
     * WaitForCardResultEvent.
     */
    public boolean waitForCard() throws UnsupportedReaderOperationException {
        if (isReadyToTransmit()) {
            if (getDevice() instanceof DatecsEmvChipReaderDevice) {
                ((DatecsEmvChipReaderDevice) getDevice()).waitForCard();
            } else if (getDevice() instanceof PinPlusReaderDevice) {
                ((PinPlusReaderDevice) getDevice()).waitForCard();
            } else {
                throw new UnsupportedReaderOperationException(getDevice(), DatecsEmvChipReaderDevice.class);
            }
            return true;
        }
        return false;
    }

    public CardReaderDevice getDevice() {
        return CardReaderManager.getInstance().getDevice();
    }

    private void stopDevice() {
        CardReaderManager.getInstance().stopDevice();
    }

    /**
     * A device counts as ready only when it exists, reports ready and is connected; all three
     * checks are required.
     */
    public boolean isReadyToTransmit() {
        if (getDevice() == null || !getDevice().isReady()) {
            return false;
        }
        if (!getDevice().isConnected()) {
            return false;
        }
        return true;
    }

    /**
     * Stops the device through the library and resets all per-device state, so that the next
     * attach creates and starts a new listener.
     */
    public void forgetDevice() {
        stopDevice();
        mDeviceListener = null;
        mDeviceDetectionInProgress = false;
        mWasShutDownCommandSend = false;
    }

    public void disconnect() {
        CardReaderManager.getInstance().disconnectDevice();
    }

    /**
     * Each callback is turned into a bus event, so screens subscribe to events rather than to the
     * device. Callbacks can arrive at any time after start, so they read the manager's current
     * state rather than a snapshot.
     */
    private CardReaderDevice.OnCardReaderListener createCardReaderListener() {
        return new CardReaderDevice.OnCardReaderListener() {
            public void onReady(CardReaderDevice device) {
                // The exception is thrown before the detection flag is cleared, so an unknown
                // device leaves detection marked as in progress until forgetDevice runs.
                if (device.getDeviceId().getType() == CardReaderDevice.DeviceType.TYPE_UNKOWN) {
                    throw new IllegalStateException("Unknown device type");
                }

                mDeviceDetectionInProgress = false;
                mCurrentDeviceInfo = device.getDeviceInfo();
                CoreState.getBus().post(new CardReaderReadyEvent(device));
            }

            @Override public void onStarted(CardReaderDevice device) {
            }

            @Override public void onStopped(CardReaderDevice device) {
            }

            @Override public void onReadComplete(CardReaderDevice device, CardReaderDevice.CardInfo cardInfo) {
                CoreState.getBus().post(new CardDetailsReceivedEvent(cardInfo));
            }

            @Override public void onEnteredProtectedMode(CardReaderDevice device, ReaderResponse response) {
                CoreState.getBus().post(new ProtectedModeEnteredEvent(response));
            }

            @Override public void onDeviceInfoReceived(CardReaderDevice device) {
                CoreState.getBus().post(new PinPlusDeviceInfoEvent());
            }

            // Builds a JSON report with an identifier, the message, the raw response as hex when
            // present, and the transport, then sends it to the backend. A JSON error drops the
            // report.
            @Override
            public void onDeviceInfoError(PinPlusParseErrorException e, ConnectionMode mode) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("identifier", "device_info_error");
                    jsonObject.put("message", e.getMessage());
                    if (e.getData() != null) {
                        jsonObject.put("reader_response", HexUtils.bsToString(e.getData()));
                    }
                    jsonObject.put("transport", mode);

                    LogUtils.sendLogToBackend(jsonObject);
                } catch (JSONException e1) {
                    // do nothing
                }
            }

            // After a power-off command, the device is forgotten before the response is posted, so
            // subscribers already see it as gone.
            @Override public void onProcessedMessage(CardReaderDevice device, List<ReaderResponse> responses) {
                if (mWasShutDownCommandSend) {
                    forgetDevice();
                }
                CoreState.getBus().post(new CardReaderResponseEvent(responses));
            }

            @Override public void onWaitingForCardResultDatecs(CardReaderDevice device, Integer processingResult) {
                CoreState.getBus().post(new WaitForCardResultEvent(processingResult));
            }

            @Override public void onWaitingForCardResultPinPlus(CardReaderDevice device, ReaderResponse response) {
                CoreState.getBus().post(new WaitForCardResultEvent(response));
            }

            @Override public void onCardStatusResult(CardReaderDevice device, ReaderResponse response) {
                CoreState.getBus().post(new CardStatusResultEvent(response));
            }

            // Handles two PinPlus errors: not allowed and a bad sequence number in protected mode.
            // For those, one attempt to leave protected mode replaces the error event; if the
            // attempt was already made, the error is posted as usual.
            @Override public void onError(CardReaderDevice device, @Nullable List<ReaderResponse> responses, ReaderError errorResult) {
                if (errorResult == PinPlusReaderError.NOT_ALLOWED || errorResult == PinPlusReaderError.INVALID_SEQUENCE_NUMBER_IN_PROTECTED_MODE) {
                    if (shouldPinPlusTryToLeaveProtectedMode()) {
                        leaveProtectedMode();
                        return;
                    }
                }

                CoreState.getBus().post(new CardReaderErrorEvent(errorResult, isReadyToTransmit(), responses));
            }

            @Override public void onDisplayTextPleaseWait(CardReaderDevice device) {
                CoreState.getBus().post(new DisplayedTextPleaseWaitResultEvent());
            }

            @Override public void onEchoResult(CardReaderDevice device, ReaderResponse response) {
                CoreState.getBus().post(new EchoResultEvent(response));
            }

            @Override public void onSetComParams(CardReaderDevice device) {
                CoreState.getBus().post(new SetCommParamsResultEvent());
            }

            @Override public void onPrepareFileLoadResult(CardReaderDevice device) {
                CoreState.getBus().post(new PrepareFileLoadResultEvent());
            }

            @Override public void onLoadFileResult(CardReaderDevice device) {
                CoreState.getBus().post(new LoadFileResultEvent());
            }

            @Override public void onUpdateFirmwareInfo(CardReaderDevice device, UpdateDatecsFirmwareInfo firmwareInfo) {
                CoreState.getBus().post(new FirmwareInfoReceivedEvent(firmwareInfo.getBytesSent(), firmwareInfo.getTotalBytes()));
            }
        };
    }

    /**
     * Throws when the device is not ready or is not a PinPlus reader. Otherwise the answer depends
     * on the device's own flag, which allows one attempt per device object.
     */
    private boolean shouldPinPlusTryToLeaveProtectedMode() {
        if (!isReadyToTransmit()) {
            throw new IllegalStateException("Device not ready");
        }
        if (!(getDevice() instanceof PinPlusReaderDevice)) {
            throw new IllegalStateException("Not a PIN+ based reader");
        }

        PinPlusReaderDevice pinPlusReaderDevice = (PinPlusReaderDevice) getDevice();
        return !pinPlusReaderDevice.hasTriedToLeaveProtectedMode();
    }

    /**
     * Sets the attempt flag before sending anything, so that an error raised by the leave command
     * itself is posted rather than retried.
     */
    private void leaveProtectedMode() {
        if (!isReadyToTransmit()) {
            throw new IllegalStateException("Device not ready");
        }
        if (!(getDevice() instanceof PinPlusReaderDevice)) {
            throw new IllegalStateException("Not a PIN+ based reader");
        }

        PinPlusReaderDevice pinPlusReaderDevice = (PinPlusReaderDevice) getDevice();
        pinPlusReaderDevice.setHasTriedToLeaveProtected(true);
        String leaveProtectedModeCommand = CoreState.Instance().getUserPreferences().getLeaveProtectedModeCommand();
        // A stored command is used once and cleared before it is sent. Without one, the
        // unencrypted leave command is used.
        if (leaveProtectedModeCommand == null) {
            pinPlusReaderDevice.leaveProtectedModeUnencrypted();
        } else {
            CoreState.Instance().getUserPreferences().setLeaveProtectedModeCommand(null);
            pinPlusReaderDevice.leaveProtectedMode(leaveProtectedModeCommand);
        }
    }

    /**
     * The flag is set before sending. If the device is not ready and nothing is sent, the flag
     * stays set until forgetDevice clears it or the next processed message arrives.
     */
    public void powerOffPinPlusDevice() {
        mWasShutDownCommandSend = true;
        try {
            processMessages(Collections.singletonList(PINPLUS_DEVICE_POWER_OFF_COMMAND), Collections.singletonList(PINPLUS_DEVICE_POWER_OFF_TIMEOUT_MS));
        } catch (UnsupportedReaderOperationException e) {
            Log.e("Sending power off command failed.", e);
        }
    }

    /**
     * Uses the same 5000 ms timeout as the power-off command.
     */
    public void showDefaultMessageOnPinPlusDevice() {
        try {
            processMessages(Collections.singletonList(PINPLUS_SHOW_DEFAULT_MESSAGE), Collections.singletonList(PINPLUS_DEVICE_POWER_OFF_TIMEOUT_MS));
        } catch (UnsupportedReaderOperationException e) {
            Log.e("Sending command failed.", e);
        }
    }

    /**
     * True from the start of an attach until onReady, the fast path of the attach listener, or
     * forgetDevice clears it.
     */
    public boolean isDetectionInProgress() {
        return mDeviceDetectionInProgress;
    }
}
