/*
 * Hears how a receipt download ended: the saved file, or the exception that stopped it.
 */
package com.fenvevo.merchant.print;

import java.io.File;

/**
 * Hears how the download of a receipt ended.
 */
public interface ReceiptDownloaderListener {

    void onComplete(File downloadedFile);

    void onError(Exception e);
}
