/*
 * Abstract base for events that wrap one reader response, which may be null; subclasses in this
 * package reach it through the protected field or the getter.
 */
package com.fenvevo.merchant.cardreader.events;

import com.fenvevo.readerlib.model.ReaderResponse;

abstract class ReaderResponseEvent {

    /**
     * Set once in the constructor and never replaced, so getReaderResponse returns the same object
     * every time.
     */
    protected final ReaderResponse mResponse;

    public ReaderResponseEvent(ReaderResponse response) {
        mResponse = response;

        if (mResponse == null) {
            new StringBuilder().append(getClass().getName()).append(" - No ReaderResponse Received");
        } else {
            new StringBuilder().append(getClass().getName()).append(" - ReaderResponse ").append(response.getBase64String());
        }
    }

    public ReaderResponse getReaderResponse() {

        new StringBuilder().append(getClass().getName()).append("returning ReaderResponse").append(mResponse);
        return mResponse;
    }

    @Override
    public String toString() {
        return "ReaderResponseEvent{" +
                "mResponse=" + mResponse +
                '}';
    }
}
