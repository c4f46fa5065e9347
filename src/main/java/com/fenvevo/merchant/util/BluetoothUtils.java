/*
 * Checks the device model against hardcoded model lists and parses BLE advertisement bytes into
 * service UUIDs. The model checks read Build.MODEL on every call. parseUUIDs walks the
 * advertisement's length-type-data structures and collects 16-bit and 128-bit service UUIDs in the
 * order it finds them.
 */
package com.fenvevo.merchant.util;

import android.os.Build;

import com.fenvevo.android.logging.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BluetoothUtils {

    // Models on which discovery is run even though a device is already paired.

    private static String[] sBrokenPhones = {
            "GT-P5220",
            "GT-I9300",
            "LG-D280",
            "LG-D405",
            "LG-D800",
            "LG-D802",
            "LG-D390n",
            "LG-D855",
            "LG-D855",
            "LG-D620",
    };

    /**
     * isMiuraPairingBrokenForDevice matches these entries as a substring, unlike sBrokenPhones,
     * which is matched as a prefix.
     */
    private static String[] sBrokenPhonesMiuraPairing = {
            "LG-E460"
    };

    public static boolean isBTRescanRequiredForDevice() {
        final String myModel = Build.MODEL;

        // For known broken phones return true early
        for (final String brokenModel : sBrokenPhones) {
            // This is a prefix match, so an entry also matches longer model strings that start
            // with it.
            if (myModel.startsWith(brokenModel)) {
                String.format("%s detected, running discovery just in case", myModel);
                return true;
            }
        }

        return false;
    }

    public static boolean isMiuraPairingBrokenForDevice() {
        final String myModel = Build.MODEL;

        for (final String brokenModel : sBrokenPhonesMiuraPairing) {
            if (myModel.contains(brokenModel)) {
                String.format("yes, %s is broken with pairing miura devices", myModel);
                return true;
            }
        }

        return false;
    }

    public static List<UUID> parseUUIDs(final byte[] advertisedData) {
        List<UUID> uuids = new ArrayList<UUID>();

        int offset = 0;
        // Each structure is a length byte that counts the type byte plus the data, followed by the
        // type byte. A zero length, or one that runs past the array, ends parsing.
        while (offset < (advertisedData.length - 2)) {
            int len = advertisedData[offset++] & 0xFF;
            if (len == 0 || offset + len > advertisedData.length) {
                break;
            }

            int type = advertisedData[offset++];
            switch (type) {
                case 0x02:
                case 0x03:
                    while (len > 1 && offset + 1 < advertisedData.length) {
                        // Bytes are masked to unsigned values so the result is the expected
                        // 16-bit UUID.
                        int uuid16 = advertisedData[offset++] & 0xFF;
                        uuid16 += ((advertisedData[offset++] & 0xFF) << 8);
                        len -= 2;
                        // A 16-bit value is expanded into the Bluetooth base UUID: bytes 0x0D 0x18
                        // read little-endian give 0x180D, which becomes
                        // 0000180d-0000-1000-8000-00805f9b34fb.
                        uuids.add(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", uuid16)));
                    }
                    break;
                case 0x06:
                case 0x07:
                    // Loop through the advertised 128-bit UUID's.
                    while (len >= 16) {
                        try {
                            // Wrap the advertised bits and order them
                            ByteBuffer buffer = ByteBuffer.wrap(advertisedData, offset++, 16).order(ByteOrder.LITTLE_ENDIAN);
                            long mostSignificantBit = buffer.getLong();
                            long leastSignificantBit = buffer.getLong();
                            // The 16 bytes are read as two little-endian longs. The first eight
                            // bytes become the low half of the UUID and the next eight the high
                            // half.
                            uuids.add(new UUID(leastSignificantBit, mostSignificantBit));
                        } catch (IndexOutOfBoundsException e) {
                            Log.e(e.toString());
                        } finally {
                            // Move the offset to read the next UUID.
                            offset += 15;
                            // Together with the offset++ in wrap, this advances 16 bytes per UUID,
                            // even when the read failed.
                            len -= 16;
                        }
                    }
                    break;
                default:
                    // Other structure types are skipped by jumping over their len - 1 data bytes.
                    offset += (len - 1);
                    break;
            }
        }

        return uuids;
    }
}
