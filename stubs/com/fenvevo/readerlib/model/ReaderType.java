// Stand-in for the merchant SDK's card-reader library: the reader types.
package com.fenvevo.readerlib.model;

/**
 * The card readers the library drives: the PIN+ Air, the PIN+ (GMX) and the chip-and-signature
 * audio reader.
 */
public enum ReaderType {
    PINPLUS_AIR, PINPLUS_GMX, CHIPSIG
}
