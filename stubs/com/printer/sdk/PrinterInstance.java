/*
 * Stand-in for com.printer.sdk.PrinterInstance of the receipt-printer vendor SDK (not served by
 * any registry): a Bluetooth receipt printer, a device that is not rebuilt here. It has the member
 * Breadcrumb calls; it prints nothing and keeps the images it was given, in order.
 */
package com.printer.sdk;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class PrinterInstance {
    private final List<Bitmap> printed = new ArrayList<>();

    /**
     * Prints an image with the given alignment. Breadcrumb passes 0 and false for the last two
     * arguments, whose use it does not show; they change nothing here.
     */
    public synchronized void printImage(Bitmap image, PrinterConstants.PAlign align, int offset, boolean option) {
        if (image == null || align == null) {
            throw new IllegalArgumentException("nothing to print");
        }
        printed.add(image);
    }

    /** The images printed so far, oldest first. */
    public synchronized List<Bitmap> getPrintedImages() {
        return new ArrayList<>(printed);
    }
}
