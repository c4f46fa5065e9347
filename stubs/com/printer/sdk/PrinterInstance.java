/*
 * Stand-in for com.printer.sdk.PrinterInstance of the receipt-printer vendor SDK (not served by
 * any registry): a Bluetooth receipt printer, a device that is not rebuilt here. It has the
 * members the app calls; it connects to the paired device it is given and keeps the images it is
 * given to print, so that a run can read what was printed.
 */
package com.printer.sdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class PrinterInstance {

    private final BluetoothDevice device;
    private boolean connected;
    private final List<Bitmap> printed = new ArrayList<>();

    public PrinterInstance(Context context, BluetoothDevice device) {
        this.device = device;
    }

    /** Opens the link to the printer: true when the paired device is there. */
    public boolean openConnection() {
        connected = device != null && device.getBondState() == BluetoothDevice.BOND_BONDED;
        return connected;
    }

    /**
     * Prints an image with the given alignment. Breadcrumb passes 0 and false for the last two
     * arguments, whose use it does not show; they change nothing here.
     */
    public void printImage(Bitmap image, PrinterConstants.PAlign align, int offset, boolean option) {
        if (image == null || align == null) {
            throw new IllegalArgumentException("nothing to print");
        }
        if (!connected) {
            throw new IllegalStateException("printer not connected");
        }
        synchronized (printed) {
            printed.add(image.copy(Bitmap.Config.ARGB_8888, false));
        }
    }

    /** The images printed so far, in order. */
    public List<Bitmap> printed() {
        synchronized (printed) {
            return new ArrayList<>(printed);
        }
    }
}
