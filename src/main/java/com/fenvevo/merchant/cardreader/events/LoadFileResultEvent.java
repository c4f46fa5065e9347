package com.fenvevo.merchant.cardreader.events;

/**
 * The reader took a block of a file being loaded.
 */
public class LoadFileResultEvent {
}
