package com.fenvevo.merchant.cardreader.events;

/**
 * Something a reader did, as ReaderLibManager posts it on the bus.
 */
public abstract class CardReaderEvent {
}
