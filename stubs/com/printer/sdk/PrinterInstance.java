/*
 * Stand-in for com.printer.sdk.PrinterInstance of the receipt-printer vendor SDK (not served by
 * any registry): a Bluetooth receipt printer, a device that is not rebuilt here. It has the member
 * Breadcrumb calls, and prints nothing.
 */
package com.printer.sdk;

import android.graphics.Bitmap;

public class PrinterInstance {

    /**
     * Prints an image with the given alignment. Breadcrumb passes 0 and false for the last two
     * arguments, whose use it does not show; they change nothing here.
     */
    public void printImage(Bitmap image, PrinterConstants.PAlign align, int offset, boolean option) {
        if (image == null || align == null) {
            throw new IllegalArgumentException("nothing to print");
        }
    }
}
