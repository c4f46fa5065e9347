package com.fenvevo.readerlib.model;

/**
 * An error a reader reported (PinPlusReaderError for the PIN+ readers).
 */
public interface ReaderError {
}
