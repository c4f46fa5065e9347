package com.fenvevo.merchant.ui.Activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import android.widget.Toast;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.FirmwareInfo;
import com.fenvevo.merchant.Models.FirmwareUpdateInfoModel;
import com.fenvevo.merchant.Models.SpeedNegotiationConfigurations;
import com.fenvevo.merchant.Network.NetworkUtils;
import com.fenvevo.merchant.Network.json.JsonHelperFactory;
import com.fenvevo.merchant.Network.json.JsonParsingException;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.controllers.PinPlusBTSmartDiscoveryController;
import com.fenvevo.merchant.controllers.PinPlusFirmwareUpdateController;
import com.fenvevo.merchant.controllers.PinPlusSetupController;
import com.fenvevo.merchant.controllers.SpeedNegotiationController;
import com.fenvevo.merchant.events.PinPlusBluetoothScanResultEvent;
import com.fenvevo.merchant.events.PinPlusConnectionResultEvent;
import com.fenvevo.merchant.events.PinPlusConnectionRetryEvent;
import com.fenvevo.merchant.events.PinPlusFirmwareUpdateResultEvent;
import com.fenvevo.merchant.events.PinPlusResultEvent;
import com.fenvevo.merchant.helpers.BluetoothHelper;
import com.fenvevo.merchant.helpers.BluetoothStateChangeHelper;
import com.fenvevo.merchant.helpers.ScannedPinPlusBluetoothDevice;
import com.fenvevo.merchant.tracking.EventTracker;
import com.fenvevo.merchant.ui.Fragments.PinPlusAirUnsupportedFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusBtMoreHelpFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusBtPairingFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusBtScanFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusBtSmartErrorFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusBtToggleFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusCableModeQuestionFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusConnectCableFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusConnectFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusConnectionSuccessFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusErrorFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusFirmwareUploadCancelledFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusFirmwareUploadFailedFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusFirmwareUploadOngoingFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusModeFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusNoAudioCableFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusNoLocationFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusPowerOnFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusSelectBtSmartDiscoveryFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusSetupFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusSpeedNegotiationFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusVolumeFragment;
import com.fenvevo.merchant.ui.Views.MaterialProgressDialogBuilder;
import com.fenvevo.merchant.util.FirmwareUpdateUtil;
import com.fenvevo.merchant.util.Utils;
import com.fenvevo.readerlib.model.CardReaderDeviceInfo;
import com.fenvevo.readerlib.model.ConnectionMode;
import com.fenvevo.readerlib.model.ReaderType;

import javax.inject.Inject;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * Reader type and connection mode live in mSetupController, not here, so every getConnectionMode
 * call sees the latest value set by onSafeCreate or switchGmxConnectionMode.
 */
public class PinPlusSetupActivity extends SumUpBaseActivity {

    /**
     * Intent extra keys. getIntent fills reader type and connection mode, and onSafeCreate throws
     * IllegalArgumentException when either of them is missing.
     */
    public static final String EXTRA_READER_TYPE = "reader_type";
    public static final String EXTRA_CONNECTION_MODE = "connection_mode";
    /**
     * Request code offered to callers that start this screen for a result. Both onSetupSuccessful
     * and a failed speed negotiation report RESULT_OK.
     */
    public static final int REQUEST_PINPLUS_SETUP = 1001;
    /**
     * Read with getBoolean in onSafeCreate, so an intent without this extra starts in normal setup
     * mode (false). getIntent never sets it.
     */
    public static final String EXTRA_FIRMWARE_UPDATE_MODE = "firmware_update_mode";
    /**
     * Cable troubleshooting sequence walked by showNextFragment through mFragmentIndex. With four
     * entries, indexes 0 to 3 show a screen and the failure after that finishes the activity. In
     * cable mode showIntroForModeSwitch raises the index to 1 before showing the first entry
     * itself.
     */
    private static final Class[] FRAGMENTS_GMX_CABLE = {PinPlusModeFragment.class,
            PinPlusPowerOnFragment.class, PinPlusVolumeFragment.class, PinPlusErrorFragment.class};
    /**
     * Ids for the managed dialogs built in onCreateDialog. Any other id makes that method throw.
     */
    private static final int DIALOG_CHECKING_FOR_FIRMWARE_UPDATE = 3;
    private static final int DIALOG_DOWNLOADING_FIRMWARE = 4;
    private static final int DIALOG_CONFIRM_FIRMWARE_UPDATE = 2;

    /**
     * All injected fields are filled by CoreState.Instance().inject(this) at the start of
     * onSafeCreate. Every other method relies on that call having run first.
     */
    @Inject
    BluetoothHelper mBluetoothHelper;
    @Inject
    EventTracker mTracker;
    @Inject
    PinPlusSetupController mSetupController;
    @Inject
    PinPlusFirmwareUpdateController mPinPlusFirmwareUpdateController;
    @Inject
    ReaderLibManager mReaderLibManager;
    @Inject
    SpeedNegotiationController mSpeedNegotiationController;

    /**
     * index of the next troubleshooting fragment
     */
    int mFragmentIndex;
    /**
     * Set by showNextTroubleshootingFragment and cleared by handlePinPlusConnectionSuccess.
     * onBackPressed reads it to decide whether leaving counts as a failed setup for tracking.
     */
    private boolean mIsSetupFailing;
    /**
     * Set from outside through setWasBluetoothToogled. It decides between the more-help and toggle
     * screens once the Bluetooth retries are used up, and it adds the after-toggle tracking
     * events.
     */
    private boolean mWasBluetoothToggled;
    /**
     * Created and registered only by initBondingReceiver, for Air devices. A non-null value means
     * it is registered, and cleanAndFinish unregisters it and sets it back to null.
     */
    private BroadcastReceiver mBluetoothPairingReceiver;
    /**
     * number of connection attempts
     */
    private long mNumOfConnectionAttempts;

    /**
     * True only while a Bluetooth Smart scan started by startScan is running. It is cleared by a
     * scan result or by the abort callback in onStop.
     */
    private boolean mIsScanRunning;
    /**
     * Set by the onStop abort callback so that onStart can restart the interrupted scan.
     * Restarting goes through startScan, so the scan counter is not raised again.
     */
    private boolean mWentToBackgroundDuringScanning;
    /**
     * Latch that makes onBackPressed act once. It is cleared again only when a cancel confirmation
     * dialog is shown instead of leaving.
     */
    private boolean mIsAlreadyBackPressed;

    /**
     * Starts from the intent extra and is rewritten in onFirmwareUpdateResult after a successful
     * update. While true, discovery skips the Bluetooth enable prompt and connection success skips
     * speed negotiation.
     */
    boolean mIsFirmwareUpdateMode;

    /**
     * number of bluetooth scan attempts
     */
    private long mNumOfBluetoothScans;
    /**
     * Toggled by onResume and onPause. The pairing-request handler shows its toast only while this
     * is false.
     */
    private boolean mIsActivityPaused;

    /**
     * Builds the launch intent with the two required extras. Firmware update mode is left unset,
     * so an activity started from this intent runs in normal setup mode.
     */
    public static Intent getIntent(Context context, ReaderType readerType,
                                   ConnectionMode connectionMode) {
        Intent intent = new Intent(context, PinPlusSetupActivity.class);
        intent.putExtra(EXTRA_READER_TYPE, readerType);
        intent.putExtra(EXTRA_CONNECTION_MODE, connectionMode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so the window and action bar are created
        // with the translucent style.
        setTheme(R.style.SumUpTheme_WithTranslucentActionBar);

        super.onCreate(savedInstanceState);
    }

    /**
     * Order matters here: injection first, then clearing any stale sticky connection result,
     * registering on the bus, reading and validating the extras, and finally starting one branch
     * of the flow.
     */
    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        CoreState.Instance().inject(this);

        // Called with the PinPlusConnectionResultEvent class before registering;
        // handleConnectionResult is a sticky subscriber and itself passes the received event to
        // removeStickyEvent(), so an earlier result for a previous reader should not be delivered
        // on registration.
        CoreState.getBus().removeStickyEvent(PinPlusConnectionResultEvent.class);
        CoreState.getBus().register(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        setTitle(null);
        setContentView(R.layout.fragment_container_transparent);

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Bundle extras = getIntent().getExtras();

        // The extras are checked for null before the casts, so a missing value fails here with a
        // clear message rather than later as a null mode.
        if (extras.get(EXTRA_READER_TYPE) == null) {
            throw new IllegalArgumentException("Missing reader type");
        }
        if (extras.get(EXTRA_CONNECTION_MODE) == null) {
            throw new IllegalArgumentException("Missing connection type");
        }

        ReaderType readerType = (ReaderType) extras.getSerializable(EXTRA_READER_TYPE);
        ConnectionMode connectionMode =
                (ConnectionMode) extras.getSerializable(EXTRA_CONNECTION_MODE);
        // The controller stores the type and mode, and the getters below read them back from it.
        // The activity reference lets the controller reach this screen.
        mSetupController.setReaderType(readerType);
        mSetupController.setConnectionMode(connectionMode);
        mSetupController.setActivityReference(this);

        mIsFirmwareUpdateMode = extras.getBoolean(EXTRA_FIRMWARE_UPDATE_MODE);

        // An Air reader in Bluetooth Smart mode on a phone without Bluetooth Low Energy support
        // only gets the unsupported screen, and no discovery starts.
        if (getReaderType() == ReaderType.PINPLUS_AIR &&
            getConnectionMode() == ConnectionMode.BLUETOOTH_SMART &&
            !mBluetoothHelper.isBTLECapable()) {
            showAirUnsupportedFragment();
            return;
        }

        // NOT_SET is resolved here into a concrete mode. For example, a non-Air reader on a phone
        // without Bluetooth Low Energy becomes CABLE, and showIntroForModeSwitch then raises
        // mFragmentIndex from 0 to 1, so cable troubleshooting later starts at the power-on
        // screen. A phone with Bluetooth Low Energy goes straight to Bluetooth discovery.
        switch (getConnectionMode()) {
            case BLUETOOTH_SMART:
                startBluetoothSetup();
                break;
            case CABLE:
                startCableSetup();
                break;
            case NOT_SET:
                if (getReaderType() == ReaderType.PINPLUS_AIR) {
                    throw new IllegalStateException("NOT_SET not allowed for ReaderType AIR");
                }
                if (mBluetoothHelper.isBTLECapable()) {
                    mSetupController.setConnectionMode(ConnectionMode.BLUETOOTH_SMART);
                    startBluetoothSetup();
                } else {
                    mSetupController.setConnectionMode(ConnectionMode.CABLE);
                    showIntroForModeSwitch();
                }
                break;
            default:
                throw new IllegalArgumentException(
                        "Illegal Argument: ConnectionMode " + getConnectionMode());
        }
    }

    /**
     * Places the scan screen and then starts discovery. In Bluetooth mode discovery shows the scan
     * screen again through showSetupFragment and may ask the user to enable Bluetooth.
     */
    private void startBluetoothSetup() {
        Fragment fragment = Fragment.instantiate(this, PinPlusBtScanFragment.class.getName());
        showFragment(fragment, false);

        handleConnectionRequest();
    }

    /**
     * Places the cable hint screen and then starts discovery, which in cable mode shows the
     * connecting screen and raises the connection attempt counter.
     */
    private void startCableSetup() {
        Fragment fragment = Fragment.instantiate(this, PinPlusConnectCableFragment.class.getName());
        showFragment(fragment, false);

        handleConnectionRequest();
    }

    /**
     * Shows the mode choice screen. Because the index is raised in cable mode, that screen is not
     * shown a second time as the first cable troubleshooting step.
     */
    private void showIntroForModeSwitch() {
        //skip intro in case of connection mode CABLE
        if (getConnectionMode() == ConnectionMode.CABLE) {
            ++mFragmentIndex;
        }
        showSetupFragment(PinPlusModeFragment.class);
    }

    private void showAirUnsupportedFragment() {
        showSetupFragment(PinPlusAirUnsupportedFragment.class);
    }

    /**
     * Public entry point for the fragments to jump to the Bluetooth toggle help screen.
     */
    public void showBtHelpScreen() {
        showSetupFragment(PinPlusBtToggleFragment.class);
    }

    /**
     * Resumes a scan that onStop aborted while it was running.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (mWentToBackgroundDuringScanning) {
            mWentToBackgroundDuringScanning = false;
            startScan();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsActivityPaused = false;
        mTracker.screen("/pinplus_setup");
    }

    /**
     * Registers on the bus again after a stop. The first registration happens in onSafeCreate, and
     * onStop unregisters each time. Because handleConnectionResult is a sticky subscriber, a
     * connection result posted while stopped is delivered when this runs.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        CoreState.getBus().register(this);
    }

    /**
     * Bus events are not received while stopped. A running Bluetooth scan is aborted as well, and
     * the flags change only when the controller confirms the abort.
     */
    @Override
    protected void onStop() {
        super.onStop();
        CoreState.getBus().unregister(this);

        if (mIsScanRunning) {
            mSetupController.abortBtScan(new PinPlusBTSmartDiscoveryController.ScanAbortListener() {
                @Override
                public void onScanAborted() {
                    mIsScanRunning = false;
                    mWentToBackgroundDuringScanning = true;
                }
            });
        }
    }

    /**
     * Builds the dialogs requested through showDialog. The two progress dialogs are shown here and
     * later dismissed through removeDialog by the firmware callbacks.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_CONFIRM_FIRMWARE_UPDATE:
                // The message comes from the firmware info the controller currently holds. The
                // Later button cancels the dialog, which runs the cancel listener, so both Later
                // and a back-press dismissal track from_setup_later.
                FirmwareInfo info = mPinPlusFirmwareUpdateController.getFirmwareInfo();
                String message = FirmwareUpdateUtil.getFirmwareUpdateMessage(info, this);
                dialog = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(
                        R.string.sumup_btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mTracker.event("PIN+", "firmware_notification", "from_setup_now");
                                startFirmwareDownload();
                            }
                        }).setNegativeButton(getString(R.string.sumup_btn_later),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mTracker.event("PIN+", "firmware_notification", "from_setup_later");
                    }
                }).create();
                break;
            // The progress dialogs can be cancelled, and cancelling either one ends the whole
            // setup through cleanAndFinish.
            case DIALOG_CHECKING_FOR_FIRMWARE_UPDATE:
                dialog = getCancelableDialogBuilder(R.string.sumup_checking_firmware_info);
                dialog.show();
                break;
            case DIALOG_DOWNLOADING_FIRMWARE:
                dialog = getCancelableDialogBuilder(R.string.sumup_downloading_firmware);
                dialog.show();
                break;
            default:
                throw new RuntimeException("Unexpected Dialog id: " + id);
        }
        return dialog;
    }

    /**
     * Returns a built progress dialog whose cancellation aborts setup, not a builder.
     */
    private Dialog getCancelableDialogBuilder(int messageId) {
        return new MaterialProgressDialogBuilder(this).setMessage(messageId).setCancelable(true)
                                                         .setOnCancelListener(
                                                                 new DialogInterface
                                                                         .OnCancelListener() {
                                                                     @Override
                                                                     public void onCancel(
                                                                             DialogInterface
                                                                                     dialog) {
                                                                         cleanAndFinish();
                                                                     }
                                                                 })
                                                         .create();
    }

    /**
     * Used for the first discovery and again after a successful firmware update. In Bluetooth
     * Smart mode without Bluetooth Low Energy support it only shows a message and leaves the
     * current screen as it is.
     */
    public void handleConnectionRequest() {
        if (getConnectionMode() == ConnectionMode.BLUETOOTH_SMART &&
            !mBluetoothHelper.isBTLECapable()) {
            Utils.showMessage(PinPlusSetupActivity.this,
                    getString(R.string.pp_setup_btle_not_available));
            return;
        }

        startDeviceDiscovery();
    }

    /**
     * Makes the next cable troubleshooting step start again from the mode screen.
     */
    public void resetFragmentCounter() {
        mFragmentIndex = 0;
    }

    /**
     * An empty device list counts as a failed scan and moves to troubleshooting, tracked with the
     * scan count. Otherwise the device list screen is faded in so the user can pick one, which
     * leads to onBtSmartDeviceSelected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void handleBluetoothScanResult(
            PinPlusBluetoothScanResultEvent scanResult) {
        mIsScanRunning = false;
        if (scanResult.getDevices().isEmpty()) {
            mTracker.compatibilityEvent("scan_failed", mNumOfBluetoothScans);
            showNextTroubleshootingFragment();
        } else {
            mTracker.compatibilityEvent("scan_successful", scanResult.getDevices().size());
            fadeInFragment(
                    PinPlusSelectBtSmartDiscoveryFragment.newInstance(scanResult.getDevices()));
        }
    }

    /**
     * Sticky, so a result posted before registration or while stopped is still delivered. The
     * event is removed right away so that it is not delivered a second time on the next
     * registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleConnectionResult(PinPlusConnectionResultEvent result) {

        new StringBuilder("handleConnectionResult: ").append(result);

        CoreState.getBus().removeStickyEvent(result);
        if (result.isSuccess()) {

            // save connection mode
            if (getReaderType() == ReaderType.PINPLUS_GMX) {
                CoreState.Instance().getUserPreferences()
                        .setPinPlusGmxConnectionMode(getConnectionMode());
            }

            // check for speed negotiation in case of manchester mode
            if (CoreState.isPinPlusGMXManchesterSelected() && !mIsFirmwareUpdateMode) {
                doManchesterSpeedNegotation();
            } else {
                checkForFirmwareUpdates(result.getDeviceInfo());
            }
        } else {
            // A missing audio device and disabled location each get their own screen and do not
            // count toward troubleshooting. Any other failure moves to the next troubleshooting
            // screen.
            if (result.getResult() == PinPlusResultEvent.Result.NO_AUDIO_DEVICE_CONNECTED) {
                showSetupFragment(PinPlusNoAudioCableFragment.class);
            } else if (result.getResult() == PinPlusResultEvent.Result.LOCATION_DISABLED) {
                showSetupFragment(PinPlusNoLocationFragment.class);
            } else {
                mTracker.compatibilityEvent("setup_detection_failed", mNumOfConnectionAttempts);
                String.format("Connection attempt #%s has failed", mNumOfConnectionAttempts);
                showNextTroubleshootingFragment();
            }
        }
    }

    /**
     * A retry only brings the connecting screen back. Starting a new attempt is left to whoever
     * posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConnectionRetry(PinPlusConnectionRetryEvent retry) {
        showConnectingFragment();
    }

    /**
     * Toggles between cable and Bluetooth Smart. The Bluetooth Low Energy check runs before
     * anything changes, so a refused switch keeps the old mode and counters. For example,
     * switching from CABLE clears the hot-plug listener, resets all counters to 0 and shows the
     * mode screen without raising the index, because the mode is then BLUETOOTH_SMART.
     */
    public void switchGmxConnectionMode() {
        ConnectionMode newConnectionMode;

        if (getConnectionMode() == ConnectionMode.BLUETOOTH_SMART) {
            newConnectionMode = ConnectionMode.CABLE;
        } else {
            newConnectionMode = ConnectionMode.BLUETOOTH_SMART;
        }

        if (newConnectionMode == ConnectionMode.BLUETOOTH_SMART &&
            !mBluetoothHelper.isBTLECapable()) {
            Utils.showMessage(PinPlusSetupActivity.this,
                    getString(R.string.pp_setup_btle_not_available));
            return;
        }

        // 1. switch connection mode
        mSetupController.setConnectionMode(newConnectionMode);

        // 2. install or uninstall hotplug listener
        if (getConnectionMode() == ConnectionMode.CABLE) {
            mReaderLibManager.installHotPlugListener();
        } else {
            mReaderLibManager.clearHotPlugListener();
        }

        // 3. reset counters
        resetFragmentCounter();
        mNumOfConnectionAttempts = 0;
        mNumOfBluetoothScans = 0;

        // 4. show intro
        showIntroForModeSwitch();
    }

    private void doManchesterSpeedNegotation() {
        fetchManchesterConfigurations();
    }

    /**
     * Downloads the speed configuration from the URL in resources, picks the entry for this phone
     * and shows the negotiation screen with its duration in minutes. Only then does the controller
     * forget the device and start negotiating. A parse error, a download error or a cancellation
     * all call handleSpeedNegotiationResult directly with a failed result, which finishes the
     * activity.
     */
    private void fetchManchesterConfigurations() {
        final String url = getString(R.string.sumup_url_speed_configuration);
        mSpeedNegotiationController.fetchConfigurations(url,
                new NetworkUtils.DownloadTask.Callback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            final SpeedNegotiationConfigurations parsedResponse =
                                    JsonHelperFactory.getParser()
                                            .parseModel(result, SpeedNegotiationConfigurations.class);
                            final SpeedNegotiationConfigurations.Configuration config
                                    = SpeedNegotiationController.getConfigurationForDevice(parsedResponse);
                            final int durationMinutes
                                    = SpeedNegotiationController.getDurationForConfigMinutes(config);
                            showFragment(
                                    PinPlusSpeedNegotiationFragment.newInstance(durationMinutes),
                                    false);
                            mSetupController.forgetDevice();
                            mSpeedNegotiationController.startNegotiation(config);
                        } catch (JsonParsingException e) {
                            onError();
                        }
                    }

                    @Override
                    public void onError() {
                        // Calls the handler directly instead of posting on the bus, so a failure
                        // is handled even though nothing is posted.
                        handleSpeedNegotiationResult(new SpeedNegotiationController.ResultEvent(false));
                    }

                    @Override
                    public void onCancelled() {
                        onError();
                    }
                });
    }

    /**
     * A firmware version of -1 means the reader did not report a version, and the check refuses to
     * run. The checking dialog is removed in both callbacks. In update mode the download starts at
     * once; otherwise the confirmation dialog is shown together with the success screen.
     */
    private void checkForFirmwareUpdates(final CardReaderDeviceInfo deviceInfo) {
        if (deviceInfo.getFirmwareVersionInt().intValue() == -1) {
            throw new IllegalStateException("Firmware version can not be determined");
        }

        showDialog(DIALOG_CHECKING_FOR_FIRMWARE_UPDATE);

        mPinPlusFirmwareUpdateController
                .checkForFirmwareUpdate(new PinPlusFirmwareUpdateController.OnFirmwareInfoResult() {
                    @Override
                    public void onFirmwareUpdateFound(FirmwareInfo firmwareInfo) {
                        removeDialog(DIALOG_CHECKING_FOR_FIRMWARE_UPDATE);
                        // The user counts as notified before either branch, so the update is
                        // recorded as announced even if the dialog is dismissed.
                        FirmwareUpdateInfoModel.Instance().setUserWasNotified(true);
                        if (mIsFirmwareUpdateMode) {
                            startFirmwareDownload();
                        } else {
                            showDialog(DIALOG_CONFIRM_FIRMWARE_UPDATE);
                            handlePinPlusConnectionSuccess();
                        }
                    }

                    @Override
                    public void onNoFirmwareUpdateFound() {
                        removeDialog(DIALOG_CHECKING_FOR_FIRMWARE_UPDATE);
                        handlePinPlusConnectionSuccess();
                    }
                }, deviceInfo);
    }

    /**
     * In Bluetooth Smart mode the generic error screen is shown while both counters are below 2.
     * For example, a first empty scan leaves mNumOfBluetoothScans at 1 and shows the error screen,
     * while a second one raises it to 2 and leads to more help if Bluetooth was already toggled,
     * or to the toggle screen otherwise. Cable mode walks FRAGMENTS_GMX_CABLE, and any other mode
     * only sets the failing flag.
     */
    private void showNextTroubleshootingFragment() {
        mIsSetupFailing = true;

        switch (getConnectionMode()) {
            case BLUETOOTH_SMART:
                if (mNumOfConnectionAttempts < 2 && mNumOfBluetoothScans < 2) {
                    showSetupFragment(PinPlusBtSmartErrorFragment.class);
                } else if (mWasBluetoothToggled) {
                    showPinPlusMoreHelp();
                } else {
                    mTracker.compatibilityEvent("bt_toggle_screen_auto_shown");
                    showSetupFragment(PinPlusBtToggleFragment.class);
                }
                break;
            case CABLE:
                showNextFragment(FRAGMENTS_GMX_CABLE);
                break;
        }
    }


    /**
     * On success the firmware check uses the device info the controller kept from the connection.
     * On failure the activity finishes with RESULT_OK directly, without going through
     * cleanAndFinish.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSpeedNegotiationResult(SpeedNegotiationController.ResultEvent result) {
        if (result.isSuccessful()) {
            checkForFirmwareUpdates(mSetupController.getCardReaderDeviceInfo());
        } else {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * The index is used and then raised. With four fragments, calls at indexes 0 to 3 show
     * screens, and the call at index 4 ends setup.
     */
    private void showNextFragment(Class[] fragments) {
        if (mFragmentIndex == fragments.length) {
            cleanAndFinish();
        } else {
            showSetupFragment(fragments[mFragmentIndex++]);
        }
    }

    /**
     * Creates the fragment by class name with no arguments and fades it in. Screens that need
     * arguments are built elsewhere.
     */
    public void showSetupFragment(Class<?> fragmentClass) {
        Fragment fragment = Fragment.instantiate(this, fragmentClass.getName());
        fadeInFragment(fragment);
    }

    /**
     * Cable mode and firmware update mode go straight to the connecting screen. Bluetooth mode
     * shows the scan screen and, if Bluetooth is off, asks the system to enable it and returns
     * without counting; onActivityResult runs this method again after the user agrees. Each pass
     * that reaches the scan raises the counter for its mode, and a mode that is neither Bluetooth
     * Smart nor cable throws.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void startDeviceDiscovery() {

        // only ask to enable bluetooth if we're not doing a firmware update or connecting an audio cable
        if (getConnectionMode() == ConnectionMode.CABLE || mIsFirmwareUpdateMode) {
            showConnectingFragment();
        } else {
            showSetupFragment(PinPlusBtScanFragment.class);

            if (!mBluetoothHelper.isBluetoothEnabled()) {
                Intent requestBTOnIntent =
                        new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Request code 1 is matched in onActivityResult.
                startActivityForResult(requestBTOnIntent, 1);
                return;
            } else {
                // Installs the shared discovery controller only once, the first time a Bluetooth
                // scan is prepared.
                if (mSetupController.getPinPlusBTSmartDiscoveryController() == null) {
                    mSetupController.setPinPlusBTSmartDiscoveryController(
                            PinPlusBTSmartDiscoveryController.getInstance());
                }
            }
        }

        switch (getConnectionMode()) {
            case BLUETOOTH_SMART:
                ++mNumOfBluetoothScans;
                break;
            case CABLE:
                ++mNumOfConnectionAttempts;
                break;
            default:
                throw new IllegalArgumentException(
                        "Illegal Argument: ConnectionMode " + getConnectionMode());
        }

        startScan();
    }

    /**
     * Starts the controller's scan without touching the counters, so onStart can reuse it to
     * resume. Only Bluetooth Smart scans are marked as running, because only those are aborted in
     * onStop.
     */
    private void startScan() {
        if (getConnectionMode() == ConnectionMode.BLUETOOTH_SMART) {
            mIsScanRunning = true;
        }

        mSetupController.startDeviceScan(getReaderType(), getConnectionMode(), mIsFirmwareUpdateMode);
    }


    /**
     * The result is set before finishing. When the caller was not the checkout screen the device
     * is forgotten, and cleanAndFinish forgets it again under the same condition once the scan
     * abort completes.
     */
    public void onSetupSuccessful() {
        setResult(Activity.RESULT_OK);
        if (!isCalledFromCheckout()) {
            mSetupController.forgetDevice();
        }

        cleanAndFinish();
    }

    /**
     * getCallingActivity is non-null only when this screen was started for a result, so a plain
     * startActivity launch never counts as coming from checkout.
     */
    private boolean isCalledFromCheckout() {
        return ((getCallingActivity() != null) && (getCallingActivity().getClassName()
                                                                       .equals(CheckoutAPIDrivenPageActivity.class
                                                                                       .getName())));
    }

    /**
     * Request code 1 is the Bluetooth enable prompt: agreeing retries discovery, and refusing
     * behaves like back. Request code 10 with RESULT_OK makes the current setup fragment, if it is
     * one, try the connection again in the current mode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        new StringBuilder("onActivityResult() called with: requestCode = [").append(requestCode)
                .append("], resultCode = [").append(resultCode)
                .append("], data = [").append(data).append("]");
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                startDeviceDiscovery();
            } else {
                onBackPressed();
            }
        }

        if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            Fragment fragment = getCurrentFragment();
            if (fragment instanceof PinPlusSetupFragment) {
                ((PinPlusSetupFragment) fragment).attemptConnection(getConnectionMode());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reacts only to the first back press that leaves setup. When a confirmation dialog is shown
     * instead, the flag is cleared, so back works again after the dialog is dismissed with "no".
     */
    public void onBackPressed() {
        if (mIsAlreadyBackPressed) {
            return;
        } else {
            mIsAlreadyBackPressed = true;
        }

        // While a firmware upload or speed negotiation is shown, back asks for confirmation
        // instead of leaving, because stopping midway needs an explicit cancel on the controller.
        Fragment currentFragment = getCurrentFragment();

        if (currentFragment != null) {

            if (currentFragment instanceof PinPlusFirmwareUploadOngoingFragment) {
                mIsAlreadyBackPressed = false;
                showConfirmCancelFWUpdateDialog();
                return;
            }
            if (currentFragment instanceof PinPlusSpeedNegotiationFragment) {
                mIsAlreadyBackPressed = false;
                showConfirmCancelSpeedNegotiationDialog();
                return;
            }
        }

        // Leaving while troubleshooting is tracked as a failed setup, with an extra event when
        // Bluetooth had been toggled.
        if (mIsSetupFailing) {
            if (mWasBluetoothToggled) {
                mTracker.compatibilityEvent("setup_failed_after_bt_toggle");
            }
            mTracker.compatibilityEvent("setup_failed");
        }
        cleanAndFinish();
    }

    /**
     * The steps run in this order: unregister the pairing receiver, clean up firmware work,
     * unregister the setup controller and then abort any scan. finish only runs in the abort
     * callback, so the activity stays open until the controller reports the abort.
     */
    private void cleanAndFinish() {
        if (mBluetoothPairingReceiver != null) {
            unregisterReceiver(mBluetoothPairingReceiver);
            mBluetoothPairingReceiver = null;
        }

        mPinPlusFirmwareUpdateController.cleanup();
        mSetupController.unregister();
        mSetupController.abortBtScan(new PinPlusBTSmartDiscoveryController.ScanAbortListener() {
            @Override
            public void onScanAborted() {
                if (!isCalledFromCheckout()) {
                    mSetupController.forgetDevice();
                }
                finish();
            }
        });
    }

    /**
     * Yes cancels the configuration download and aborts the negotiation. No has no listener, so it
     * only dismisses the dialog.
     */
    private void showConfirmCancelSpeedNegotiationDialog() {
        new AlertDialog.Builder(this).setMessage(R.string.pp_setup_cancel_negotiation)
                                        .setPositiveButton(
                                                getResources().getText(R.string.sumup_btn_yes),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            DialogInterface dialogInterface,
                                                            int i) {
                                                        mSpeedNegotiationController.cancelDownload();
                                                        mSpeedNegotiationController.abort();
                                                    }
                                                })
                                        .setNegativeButton(
                                                getResources().getText(R.string.sumup_btn_no),
                                                null).create().show();
    }

    /**
     * Yes asks the firmware controller to cancel the update. No has no listener, so it only
     * dismisses the dialog.
     */
    public void showConfirmCancelFWUpdateDialog() {
        new AlertDialog.Builder(this).setMessage(R.string.sumup_pp_setup_firmware_cancel_sure)
                                        .setPositiveButton(
                                                getResources().getText(R.string.sumup_btn_yes),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            DialogInterface dialogInterface,
                                                            int i) {

                                                        mPinPlusFirmwareUpdateController.cancelFirmwareUpdate();
                                                    }
                                                })
                                        .setNegativeButton(
                                                getResources().getText(R.string.sumup_btn_no),
                                                null).create().show();
    }

    /**
     * The connecting screen is shown at once, and Bluetooth is switched on first if needed. Only
     * after that does the attempt count go up and the device get handed to the controller. The
     * bonding receiver is registered only for Air devices and only once per screen.
     */
    public void onBtSmartDeviceSelected(final ScannedPinPlusBluetoothDevice device) {
        showConnectingFragment();
        BluetoothStateChangeHelper.turnBluetoothOn(mBluetoothHelper,
                new BluetoothStateChangeHelper.Callback() {
                    @Override
                    public void onComplete() {
                        ++mNumOfConnectionAttempts;
                        if (device.isAirPin() && mBluetoothPairingReceiver == null) {
                            initBondingReceiver();
                        }
                        mSetupController.onBtSmartDeviceSelected(device);
                    }
                });
    }

    /**
     * Skips recreating the screen when the current fragment is exactly the connecting fragment.
     * The class is compared with equals, so a subclass would still be replaced.
     */
    public void showConnectingFragment() {
        Fragment fragment = getCurrentFragment();

        if (fragment != null &&
            fragment.getClass().equals(PinPlusConnectFragment.class)) {
            return;
        }
        showSetupFragment(PinPlusConnectFragment.class);
    }

    /**
     * Shows the download dialog and starts the asynchronous download, then puts the upload screen
     * behind the dialog. A successful download starts the upload, and a failed one is reported
     * through onFirmwareUpdateResult as FW_DOWNLOAD_FAILED.
     */
    public void startFirmwareDownload() {
        showDialog(DIALOG_DOWNLOADING_FIRMWARE);
        mPinPlusFirmwareUpdateController
                .startFirmwareDownload(new PinPlusFirmwareUpdateController.OnFirmwareDownloadResult() {
                    @Override
                    public void onFirmwareDownloadSucceeded() {
                        removeDialog(DIALOG_DOWNLOADING_FIRMWARE);
                        mPinPlusFirmwareUpdateController.startFirmwareUpload();
                    }

                    @Override
                    public void onFirmwareDownloadFailed() {
                        removeDialog(DIALOG_DOWNLOADING_FIRMWARE);
                        onFirmwareUpdateResult(PinPlusResultEvent.Result.FW_DOWNLOAD_FAILED);
                    }
                });

        showSetupFragment(PinPlusFirmwareUploadOngoingFragment.class);
    }

    /**
     * Ends the failing state, records success events with the attempt count and passes the
     * reader's firmware version string to the success screen under the key firmware_version.
     */
    private void handlePinPlusConnectionSuccess() {
        mIsSetupFailing = false;
        if (mWasBluetoothToggled) {
            mTracker.compatibilityEvent("setup_successful_after_bt_toggle");
        }
        mTracker.compatibilityEvent("setup_detection_successful", mNumOfConnectionAttempts);
        mTracker.compatibilityEvent("setup_successful");

        Bundle bundle = new Bundle();
        bundle.putString("firmware_version",
                mSetupController.getCardReaderDeviceInfo().getFirmwareVersionString());

        PinPlusConnectionSuccessFragment fragment = new PinPlusConnectionSuccessFragment();
        fragment.setArguments(bundle);

        fadeInFragment(fragment);
    }

    /**
     * Reuses an already downloaded file when the controller reports it is ready; otherwise the
     * whole download starts again. In cable mode the block size is set to 100 before uploading.
     */
    public void retryUpdate() {
        if (mPinPlusFirmwareUpdateController.isReadyToUpload()) {
            showSetupFragment(PinPlusFirmwareUploadOngoingFragment.class);
            // force a small block size in cable mode
            if (getConnectionMode() == ConnectionMode.CABLE) {
                mPinPlusFirmwareUpdateController.setLoadFileBlockSize(100);
            }
            mPinPlusFirmwareUpdateController.startFirmwareUpload();
        } else {
            startFirmwareDownload();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFirmwareUpdateResult(PinPlusFirmwareUpdateResultEvent result) {
        new StringBuilder("handleFirmwareUpdateResult: ").append(result);
        onFirmwareUpdateResult(result.getResult());
    }

    /**
     * After a successful update the reader is reconnected through handleConnectionRequest. A
     * legacy audio firmware over cable turns update mode off, so the reconnect can lead to speed
     * negotiation. Any other success turns it on, so the reconnect skips the Bluetooth prompt and
     * later skips negotiation. Every branch ends with one tracking event carrying the tag and the
     * current mode.
     */
    private void onFirmwareUpdateResult(PinPlusResultEvent.Result result) {
        String trackingTag;
        switch (result) {
            case SUCCESS:
                if (getConnectionMode() == ConnectionMode.CABLE &&
                    mSetupController.isLegacyAudioFirmware()) {
                    mIsFirmwareUpdateMode = false;
                    // Tracking call for successful update to MAN
                    trackingTag = "fw_update_successful_to_man";
                } else {
                    // Tracking call for "regular" successful update
                    trackingTag = "fw_update_successful";
                    mIsFirmwareUpdateMode = true;
                }
                // reset the fragment counter before reconnecting
                resetFragmentCounter();
                handleConnectionRequest();
                break;
            case CANCELLED:
                trackingTag = "fw_update_cancelled";
                showSetupFragment(PinPlusFirmwareUploadCancelledFragment.class);
                break;
            case FW_DOWNLOAD_FAILED:
                trackingTag = "fw_download_failed";
                showSetupFragment(PinPlusFirmwareUploadFailedFragment.class);
                break;
            default:
                trackingTag = "fw_update_failed";
                showSetupFragment(PinPlusFirmwareUploadFailedFragment.class);
                break;
        }
        mTracker.pinPlusEvent(trackingTag, getConnectionMode());
    }

    /**
     * The type and mode accessors all delegate to the setup controller, which holds the only copy.
     */
    public ReaderType getReaderType() {
        return mSetupController.getReaderType();
    }

    public void setReaderType(ReaderType readerType) {
        mSetupController.setReaderType(readerType);
    }

    public ConnectionMode getConnectionMode() {
        return mSetupController.getConnectionMode();
    }

    public void setConnectionMode(ConnectionMode connectionMode) {
        mSetupController.setConnectionMode(connectionMode);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsActivityPaused = true;
    }

    /**
     * Listens for bond changes and, on Android 4.4 or later, pairing requests. Bonding shows the
     * pairing screen, bonded shows the connecting screen, and a drop from bonding to none is
     * logged and tracked. A pairing request shows a toast after 500 ms, and only while the
     * activity is not paused.
     */
    private void initBondingReceiver() {
        this.mBluetoothPairingReceiver = new BroadcastReceiver() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Bundle b = intent.getExtras();
                BluetoothDevice device;
                switch (action) {
                    case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                        device = b.getParcelable(BluetoothDevice.EXTRA_DEVICE);
                        int previousBondState =
                                b.getInt(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE);

                        switch (b.getInt(BluetoothDevice.EXTRA_BOND_STATE)) {
                            case BluetoothDevice.BOND_BONDING:
                                new StringBuilder("Bonding to ").append(device.getName());
                                showSetupFragment(PinPlusBtPairingFragment.class);
                                break;
                            case BluetoothDevice.BOND_NONE:
                                if (previousBondState == BluetoothDevice.BOND_BONDING) {
                                    Log.w("Bonding failed with " + device);
                                    mTracker.compatibilityEvent("bonding_failed");
                                }
                                break;
                            case BluetoothDevice.BOND_BONDED:
                                new StringBuilder("Bonded to ").append(device.getName());
                                showSetupFragment(PinPlusConnectFragment.class);
                                mTracker.compatibilityEvent("bonding_successful");
                                break;
                        }

                        break;
                    case BluetoothDevice.ACTION_PAIRING_REQUEST:
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!mIsActivityPaused) {
                                    mTracker.event("debug", "air_pairing_background");
                                    Toast.makeText(PinPlusSetupActivity.this,
                                            R.string.sumup_pairing_in_notification_bar,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }, 500);
                        break;
                }
            }
        };

        // The filter also accepts adapter state changes, but onReceive has no case for them.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

        // ACTION_PAIRING_REQUEST is public only from Android 4.4, so the action is added just
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        }

        registerReceiver(this.mBluetoothPairingReceiver, filter);
    }

    /**
     * Called from the fragments after the user has been through the Bluetooth toggle step.
     */
    public void setWasBluetoothToogled(boolean status) {
        mWasBluetoothToggled = status;
    }

    public void showPinPlusMoreHelp() {
        showSetupFragment(PinPlusBtMoreHelpFragment.class);
    }

    public void showCableModeQuestion() {
        showSetupFragment(PinPlusCableModeQuestionFragment.class);
    }

    /**
     * The Lite selection is a nullable Boolean, so these two methods differ only when it is
     * unknown. With null, isNotPinPlusLite returns false and couldHaveAudioJack returns true; with
     * false both return true; with true both return false.
     */
    public boolean isNotPinPlusLite() {
        return mSetupController.isPinPlusLiteSelected() != null && !mSetupController.isPinPlusLiteSelected();
    }

    public boolean couldHaveAudioJack() {
        return mSetupController.isPinPlusLiteSelected() == null ||
               !mSetupController.isPinPlusLiteSelected();
    }

}
