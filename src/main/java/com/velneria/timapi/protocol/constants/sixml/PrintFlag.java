/*
 * Translates between sets of the library's PrintFlag constants and the protocol's integer bitmask,
 * with each of the four flags owning one bit from 1 to 8. Two mirror HashMaps filled in the static
 * initializer drive both directions. Encoding ORs bits together, and decoding tests each known
 * bit, so the two maps must list the same pairs.
 */
package com.velneria.timapi.protocol.constants.sixml;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public final class PrintFlag {
    private PrintFlag() {}
    
    private static final Map<com.velneria.timapi.constants.PrintFlag, Integer> timApi2Protocol = new HashMap<>();
    private static final Map<Integer, com.velneria.timapi.constants.PrintFlag> protocol2TimApi;
    
    static {
        timApi2Protocol.put(com.velneria.timapi.constants.PrintFlag.SUPPRESS_HEADER, 1);
        timApi2Protocol.put(com.velneria.timapi.constants.PrintFlag.SUPPRESS_SIGNATURE, 2);
        timApi2Protocol.put(com.velneria.timapi.constants.PrintFlag.SUPPRESS_ECR_INFO, 4);
        timApi2Protocol.put(com.velneria.timapi.constants.PrintFlag.SUPPRESS_EFT_INFO, 8);
        
        protocol2TimApi = new HashMap<>();
        protocol2TimApi.put(1, com.velneria.timapi.constants.PrintFlag.SUPPRESS_HEADER);
        protocol2TimApi.put(2, com.velneria.timapi.constants.PrintFlag.SUPPRESS_SIGNATURE);
        protocol2TimApi.put(4, com.velneria.timapi.constants.PrintFlag.SUPPRESS_ECR_INFO);
        protocol2TimApi.put(8, com.velneria.timapi.constants.PrintFlag.SUPPRESS_EFT_INFO);
    }

    public static int convert(EnumSet<com.velneria.timapi.constants.PrintFlag> valueSet) {
        // Starts at 0, which is the result for an empty set.
        int bitmask = 0;
        Integer bitvalue;
        // ORs in each member's bit: {SUPPRESS_HEADER, SUPPRESS_EFT_INFO} gives 1 | 8 = 9. A member
        // without a map entry throws NullPointerException on unboxing.
        for ( com.velneria.timapi.constants.PrintFlag value : valueSet ) {
            bitvalue = timApi2Protocol.get(value);
            bitmask |= bitvalue.intValue();
        }
        return bitmask;
    }
    
    public static EnumSet<com.velneria.timapi.constants.PrintFlag> convert(int bitmask) {
        // Bits above 8 have no entry and are ignored, so 31 decodes to all four flags and 16 to an
        // empty set. The EnumSet orders the result by declaration, not by the HashMap's iteration.
        EnumSet<com.velneria.timapi.constants.PrintFlag> valueSet = EnumSet.noneOf(com.velneria.timapi.constants.PrintFlag.class);
        for ( Map.Entry<Integer, com.velneria.timapi.constants.PrintFlag> entry : protocol2TimApi.entrySet()) {
            if (( entry.getKey().intValue() & bitmask ) != 0) {
                valueSet.add(entry.getValue());
            }
        }
        return valueSet;
    }
}
