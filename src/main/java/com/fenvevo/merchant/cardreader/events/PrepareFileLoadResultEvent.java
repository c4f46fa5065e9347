package com.fenvevo.merchant.cardreader.events;

/**
 * The reader is ready for a file to be loaded.
 */
public class PrepareFileLoadResultEvent {
}
