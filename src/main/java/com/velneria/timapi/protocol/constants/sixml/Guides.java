/*
 * Translates between the library's guide enum and the protocol's integer bit mask, with one bit
 * per guide. Two static tables filled once in the static initializer hold the 12 pairs in each
 * direction. The set-to-int convert ORs together the bits of the set's members, and the int-to-set
 * convert tests every known bit against the mask.
 */
package com.velneria.timapi.protocol.constants.sixml;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public final class Guides {
    private Guides() {
    }

    /**
     * Maps each guide to its bit value. The values are distinct powers of two from 1 to 2048, so
     * each guide owns one bit.
     */
    private static final Map<com.velneria.timapi.constants.Guides, Integer> timApi2Protocol = new HashMap<com.velneria.timapi.constants.Guides, Integer>();
    /**
     * Reverse of timApi2Protocol, assigned in the static block. Both tables must list the same
     * pairs for a round trip to give back the original set.
     */
    private static final Map<Integer, com.velneria.timapi.constants.Guides> protocol2TimApi;

    static {
        timApi2Protocol.put(com.velneria.timapi.constants.Guides.RETAIL, 1);
        timApi2Protocol.put(com.velneria.timapi.constants.Guides.UNATTENDED, 2);
        timApi2Protocol.put(com.velneria.timapi.constants.Guides.ADVANCED_RETAIL, 4);
        timApi2Protocol.put(com.velneria.timapi.constants.Guides.BANKING, 8);
        timApi2Protocol.put(com.velneria.timapi.constants.Guides.PETROL, 16);
        timApi2Protocol.put(com.velneria.timapi.constants.Guides.DIALOG, 32);
        timApi2Protocol.put(com.velneria.timapi.constants.Guides.REMOTE, 64);
        timApi2Protocol.put(com.velneria.timapi.constants.Guides.GASTRO, 128);
        timApi2Protocol.put(com.velneria.timapi.constants.Guides.HOSPITALITY, 256);
        timApi2Protocol.put(com.velneria.timapi.constants.Guides.VALUE_ADDED_SERVICES, 512);
        timApi2Protocol.put(com.velneria.timapi.constants.Guides.AUSTRIAN_USE_CASES, 1024);
        timApi2Protocol.put(com.velneria.timapi.constants.Guides.CERTIFICATION, 2048);

        protocol2TimApi = new HashMap<Integer, com.velneria.timapi.constants.Guides>();
        protocol2TimApi.put(1, com.velneria.timapi.constants.Guides.RETAIL);
        protocol2TimApi.put(2, com.velneria.timapi.constants.Guides.UNATTENDED);
        protocol2TimApi.put(4, com.velneria.timapi.constants.Guides.ADVANCED_RETAIL);
        protocol2TimApi.put(8, com.velneria.timapi.constants.Guides.BANKING);
        protocol2TimApi.put(16, com.velneria.timapi.constants.Guides.PETROL);
        protocol2TimApi.put(32, com.velneria.timapi.constants.Guides.DIALOG);
        protocol2TimApi.put(64, com.velneria.timapi.constants.Guides.REMOTE);
        protocol2TimApi.put(128, com.velneria.timapi.constants.Guides.GASTRO);
        protocol2TimApi.put(256, com.velneria.timapi.constants.Guides.HOSPITALITY);
        protocol2TimApi.put(512, com.velneria.timapi.constants.Guides.VALUE_ADDED_SERVICES);
        protocol2TimApi.put(1024, com.velneria.timapi.constants.Guides.AUSTRIAN_USE_CASES);
        protocol2TimApi.put(2048, com.velneria.timapi.constants.Guides.CERTIFICATION);
    }

    /**
     * ORs each member's bit, so an empty set gives 0. For example, {RETAIL, DIALOG} gives 1 | 32 =
     * 33. A member with no entry makes get return null, and unboxing that null throws
     * NullPointerException.
     */
    public static int convert(EnumSet<com.velneria.timapi.constants.Guides> guides) {
        int temp = 0;

        for (com.velneria.timapi.constants.Guides guide : guides)
            temp |= timApi2Protocol.get(guide);

        return temp;
    }

    /**
     * Adds each guide whose bit is set in the mask and ignores bits 4096 and above, so 0 or a mask
     * with only unknown bits gives an empty set. For example, 33 gives RETAIL and DIALOG.
     */
    public static EnumSet<com.velneria.timapi.constants.Guides> convert(int guides) {
        EnumSet<com.velneria.timapi.constants.Guides> temp = EnumSet.noneOf(com.velneria.timapi.constants.Guides.class);

        for (Map.Entry<Integer, com.velneria.timapi.constants.Guides> entry : protocol2TimApi.entrySet()) {
            if ((entry.getKey() & guides) != 0)
                temp.add(entry.getValue());
        }

        return temp;
    }
}
