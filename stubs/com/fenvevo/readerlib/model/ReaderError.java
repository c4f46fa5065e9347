// Stand-in for the merchant SDK's card-reader library: a reader's error.
package com.fenvevo.readerlib.model;

/**
 * An error a reader reported (PinPlusReaderError for the PIN+ readers).
 */
public interface ReaderError {
}
