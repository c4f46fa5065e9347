/*
 * Bus event carrying the reader device that became ready, so subscribers can reach that device
 * through getDevice.
 */
package com.fenvevo.merchant.cardreader.events;

import com.fenvevo.readerlib.Devices.CardReaderDevice;

/**
 * A reader is attached and ready.
 */
public class CardReaderReadyEvent {

    private final CardReaderDevice mDevice;

    public CardReaderReadyEvent(CardReaderDevice device) {
        mDevice = device;
    }

    public CardReaderDevice getDevice() {
        return mDevice;
    }
}
