/*
 * Stand-in for the Datecs card-reader SDK's firmware classes (vendor code that no registry serves;
 * the merchant SDK names them by their obfuscated names, their real names are not known): only
 * the firmware file's information that DatecsFirmwareUpdateController reads, the version the file
 * holds (c) and the firmware itself (f), as DatecsTRRSChipReaderDevice reads them from a file.
 */
package com.b.a;

public class a_2 {

    public static class e_2 {

        public final String c;
        public final byte[] f;

        public e_2(String version, byte[] firmware) {
            c = version;
            f = firmware;
        }
    }
}
