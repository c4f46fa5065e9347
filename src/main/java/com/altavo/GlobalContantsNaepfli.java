package com.altavo;

/** State of the receipt printer (PrinterInstance, Constants.mPrinterNaepfli). */
public class GlobalContantsNaepfli {
    /** True while the printer is connected. */
    static boolean ISCONNECTED = false;
}
