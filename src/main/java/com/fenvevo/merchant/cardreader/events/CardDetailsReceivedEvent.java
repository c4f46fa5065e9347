/*
 * Bus event holding the card info from the reader, stored exactly as passed to the constructor.
 */
package com.fenvevo.merchant.cardreader.events;

import com.fenvevo.readerlib.Devices.CardReaderDevice;

/**
 * The reader read a card.
 */
public class CardDetailsReceivedEvent {

    private final CardReaderDevice.CardInfo mCardInfo;

    public CardDetailsReceivedEvent(CardReaderDevice.CardInfo cardInfo) {
        mCardInfo = cardInfo;
    }
}
