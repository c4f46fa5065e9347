/*
 * Stand-in for com.printer.sdk.PrinterConstants of the receipt-printer vendor SDK (not served by
 * any registry), with what Breadcrumb uses: the alignment of a printed image.
 */
package com.printer.sdk;

public final class PrinterConstants {
    private PrinterConstants() {
    }

    public enum PAlign {
        START
    }
}
