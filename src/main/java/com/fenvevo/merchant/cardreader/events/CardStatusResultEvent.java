/*
 * Passes the reader's card-status response unchanged to the ReaderResponseEvent base constructor.
 */
package com.fenvevo.merchant.cardreader.events;

import com.fenvevo.readerlib.model.ReaderResponse;

/**
 * Whether a card is in the reader.
 */
public class CardStatusResultEvent extends ReaderResponseEvent {

    public CardStatusResultEvent(ReaderResponse response) {
        super(response);
    }
}
