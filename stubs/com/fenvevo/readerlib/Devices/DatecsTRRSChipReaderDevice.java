package com.fenvevo.readerlib.Devices;

/**
 * The Datecs chip-and-signature reader on the audio jack: reads a card, takes firmware updates.
 */
public abstract class DatecsTRRSChipReaderDevice extends CardReaderDevice {

    public abstract boolean readCard();

    public abstract void stopFirmwareUpdate();
}
