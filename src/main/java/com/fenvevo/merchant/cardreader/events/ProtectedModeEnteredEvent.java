/*
 * Passes the reader's protected-mode response unchanged to the ReaderResponseEvent base
 * constructor.
 */
package com.fenvevo.merchant.cardreader.events;

import com.fenvevo.readerlib.model.ReaderResponse;

/**
 * The reader entered its protected mode.
 */
public class ProtectedModeEnteredEvent extends ReaderResponseEvent {

    public ProtectedModeEnteredEvent(ReaderResponse response) {
        super(response);
    }
}
