/*
 * The constructor decides which of two outcomes the event holds: an integer result code with no
 * response, or a reader response with no code.
 */
package com.fenvevo.merchant.cardreader.events;

import com.fenvevo.readerlib.model.ReaderResponse;

/**
 * The reader's answer to waiting for a card: a result code from a Datecs reader, a response from a
 * PIN+ reader.
 */
public class WaitForCardResultEvent extends ReaderResponseEvent {

    private final Integer mProcessingResult;

    public WaitForCardResultEvent(Integer processingResult) {
        // No reader response exists on this path, so the base gets null.
        super(null);
        mProcessingResult = processingResult;
    }

    public WaitForCardResultEvent(ReaderResponse response) {
        super(response);
        mProcessingResult = null;
    }
}
