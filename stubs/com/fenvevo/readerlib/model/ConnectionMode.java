// Stand-in for the merchant SDK's card-reader library: how a reader is connected.
package com.fenvevo.readerlib.model;

/**
 * How a PIN+ reader is connected: over Bluetooth Smart, over the audio cable, or not chosen yet.
 */
public enum ConnectionMode {
    BLUETOOTH_SMART, CABLE, NOT_SET
}
