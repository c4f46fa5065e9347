/*
 * Makes a gateway RPC to learn whether a reader needs new firmware, then fetches each file's
 * signature and binary on one background thread. A failed info request reaches the caller as "no
 * update", and both answers are recorded in FirmwareUpdateInfoModel. Only one download runs at a
 * time: starting a new one cancels the one before, and mDownload holds the running task so
 * cancelFirmwareDownload can interrupt it. Download results are handed back through the main
 * looper.
 */
package com.fenvevo.merchant.controllers;

import android.os.Handler;
import android.os.Looper;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.Models.FirmwareBytes;
import com.fenvevo.merchant.Models.FirmwareInfo;
import com.fenvevo.merchant.Models.FirmwareUpdateInfoModel;
import com.fenvevo.merchant.Network.NetworkUtils;
import com.fenvevo.merchant.Network.rpcActions.rpcActionGetFirmwareUpdateInfo;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventGetFirmwareUpdateInfo;
import com.fenvevo.merchant.Network.rpcManager;
import com.fenvevo.merchant.helpers.EndpointResolver;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.serverdriven.model.Directive;
import com.fenvevo.readerlib.model.CardReaderDeviceInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Asks the transaction gateway whether a reader's firmware is up to date, and downloads the files
 * of a newer firmware. Callbacks come on the main thread.
 */
public class FirmwareDownloadController {

    public interface OnFirmwareInfoResult {
        void onFirmwareUpdateFound(FirmwareInfo firmwareInfo);

        /** Also when the gateway can't be asked: the reader goes on with its firmware. */
        void onNoFirmwareUpdateFound();
    }

    public interface OnFirmwareDownloadResult {
        void onFirmwareDownloadFailed();

        void onFirmwareDownloadSucceeded(List<FirmwareBytes> firmwareBytesList);
    }

    /**
     * A single daemon worker: downloads never run side by side, and this thread does not keep the
     * process alive.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "firmware-download");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Bound to the main looper and used only to deliver the download callbacks.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set to null by cancelFirmwareDownload; it is not cleared when a download finishes on its
     * own.
     */
    private Future<?> mDownload;

    /** The answer is kept in FirmwareUpdateInfoModel too. */
    public void getFirmwareUpdateInfo(final OnFirmwareInfoResult callback, final CardReaderDeviceInfo deviceInfo) {
        rpcActionGetFirmwareUpdateInfo action = new rpcActionGetFirmwareUpdateInfo(deviceInfo);
        // Points the action at the gateway's reader-firmware API before it is posted.
        EndpointResolver.setActionUrlForApi(action, Directive.Api.TXGW_READER_FW);
        rpcManager.Instance().postAction(action, new RpcEventProgressHelper.RpcEventHandler() {
            @Override
            public void onResponse(rpcEvent event) {
                // Returns before the cast below, which is made only for a successful event.
                if (!event.isSuccessful()) {
                    Log.e("Error accessing firmware update API", event.getTechnicalErrorMessage());
                    callback.onNoFirmwareUpdateFound();
                    return;
                }
                FirmwareInfo firmwareInfo = ((rpcEventGetFirmwareUpdateInfo) event).getFirmwareInfo();
                // Both branches update FirmwareUpdateInfoModel before calling back, so the model
                // is already current when the callback runs.
                if (firmwareInfo.isUpToDate()) {
                    FirmwareUpdateInfoModel.Instance().setNoUpdateAvailable(deviceInfo);
                    callback.onNoFirmwareUpdateFound();
                } else {
                    FirmwareUpdateInfoModel.Instance().updateFirmwareInfo(deviceInfo, firmwareInfo);
                    callback.onFirmwareUpdateFound(firmwareInfo);
                }
            }
        });
    }

    /** Downloads each file's signature and content, in order; a cancelled download reports nothing. */
    public void startFirmwareDownload(final OnFirmwareDownloadResult callback, final List<FirmwareInfo.FirmwareFile> files) {
        // Interrupts any earlier download and drops its Future first, so only one download is
        // tracked.
        cancelFirmwareDownload();
        mDownload = mExecutor.submit(() -> {
            final List<FirmwareBytes> downloaded = new ArrayList<>();
            try {
                for (FirmwareInfo.FirmwareFile file : files) {
                    // For each file the signature is fetched before the binary, and the list keeps
                    // the order of the files.
                    downloaded.add(new FirmwareBytes(download(file.getSignatureUrl()), download(file.getBinaryUrl())));
                }
            } catch (IOException e) {
                Log.e("Firmware download failed", e);
                // One failed file empties the whole list, so a partial set of files is never
                // reported as a success.
                downloaded.clear();
            }
            // The interrupt set by cancel(true) is checked once, after all the files, before
            // anything is posted.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            mMainHandler.post(() -> {
                // An empty list means failure; a call with zero files therefore also ends in
                // onFirmwareDownloadFailed.
                if (downloaded.isEmpty()) {
                    callback.onFirmwareDownloadFailed();
                } else {
                    callback.onFirmwareDownloadSucceeded(downloaded);
                }
            });
        });
    }

    private static byte[] download(String url) throws IOException {
        // try-with-resources closes the response, and with it the connection, once the body bytes
        // are read.
        try (okhttp3.Response response = NetworkUtils.downloadFile(url)) {
            return response.body().bytes();
        }
    }

    public void cancelFirmwareDownload() {
        if (mDownload != null) {
            // Passing true interrupts the worker thread if the task is already running.
            mDownload.cancel(true);
            mDownload = null;
        }
    }
}
