package com.fenvevo.merchant.cardreader.events;

/**
 * No reader was found.
 */
public class CardReaderNotFoundEvent {
}
