/*
 * Bus event with one flag: true when the audio reader was plugged in, false when it was taken out.
 */
package com.fenvevo.merchant.cardreader.events;

/**
 * An audio reader was plugged into the jack or taken out.
 */
public class CardReaderHotPluggedEvent {

    private final boolean mPlugged;

    public CardReaderHotPluggedEvent(boolean plugged) {
        mPlugged = plugged;
    }

    public boolean getPluggedIn() {
        return mPlugged;
    }
}
