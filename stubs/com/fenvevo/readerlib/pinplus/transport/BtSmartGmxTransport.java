// Stand-in for the merchant SDK's card-reader library: the PIN+ (GMX)'s Bluetooth line.
package com.fenvevo.readerlib.pinplus.transport;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The line to a PIN+ (GMX) reader over Bluetooth Smart. Its radio modules (Wuble, CSR, and the
 * Lite's) advertise services of their own; all carry the line on the Wuble's.
 */
public class BtSmartGmxTransport extends BtSmartTransport {

    public static final UUID GMX_WUBLE_SERVICE_UUID = UUID.fromString("6c1b2e60-3f0a-4c2e-9d52-5a7e1c0b8f10");
    public static final UUID GMX_CSR_SERVICE_UUID = UUID.fromString("6c1b2e60-3f0a-4c2e-9d52-5a7e1c0b8f11");
    public static final UUID GMX_LITE_SERVICE_UUID = UUID.fromString("6c1b2e60-3f0a-4c2e-9d52-5a7e1c0b8f12");
    public static final List<UUID> PINPLUS_GMX_SERVICE_UUIDS = Arrays.asList(GMX_WUBLE_SERVICE_UUID, GMX_CSR_SERVICE_UUID, GMX_LITE_SERVICE_UUID);

    public BtSmartGmxTransport(String address) throws IOException {
        super(address, GMX_WUBLE_SERVICE_UUID);
    }
}
