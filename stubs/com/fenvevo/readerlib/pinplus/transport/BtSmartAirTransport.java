// Stand-in for the merchant SDK's card-reader library: the PIN+ Air's Bluetooth line.
package com.fenvevo.readerlib.pinplus.transport;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The line to a PIN+ Air reader. The Air with a PIN pad and the Air Lite (no PIN pad) advertise
 * services of their own; both carry the line on the Air's.
 */
public class BtSmartAirTransport extends BtSmartTransport {

    public static final UUID AIR_SERVICE_UUID = UUID.fromString("6c1b2e60-3f0a-4c2e-9d52-5a7e1c0b8f01");
    public static final UUID AIR_LITE_SERVICE_UUID = UUID.fromString("6c1b2e60-3f0a-4c2e-9d52-5a7e1c0b8f02");
    public static final List<UUID> PINPLUS_AIR_SERVICE_UUIDS = Arrays.asList(AIR_SERVICE_UUID, AIR_LITE_SERVICE_UUID);

    public BtSmartAirTransport(String address) throws IOException {
        super(address, AIR_SERVICE_UUID);
    }
}
