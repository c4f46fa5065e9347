/*
 * Uploads a list of firmware files to a PinPlus reader: first a file's signature, then its binary
 * in fixed-size blocks. The caller must set the reader device and the firmware bytes before any
 * upload. uploadNextFile sends the signature, and the caller then starts the binary with
 * uploadBinary. After each block the reader accepts, the caller invokes onFileBlockLoaded, which
 * posts a progress event and sends the next block, or reports SUCCESS once the final block has
 * been acknowledged. Progress is measured against the total binary size of all files and keeps
 * accumulating across files until resetProgress.
 */
package com.fenvevo.merchant.controllers;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.FirmwareBytes;
import com.fenvevo.merchant.events.FirmwareFileLoadUpdateEvent;
import com.fenvevo.merchant.events.PinPlusResultEvent;
import com.fenvevo.merchant.util.InputStreamUtil;
import com.fenvevo.readerlib.Devices.PinPlusReaderDevice;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class PinPlusFirmwareFileLoadController {

    /**
     * Has to be set through setPinPlusReaderDevice before any upload method runs.
     */
    private PinPlusReaderDevice mPinPlusReaderDevice;
    private List<FirmwareBytes> mFirmwareBytes;

    private FirmwareFileLoadResultListener mFirmwareFileLoadResultListener;

    private InputStream mBinaryFileInputStream;
    /**
     * Index of the block most recently sent, counted from 0 for each file.
     */
    private int mCurrentBlockIndex;
    /**
     * Number of full blocks in the current binary; the remainder is sent as one extra, final
     * block.
     */
    private int mBlockCount;
    private int mLoadFileBlockSizeInBytes = DEFAULT_LOAD_FILE_BLOCK_SIZE_IN_BYTES;
    private static final int DEFAULT_LOAD_FILE_BLOCK_SIZE_IN_BYTES = 512;
    private long mFileLoadStartTimeMs;
    /**
     * Sum of the binary sizes of all files, without signatures, computed in setFirmwareBytes.
     */
    private int mTotalByteSize;
    /**
     * Grows by one block size per acknowledged block and is not cleared between files; only
     * resetProgress resets it.
     */
    private int mNumOfBytesLoaded;

    public PinPlusFirmwareFileLoadController(FirmwareFileLoadResultListener firmwareFileLoadResultListener) {
        mFirmwareFileLoadResultListener = firmwareFileLoadResultListener;
    }

    /**
     * Starts uploading the file with the given index to the reader by sending its signature first.
     */
    public void uploadNextFile(int index) {
        // Sends only the signature; the binary upload is a separate call to uploadBinary.
        uploadSignature(index);
    }

    public void uploadSignature(int fileIndex) {
        mPinPlusReaderDevice.prepareFileLoad(mFirmwareBytes.get(fileIndex).getSignatureBytes());
    }

    public void uploadBinary(int fileIndex) {
        try {
            byte[] binContent = mFirmwareBytes.get(fileIndex).getBinaryBytes();
            // Integer division. With 1300 bytes and 512-byte blocks this gives 2, so blocks 0 and
            // 1 are full and block 2 carries the last 276 bytes. The block size must not be 0.
            mBlockCount = (binContent.length / mLoadFileBlockSizeInBytes);

            new StringBuilder().append("    fileSize: ").append(binContent.length);
            new StringBuilder().append(" mBlockCount: ").append(mBlockCount);

            mBinaryFileInputStream = new ByteArrayInputStream(binContent);

            // The first block is read before the index and timer are reset and is sent as block 0,
            // marked as not final.
            byte[] block = InputStreamUtil.getBytesFromInputStream(mBinaryFileInputStream, mLoadFileBlockSizeInBytes);

            mCurrentBlockIndex = 0;
            mFileLoadStartTimeMs = System.currentTimeMillis();
            mPinPlusReaderDevice.loadFile(block, false);
        } catch (IOException e) {
            Log.e("IOException during reading bin resource");
            mFirmwareFileLoadResultListener.onFileLoadResult(PinPlusResultEvent.Result.FAILURE);
        }
    }

    public void onFileBlockLoaded() {
        // The post-increment inside this expression is what advances mCurrentBlockIndex, so
        // removing the line would resend the same index forever.
        new StringBuilder().append("Block ").append(mCurrentBlockIndex++).append(" successfully loaded");
        // A full block size is added even for the shorter final block.
        mNumOfBytesLoaded += mLoadFileBlockSizeInBytes;

        // Example: 1024 of 4096 bytes loaded gives 0.25, which is posted as 25 percent.
        float percentageDone = (float)mNumOfBytesLoaded / (float)mTotalByteSize;
        long loadingTime = System.currentTimeMillis() - mFileLoadStartTimeMs;
        // Remaining time is extrapolated from the elapsed time. With 2000 ms elapsed at 0.25, this
        // gives 2000 / 0.25 * 0.75 = 6000 ms. The start time resets per file while the byte count
        // spans all files.
        long timeRemaining =  (long) ((loadingTime / percentageDone) * (1f - percentageDone));
        CoreState.getBus().post(new FirmwareFileLoadUpdateEvent(timeRemaining, (int)(percentageDone * 100)));

        try {
            // In the 1300-byte example, indices 1 and 2 send blocks. At index 2, which equals
            // mBlockCount, everything left in the stream is sent with the final flag. At index 3
            // the upload is reported as finished.
            if (mCurrentBlockIndex <= mBlockCount) {
                boolean isBlockForFileLoadingFinished = mCurrentBlockIndex == mBlockCount;

                byte[] block;
                if (isBlockForFileLoadingFinished) {
                    block = InputStreamUtil.getBytesFromInputStream(mBinaryFileInputStream);
                } else {
                    String.format("Sending block %s to reader", mCurrentBlockIndex);
                    block = InputStreamUtil.getBytesFromInputStream(mBinaryFileInputStream, mLoadFileBlockSizeInBytes);
                }
                mPinPlusReaderDevice.loadFile(block, isBlockForFileLoadingFinished);
            } else {
                // fire callback
                onResult(PinPlusResultEvent.Result.SUCCESS);
            }
        } catch (IOException e) {
            Log.e("IOException during uploading bin file:", e);
            // Failure is reported straight to the listener, and the stream is left open until
            // cleanup.
            mFirmwareFileLoadResultListener.onFileLoadResult(PinPlusResultEvent.Result.FAILURE);
        }
    }

    private void onResult(PinPlusResultEvent.Result result) {
        new StringBuilder().append("onResult() ").append(result);
        mFirmwareFileLoadResultListener.onFileLoadResult(result);
    }

    public void setPinPlusReaderDevice(PinPlusReaderDevice pinPlusReaderDevice) {
        mPinPlusReaderDevice = pinPlusReaderDevice;
    }

    private void closeFirmwareFileInputStream() {
        // Nothing to close if uploadBinary never ran.
        if (mBinaryFileInputStream == null) {
            return;
        }
        try {
            mBinaryFileInputStream.close();
        } catch (IOException e) {
            Log.e("IOException during closing stream", e);
        }
    }

    /**
     * Takes effect at the next uploadBinary, because the block count is computed there.
     */
    public void setLoadFileBlockSize(int loadFileBlockSizeInBytes) {
        mLoadFileBlockSizeInBytes = loadFileBlockSizeInBytes;
    }

    public void cleanup() {
        closeFirmwareFileInputStream();
    }

    public void setFirmwareBytes(List<FirmwareBytes> firmwareBytesList) {
        mFirmwareBytes = firmwareBytesList;

        int filesize = 0;
        // Only binary lengths are summed, because progress counts binary blocks only and
        // signatures are not counted.
        for (FirmwareBytes firmwareBytes : firmwareBytesList) {
            filesize += firmwareBytes.getBinaryBytes().length;
        }
        mTotalByteSize = filesize;
    }

    public boolean hasFirmwareBytes() {
        return mFirmwareBytes != null;
    }

    /**
     * Must be called before starting a new run, since the loaded-byte count otherwise carries over
     * into the new percentages.
     */
    public void resetProgress() {
        mNumOfBytesLoaded = 0;
    }

    public interface FirmwareFileLoadResultListener {
        void onFileLoadResult(PinPlusResultEvent.Result result);
    }
}
