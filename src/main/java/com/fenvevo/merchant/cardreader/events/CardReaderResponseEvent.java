/*
 * Bus event carrying the list of responses a reader returned; the list is stored as given, so the
 * sender and the subscribers share one list object.
 */
package com.fenvevo.merchant.cardreader.events;

import com.fenvevo.readerlib.model.ReaderResponse;

import java.util.List;

/**
 * The reader's answers to the commands it was given.
 */
public class CardReaderResponseEvent {

    private final List<ReaderResponse> mResponses;

    public CardReaderResponseEvent(List<ReaderResponse> responses) {
        mResponses = responses;
    }

    public List<ReaderResponse> getReaderResponses() {
        return mResponses;
    }
}
