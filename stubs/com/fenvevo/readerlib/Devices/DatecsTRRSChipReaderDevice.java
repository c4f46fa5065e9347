// Stand-in for the merchant SDK's card-reader library: the Datecs reader on the audio jack.
package com.fenvevo.readerlib.Devices;

import com.b.a.a_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The Datecs chip-and-signature reader on the audio jack: reads a card, takes firmware updates.
 */
public abstract class DatecsTRRSChipReaderDevice extends CardReaderDevice {

    public abstract boolean readCard();

    public abstract void stopFirmwareUpdate();

    /** Starts loading the firmware; its progress comes as onUpdateFirmwareInfo. */
    public abstract boolean updateFirmware(a_2.e_2 firmwareInformation);

    /** A firmware file: its version (4 bytes, major.minor.patch.build), then the firmware. */
    public a_2.e_2 getFirmwareFileInformation(InputStream file) throws IOException {
        ByteArrayOutputStream firmware = new ByteArrayOutputStream();
        byte[] version = new byte[4];
        if (file.read(version) != 4) {
            throw new IOException("Not a firmware file");
        }
        byte[] buffer = new byte[4096];
        for (int n = file.read(buffer); n >= 0; n = file.read(buffer)) {
            firmware.write(buffer, 0, n);
        }
        return new a_2.e_2((version[0] & 0xFF) + "." + (version[1] & 0xFF) + "." + (version[2] & 0xFF) + "." + (version[3] & 0xFF),
                firmware.toByteArray());
    }
}
