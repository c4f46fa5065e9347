/*
 * checkForFirmwareUpdate stores the FirmwareInfo it finds, startFirmwareDownload reads that info
 * and hands the downloaded bytes to the file-load controller, and startFirmwareUpload then sends
 * the files one after another. Bus events set the pace of the upload: each
 * PrepareFileLoadResultEvent sends the current file's binary, each LoadFileResultEvent moves that
 * file on, and onFileLoadResult either moves to the next file or finishes. The instance stays
 * registered on the bus only while an upload runs.
 */
package com.fenvevo.merchant.controllers;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.FirmwareBytes;
import com.fenvevo.merchant.Models.FirmwareInfo;
import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.cardreader.events.CardReaderErrorEvent;
import com.fenvevo.merchant.cardreader.events.LoadFileResultEvent;
import com.fenvevo.merchant.cardreader.events.PrepareFileLoadResultEvent;
import com.fenvevo.merchant.events.PinPlusFirmwareUpdateResultEvent;
import com.fenvevo.merchant.events.PinPlusResultEvent;
import com.fenvevo.readerlib.Devices.PinPlusReaderDevice;
import com.fenvevo.readerlib.model.CardReaderDeviceInfo;

import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Updates the firmware of the connected PIN+ reader for its setup screen: asks the gateway for a
 * newer firmware, downloads its files, and uploads them one after the other to the reader
 * (PinPlusFirmwareFileLoadController). The upload's end goes on the bus as a
 * PinPlusFirmwareUpdateResultEvent.
 */
public class PinPlusFirmwareUpdateController implements PinPlusFirmwareFileLoadController.FirmwareFileLoadResultListener {

    public interface OnFirmwareInfoResult {
        void onFirmwareUpdateFound(FirmwareInfo firmwareInfo);

        void onNoFirmwareUpdateFound();
    }

    public interface OnFirmwareDownloadResult {
        void onFirmwareDownloadSucceeded();

        void onFirmwareDownloadFailed();
    }

    private final ReaderLibManager mReaderLibManager;
    private final FirmwareDownloadController mDownloadController = new FirmwareDownloadController();
    /**
     * Passes itself as the listener, so the outcome of each file load comes back through
     * onFileLoadResult.
     */
    private final PinPlusFirmwareFileLoadController mFileLoadController = new PinPlusFirmwareFileLoadController(this);
    /**
     * Set only when a check finds an update; startFirmwareDownload reads its files, so a
     * successful check must come first.
     */
    private FirmwareInfo mFirmwareInfo;
    private List<FirmwareBytes> mFirmwareBytes;
    /**
     * Index into mFirmwareBytes of the file being uploaded; it is reset to 0 on each start.
     */
    private int mFileIndex;
    /**
     * True from the start of an upload until finishUpload, so that one upload posts a single
     * result.
     */
    private boolean mUploading;

    @Inject
    public PinPlusFirmwareUpdateController(ReaderLibManager readerLibManager) {
        mReaderLibManager = readerLibManager;
    }

    public void checkForFirmwareUpdate(final OnFirmwareInfoResult callback, CardReaderDeviceInfo deviceInfo) {
        mDownloadController.getFirmwareUpdateInfo(new FirmwareDownloadController.OnFirmwareInfoResult() {
            @Override
            public void onFirmwareUpdateFound(FirmwareInfo firmwareInfo) {
                mFirmwareInfo = firmwareInfo;
                callback.onFirmwareUpdateFound(firmwareInfo);
            }

            @Override
            public void onNoFirmwareUpdateFound() {
                callback.onNoFirmwareUpdateFound();
            }
        }, deviceInfo);
    }

    /** The update the last check found. */
    public FirmwareInfo getFirmwareInfo() {
        return mFirmwareInfo;
    }

    public void startFirmwareDownload(final OnFirmwareDownloadResult callback) {
        mDownloadController.startFirmwareDownload(new FirmwareDownloadController.OnFirmwareDownloadResult() {
            @Override
            public void onFirmwareDownloadFailed() {
                callback.onFirmwareDownloadFailed();
            }

            @Override
            public void onFirmwareDownloadSucceeded(List<FirmwareBytes> firmwareBytesList) {
                // Kept here for the file count that onFileLoadResult compares against.
                mFirmwareBytes = firmwareBytesList;
                mFileLoadController.setFirmwareBytes(firmwareBytesList);
                callback.onFirmwareDownloadSucceeded();
            }
        }, mFirmwareInfo.getFirmwareFiles());
    }

    /** The files are downloaded (an upload that failed can be tried again). */
    public boolean isReadyToUpload() {
        return mFileLoadController.hasFirmwareBytes();
    }

    public void setLoadFileBlockSize(int loadFileBlockSizeInBytes) {
        mFileLoadController.setLoadFileBlockSize(loadFileBlockSizeInBytes);
    }

    /** Uploads the downloaded files to the connected reader; fails at once without one. */
    public void startFirmwareUpload() {
        // Both checks run before bus registration, so a failed start posts FAILURE and leaves
        // nothing registered.
        if (!mReaderLibManager.isReadyToTransmit() || !(mReaderLibManager.getDevice() instanceof PinPlusReaderDevice)) {
            CoreState.getBus().post(new PinPlusFirmwareUpdateResultEvent(PinPlusResultEvent.Result.FAILURE));
            return;
        }
        // EventBus rejects a second registration of the same subscriber, so this check lets an
        // upload restart while still registered.
        if (!CoreState.getBus().isRegistered(this)) {
            CoreState.getBus().register(this);
        }
        mUploading = true;
        mFileIndex = 0;
        mFileLoadController.setPinPlusReaderDevice((PinPlusReaderDevice) mReaderLibManager.getDevice());
        // Progress is reset once here, before file 0, and not between files.
        mFileLoadController.resetProgress();
        mFileLoadController.uploadNextFile(mFileIndex);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrepareFileLoadResult(PrepareFileLoadResultEvent event) {
        // The reader is prepared for the current file, so that file's binary, chosen by
        // mFileIndex, is sent now.
        mFileLoadController.uploadBinary(mFileIndex);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadFileResult(LoadFileResultEvent event) {
        mFileLoadController.onFileBlockLoaded();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderError(CardReaderErrorEvent event) {
        // Any reader error ends the whole upload as FAILURE, whatever file was being sent.
        finishUpload(PinPlusResultEvent.Result.FAILURE);
    }

    @Override
    public void onFileLoadResult(PinPlusResultEvent.Result result) {
        // The index moves on only after a success. With 3 files, successes at indexes 0 and 1
        // start files 1 and 2; a success at 2 makes the index 3 and finishes with SUCCESS.
        if (result.isSuccess() && ++mFileIndex < mFirmwareBytes.size()) {
            mFileLoadController.uploadNextFile(mFileIndex);
        } else {
            finishUpload(result);
        }
    }

    /** Stops the download or the upload; the setup screen hears CANCELLED. */
    public void cancelFirmwareUpdate() {
        mDownloadController.cancelFirmwareDownload();
        // CANCELLED is posted even when no upload is running, so a cancel during the download is
        // still heard.
        finishUpload(PinPlusResultEvent.Result.CANCELLED);
    }

    private void finishUpload(PinPlusResultEvent.Result result) {
        // Unregisters first, so no further reader events reach this upload.
        if (CoreState.getBus().isRegistered(this)) {
            CoreState.getBus().unregister(this);
        }
        // Outside an upload only CANCELLED is posted and other results are dropped, so one upload
        // gives one result.
        if (mUploading || result == PinPlusResultEvent.Result.CANCELLED) {
            mUploading = false;
            CoreState.getBus().post(new PinPlusFirmwareUpdateResultEvent(result));
        }
    }

    public void cleanup() {
        if (CoreState.getBus().isRegistered(this)) {
            CoreState.getBus().unregister(this);
        }
        // Clears the flag without posting anything, so cleanup ends an upload silently, unlike
        // cancelFirmwareUpdate.
        mUploading = false;
        mDownloadController.cancelFirmwareDownload();
        mFileLoadController.cleanup();
    }
}
