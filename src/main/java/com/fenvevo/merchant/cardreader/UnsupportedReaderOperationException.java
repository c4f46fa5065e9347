/*
 * Builds a message naming the reader's class and the one class that supports the operation.
 */
package com.fenvevo.merchant.cardreader;

import com.fenvevo.readerlib.Devices.CardReaderDevice;

/**
 * An operation asked of a reader that can't do it.
 */
public class UnsupportedReaderOperationException extends Exception {

    public UnsupportedReaderOperationException(CardReaderDevice device, Class<?> supportedBy) {
        // A null device reads as "no reader", so the message can still be built.
        super((device == null ? "no reader" : device.getClass().getSimpleName())
                + " can't do this, only " + supportedBy.getSimpleName());
    }
}
