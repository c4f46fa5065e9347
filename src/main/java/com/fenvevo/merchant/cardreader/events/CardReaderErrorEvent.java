/*
 * Carries a card reader failure as an event: the reader error, whether the reader was still
 * connected, and an optional list of reader responses, all fixed at construction and read back
 * through getters.
 */
package com.fenvevo.merchant.cardreader.events;

import androidx.annotation.Nullable;

import com.fenvevo.readerlib.model.ReaderError;
import com.fenvevo.readerlib.model.ReaderResponse;

import java.util.List;

public class CardReaderErrorEvent extends CardReaderEvent {

    protected final ReaderError mReaderError;
    protected final boolean mConnected;
    /**
     * May be null when the constructor receives no data; the list reference is stored as passed.
     */
    private final List<ReaderResponse> mReaderResponses;

    public CardReaderErrorEvent(ReaderError error, boolean connected, @Nullable List<ReaderResponse> data) {
        mConnected = connected;
        mReaderError = error;

        if (data != null) {
            new StringBuilder().append("CardReaderErrorEvent: data.size(): ").append(data.size());
        }

        mReaderResponses = data;
    }

    public boolean getConnected() {
        return mConnected;
    }

    public ReaderError getReaderError() {
        return mReaderError;
    }

    public List<ReaderResponse> getReaderResponses() {
        return mReaderResponses;
    }

    /**
     * Leaves out the reader responses, so the text shows only the connection flag and the error.
     */
    @Override
    public String toString() {
        return "CardReaderErrorEvent{" +
                "mConnected=" + mConnected +
                ", mReaderError=" + mReaderError +
                '}';
    }
}
