/*
 * Matches a Bluetooth Smart service UUID against the two service UUIDs that the reader library's
 * transport defines, one predicate per radio module.
 */
package com.fenvevo.reader.core;

import com.fenvevo.readerlib.pinplus.transport.BtSmartGmxTransport;

import java.util.UUID;

/**
 * Which kind of PIN+ reader a Bluetooth Smart service belongs to: each radio module of the reader
 * advertises a service of its own (the reader library's BtSmartGmxTransport).
 */
public final class CardReaderHelper {

    private CardReaderHelper() {
    }

    /** The PIN+ with the Wuble radio module. */
    public static boolean isPinPlusWuble(UUID serviceUUID) {
        // equals is called on the constant, so a null UUID gives false rather than throwing.
        return BtSmartGmxTransport.GMX_WUBLE_SERVICE_UUID.equals(serviceUUID);
    }

    /** The PIN+ with the CSR radio module. */
    public static boolean isPinPlusCSR(UUID serviceUUID) {
        return BtSmartGmxTransport.GMX_CSR_SERVICE_UUID.equals(serviceUUID);
    }
}
