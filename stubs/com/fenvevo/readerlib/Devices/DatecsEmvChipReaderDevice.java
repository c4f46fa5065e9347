// Stand-in for the merchant SDK's card-reader library: a Datecs EMV chip reader.
package com.fenvevo.readerlib.Devices;

import java.util.List;

/**
 * A Datecs EMV chip reader: takes the back end's EMV messages and waits for a card.
 */
public abstract class DatecsEmvChipReaderDevice extends CardReaderDevice {

    public abstract boolean enterProtectedMode();

    public abstract boolean processMessage(List<String> messages);

    public abstract void waitForCard();
}
