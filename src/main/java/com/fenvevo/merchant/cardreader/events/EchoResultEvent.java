/*
 * Passes the reader's echo response unchanged to the ReaderResponseEvent base constructor and adds
 * no state of its own.
 */
package com.fenvevo.merchant.cardreader.events;

import com.fenvevo.readerlib.model.ReaderResponse;

/**
 * The reader's answer to an echo.
 */
public class EchoResultEvent extends ReaderResponseEvent {

    public EchoResultEvent(ReaderResponse response) {
        super(response);
    }
}
