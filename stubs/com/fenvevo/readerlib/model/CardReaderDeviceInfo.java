package com.fenvevo.readerlib.model;

/**
 * What a reader told about itself once it was ready.
 */
public class CardReaderDeviceInfo {
}
