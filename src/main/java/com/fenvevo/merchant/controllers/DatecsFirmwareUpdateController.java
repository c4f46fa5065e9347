/*
 * Runs a firmware update for a cable-connected chip reader, from detecting the reader to flashing
 * it, and shows progress and results in dialogs. After register(), it takes hot-plug, ready,
 * not-found, error and update-progress events from the CoreState bus on the main thread, and posts
 * version and update-button events back for the screen. The usual path starts with init, which
 * either detects the reader or reuses its known device info. Then startFirmwareInfoDownload stores
 * the offered FirmwareInfo, downloadAndUpdateFirmware fetches the files, and updateFirmware starts
 * flashing, whose progress events drive a horizontal bar. downloadAndUpdateFirmware reads the
 * stored FirmwareInfo, so it needs that earlier callback to have run.
 */
package com.fenvevo.merchant.controllers;

import android.content.Context;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.b.a.a_2;
import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.FirmwareBytes;
import com.fenvevo.merchant.Models.FirmwareInfo;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.cardreader.events.CardReaderErrorEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderHotPluggedEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderNotFoundEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderReadyEvent;
import com.fenvevo.merchant.cardreader.events.FirmwareInfoReceivedEvent;
import com.fenvevo.merchant.events.ShowFirmwareUpdateButtonEvent;
import com.fenvevo.merchant.events.ShowFirmwareVersionEvent;
import com.fenvevo.merchant.ui.Views.MaterialProgressDialogBuilder;
import com.fenvevo.readerlib.Devices.CardReaderDevice;
import com.fenvevo.readerlib.Devices.DatecsTRRSChipReaderDevice;
import com.fenvevo.readerlib.model.ConnectionMode;
import com.fenvevo.readerlib.model.ReaderType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class DatecsFirmwareUpdateController {

    /**
     * Package-private and created in the constructor. It performs both the update-info lookup and
     * the file download.
     */
    FirmwareDownloadController mFirmwareDownloadController;
    private ReaderLibManager mReaderLibManager;
    private ProgressBar mUpdateProgressBar;
    /**
     * Set by showConnectingReaderProgress and cleared to null once hidden, so a non-null showing
     * dialog means detection is in progress.
     */
    private AlertDialog mDetectionProgressDialog;
    /**
     * Holds the download dialog first and is then replaced by the flashing dialog;
     * hideProgressDialog clears it.
     */
    private AlertDialog mUpdateProgressDialog;
    private FirmwareInfo mFirmwareInfo;
    /**
     * Set only in init, and used by every dialog and toast here, so init must run before any of
     * them.
     */
    private Context mContext;


    /**
     * After storing the manager and creating its own download controller, it has CoreState inject
     * further dependencies into this object.
     */
    @Inject
    public DatecsFirmwareUpdateController(final ReaderLibManager readerLibManager) {
        mReaderLibManager = readerLibManager;
        mFirmwareDownloadController = new FirmwareDownloadController();
        CoreState.Instance().inject(this);
    }

    public void init(final Context context) {

        mContext = context;

        // With no usable device info, a reader that is still plugged in is forgotten so detection
        // starts fresh. With nothing plugged in, init returns and shows no UI.
        if (!pluggedInDeviceHasDeviceInfo()) {
            if (isDevicePluggedIn()) {
                mReaderLibManager.forgetDevice();
            } else {
                return;
            }
            startReaderDetection();
        } else {
            // The reader is already described, so its version is shown at once and the update
            // button stays hidden until an update is found.
            updateUi(mReaderLibManager.getCurrentDeviceInfo().getFirmwareVersionString(), false);
            startFirmwareInfoDownload();
        }
    }

    /**
     * These subscribers fire only between register and unregister. Running them on the main thread
     * lets them touch dialogs and toasts directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderHotPlugged(CardReaderHotPluggedEvent event) {
        onDevicePlugStateChanged(event.getPluggedIn());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderError(final CardReaderErrorEvent event) {
        handleCardReaderError(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderReady(final CardReaderReadyEvent event) {
        onDeviceReady(event.getDevice());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderNotFound(final CardReaderNotFoundEvent event) {
        onDeviceNotFound();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFirmwareInfoReceived(final FirmwareInfoReceivedEvent event) {
        onUpdateFirmwareInfoReceived(event);
    }

    private void onUpdateFirmwareInfoReceived(FirmwareInfoReceivedEvent event) {
        // Unequal counts mean the transfer is still running. Equal counts mark the end, which is
        // either success or, with zero bytes, cancellation.
        if (event.getBytesSent() != event.getTotalBytes()) {
            mUpdateProgressBar.setProgress(event.getBytesSent());
            // Integer math rounds down, so a floor of 1 keeps early progress visible. For example,
            // 512 of 2048 bytes gives 25%, and 10 of 5000 gives 0, which is raised to 1%.
            int percentDone = Math.max(1, (100 * event.getBytesSent() / event.getTotalBytes()));
            TextView percentDoneTextView = (TextView) mUpdateProgressDialog.findViewById(R.id.tv_progress);
            percentDoneTextView.setText(percentDone + "%");
        } else {
            hideProgressDialog();
            if (event.getBytesSent() > 0) {
                createUpdateDoneAlert(R.string.sumup_datecs_update_successful,
                        R.string.sumup_support_datecs_charge_reader_details,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The reader is forgotten and detected again so that onDeviceReady
                                // reads and shows the newly installed version.
                                mReaderLibManager.forgetDevice();
                                startReaderDetection();
                            }
                        });
            } else { //bytesSent = 0, canceled
                createUpdateDoneAlert(null, R.string.sumup_firmware_update_canceled, null);
            }
        }
    }

    /**
     * A null title leaves the dialog without a title, and a null listener makes OK only close it.
     * Because the dialog is not cancelable, OK is the only way out.
     */
    private void createUpdateDoneAlert(Integer title,
                                       Integer message,
                                       DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder dialogBuilder =
                new AlertDialog.Builder(mContext)
                        .setMessage(message)
                        .setPositiveButton(R.string.sumup_btn_ok, onClickListener)
                        .setCancelable(false);
        if (title != null) {
            dialogBuilder.setTitle(title);
        }

        dialogBuilder.create().show();
    }

    /**
     * Detection has succeeded, so its dialog is closed, the reader's version is shown, and the
     * lookup for an update begins.
     */
    private void onDeviceReady(CardReaderDevice cardReaderDevice) {
        hideConnectingReaderProgress();
        updateUi(cardReaderDevice.getDeviceInfo().getFirmwareVersionString(), false);
        startFirmwareInfoDownload();
    }

    /**
     * A null version string is posted when the reader is unplugged to clear the shown version.
     */
    private void updateUi(String firmwareVersionString, boolean updateAvailable) {
        CoreState.getBus().post(new ShowFirmwareVersionEvent(firmwareVersionString));
        CoreState.getBus().post(new ShowFirmwareUpdateButtonEvent(updateAvailable));
    }

    /**
     * Plugging in starts detection. Unplugging during an update closes its dialog and warns the
     * user, then in every case clears the version, hides the button and closes any detection
     * dialog.
     */
    private void onDevicePlugStateChanged(boolean devicePluggedIn) {
        if (devicePluggedIn) {
            startReaderDetection();
        } else {
            if (mUpdateProgressDialog != null && mUpdateProgressDialog.isShowing()) {
                hideProgressDialog();
                Toast.makeText(mContext, mContext.getString(R.string.support_datecs_reader_removed), Toast.LENGTH_LONG).show();
            }
            updateUi(null, false);
            hideConnectingReaderProgress();
        }
    }

    private void onDeviceNotFound() {
        handleDetectionError();
    }

    private void handleCardReaderError(final CardReaderErrorEvent event) {
        handleDetectionError();
    }

    /**
     * The toast appears only when the detection dialog was showing, so errors outside detection
     * just run the hide step.
     */
    private void handleDetectionError() {
        if (mDetectionProgressDialog != null && mDetectionProgressDialog.isShowing()) {
            Toast.makeText(mContext, mContext.getString(R.string.support_datecs_communication_failed_try_again),
                    Toast.LENGTH_LONG).show();
        }
        hideConnectingReaderProgress();
    }

    public void register() {
        CoreState.getBus().register(this);
    }

    public void unregister() {
        CoreState.getBus().unregister(this);
    }

    /**
     * The result comes back only as a ready, not-found or error event, which the subscribers above
     * handle.
     */
    public void startReaderDetection() {
        showConnectingReaderProgress();
        mReaderLibManager.detectCardReader(ReaderType.CHIPSIG, ConnectionMode.CABLE);
    }

    /**
     * Each call builds a new dialog and replaces the field. Touches outside the dialog cannot
     * close it.
     */
    private void showConnectingReaderProgress() {
        mDetectionProgressDialog = new MaterialProgressDialogBuilder(mContext)
                .setMessage(R.string.support_datecs_connecting_to_reader)
                .create();
        mDetectionProgressDialog.setCanceledOnTouchOutside(false);
        mDetectionProgressDialog.show();
    }

    /**
     * The field is cleared only if the dialog was showing. A hidden one stays referenced.
     */
    private void hideConnectingReaderProgress() {
        if (mDetectionProgressDialog != null && mDetectionProgressDialog.isShowing()) {
            mDetectionProgressDialog.hide();
            mDetectionProgressDialog = null;
        }
    }

    /**
     * Canceling the download dialog cancels the download. Both callbacks close this dialog, and on
     * success updateFirmware opens its own.
     */
    public void downloadAndUpdateFirmware() {
        mUpdateProgressDialog = new MaterialProgressDialogBuilder(mContext)
                .setMessage(R.string.sumup_downloading_firmware)
                .setCancelable(true)
                .setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                mFirmwareDownloadController.cancelFirmwareDownload();
                            }
                        })
                .create();
        mUpdateProgressDialog.show();
        mFirmwareDownloadController.startFirmwareDownload(
                new FirmwareDownloadController.OnFirmwareDownloadResult() {
                    @Override
                    public void onFirmwareDownloadFailed() {
                        hideProgressDialog();
                    }

                    @Override
                    public void onFirmwareDownloadSucceeded(List<FirmwareBytes> firmwareBytesList) {
                        hideProgressDialog();
                        updateFirmware(firmwareBytesList);
                    }
                }, mFirmwareInfo.getFirmwareFiles());
    }

    public void updateFirmware(List<FirmwareBytes> firmwareBytesList) {
        // Both guards log and return without showing any dialog, so the user sees the download
        // dialog close and nothing else.
        if (!pluggedInDeviceHasDeviceInfo()) {
            Log.e("No device plugged in.");
            return;
        }

        if (!(mReaderLibManager.getDevice() instanceof DatecsTRRSChipReaderDevice)) {
            Log.e("Not a C&S device, aborting");
            return;
        }

        try {
            DatecsTRRSChipReaderDevice datecsTRRSChipReaderDevice =
                    (DatecsTRRSChipReaderDevice) mReaderLibManager.getDevice();

            // Only the first firmware file is used
            a_2.e_2 firmwareInformation =
                    datecsTRRSChipReaderDevice.getFirmwareFileInformation(
                            new ByteArrayInputStream(firmwareBytesList.get(0).getBinaryBytes()));

            // The message combines the reader's current version string with the c field of the
            // parsed file information.
            String message = String.format(mContext.getString(
                    R.string.support_datecs_from_version_to_version),
                    datecsTRRSChipReaderDevice.getDeviceInfo().
                            getFirmwareVersionString(),
                    firmwareInformation.c);
            mUpdateProgressDialog = new MaterialProgressDialogBuilder(mContext)
                    .setMessage(message)
                    .setHorizontal(true)
                    .setCancelable(true)
                    .setOnCancelListener(
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    mReaderLibManager.stopFirmwareUpdate();
                                }
                            }
                    )
                    .create();
            mUpdateProgressDialog.show();
            mUpdateProgressBar =
                    (ProgressBar) mUpdateProgressDialog.findViewById(R.id.progress_bar);
            // The bar's maximum is the length of the parsed information's f array.
            // onUpdateFirmwareInfoReceived later sets progress on this same bar from bytesSent.
            mUpdateProgressBar.setMax(firmwareInformation.f.length);
            mUpdateProgressBar.setProgress(0);

            // A false result closes the dialog at once. A true result leaves progress events to
            // drive the dialog until the transfer ends.
            boolean updateStarted = datecsTRRSChipReaderDevice.updateFirmware(firmwareInformation);
            if (!updateStarted) {
                hideProgressDialog();
            }
        } catch (IOException e) {
            Log.e("IOException while reading firmware file");
        }
    }

    /**
     * The null check turns repeated calls into no-ops after the first.
     */
    private void hideProgressDialog() {
        if (mUpdateProgressDialog != null) {
            mUpdateProgressDialog.hide();
            mUpdateProgressDialog = null;
        }
    }

    /**
     * The lookup uses the current device info. A found update is kept for
     * downloadAndUpdateFirmware, and the button is shown only if the reader is still plugged in
     * and described. When no update is found, nothing happens.
     */
    public void startFirmwareInfoDownload() {
        mFirmwareDownloadController.getFirmwareUpdateInfo(new FirmwareDownloadController.OnFirmwareInfoResult() {
            @Override
            public void onFirmwareUpdateFound(FirmwareInfo firmwareInfo) {
                mFirmwareInfo = firmwareInfo;
                if(pluggedInDeviceHasDeviceInfo()) {
                    CoreState.getBus().post(new ShowFirmwareUpdateButtonEvent(true));
                }
            }

            @Override
            public void onNoFirmwareUpdateFound() {
            }
        }, mReaderLibManager.getCurrentDeviceInfo());
    }

    private boolean isDevicePluggedIn() {
        return mReaderLibManager.isDevicePluggedIn();
    }

    /**
     * All three must hold: known device info, a plugged-in reader and a non-null device object.
     */
    private boolean pluggedInDeviceHasDeviceInfo() {
        return mReaderLibManager.getCurrentDeviceInfo() != null
                && isDevicePluggedIn()
                && mReaderLibManager.getDevice() != null;
    }
}
