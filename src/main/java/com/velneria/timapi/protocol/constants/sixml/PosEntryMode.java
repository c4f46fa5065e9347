/*
 * Converts the library's PosEntryMode constants to and from the protocol's numeric entry-mode
 * codes. Unlike the flag converters, each constant owns one whole code rather than a bit, so both
 * directions are plain map lookups. The two HashMaps are filled once in the static initializer
 * with the same nineteen pairs in opposite directions and must be kept in step. The codes are
 * sparse (0 to 5, 20 to 24, 90 to 95, 97 and 98), so any other number has no constant.
 */
package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

public final class PosEntryMode {
    private PosEntryMode() {}
    
    /**
     * Enum-to-code direction, read only by convert(PosEntryMode), which unboxes the result.
     */
    private static final Map<com.velneria.timapi.constants.PosEntryMode, Integer> timApi2Protocol = new HashMap<>();
    /**
     * Code-to-enum direction, shared by convert(int) and convertIfValid. It is assigned only in
     * the static block.
     */
    private static final Map<Integer, com.velneria.timapi.constants.PosEntryMode> protocol2TimApi;
    
    static {
        // UNSPECIFIED takes code 0, so a zero code decodes to a constant rather than to null.
        timApi2Protocol.put(com.velneria.timapi.constants.PosEntryMode.UNSPECIFIED, 0);
        timApi2Protocol.put(com.velneria.timapi.constants.PosEntryMode.MANUAL, 1);
        timApi2Protocol.put(com.velneria.timapi.constants.PosEntryMode.MAG_STRIPE_INCOMPLETE, 2);
        timApi2Protocol.put(com.velneria.timapi.constants.PosEntryMode.BAR_CODE, 3);
        timApi2Protocol.put(com.velneria.timapi.constants.PosEntryMode.OCR, 4);
        timApi2Protocol.put(com.velneria.timapi.constants.PosEntryMode.ICC, 5);
        timApi2Protocol.put(com.velneria.timapi.constants.PosEntryMode.REFERENCE_BASED, 20);
        timApi2Protocol.put(com.velneria.timapi.constants.PosEntryMode.BLUETOOTH_LOW_ENERGY, 21);
        timApi2Protocol.put(com.velneria.timapi.constants.PosEntryMode.QRC_ON_TERMINAL, 22);
        timApi2Protocol.put(com.velneria.timapi.constants.PosEntryMode.QRC_ON_MOBILE, 23);
        timApi2Protocol.put(com.velneria.timapi.constants.PosEntryMode.TOKEN_BASED_ECOMMERCE, 24);
        timApi2Protocol.put(com.velneria.timapi.constants.PosEntryMode.MAG_STRIPE, 90);
        timApi2Protocol.put(com.velneria.timapi.constants.PosEntryMode.MAG_STRIPE_FALLBACK, 91);
        timApi2Protocol.put(com.velneria.timapi.constants.PosEntryMode.MAG_STRIPE_FALLBACK_AGAIN, 92);
        timApi2Protocol.put(com.velneria.timapi.constants.PosEntryMode.MAG_STRIPE_FALLBACK_ICC_FAIL, 93);
        timApi2Protocol.put(com.velneria.timapi.constants.PosEntryMode.EMERGENCY_DATA_ENTRY, 94);
        timApi2Protocol.put(com.velneria.timapi.constants.PosEntryMode.ECOMMERCE, 95);
        // Code 96 is skipped, so the last two codes are 97 and 98.
        timApi2Protocol.put(com.velneria.timapi.constants.PosEntryMode.CTLESS_ICC, 97);
        timApi2Protocol.put(com.velneria.timapi.constants.PosEntryMode.CTLESS_MAG_STRIGE, 98);
        
        protocol2TimApi = new HashMap<>();
        protocol2TimApi.put(0, com.velneria.timapi.constants.PosEntryMode.UNSPECIFIED);
        protocol2TimApi.put(1, com.velneria.timapi.constants.PosEntryMode.MANUAL);
        protocol2TimApi.put(2, com.velneria.timapi.constants.PosEntryMode.MAG_STRIPE_INCOMPLETE);
        protocol2TimApi.put(3, com.velneria.timapi.constants.PosEntryMode.BAR_CODE);
        protocol2TimApi.put(4, com.velneria.timapi.constants.PosEntryMode.OCR);
        protocol2TimApi.put(5, com.velneria.timapi.constants.PosEntryMode.ICC);
        protocol2TimApi.put(20, com.velneria.timapi.constants.PosEntryMode.REFERENCE_BASED);
        protocol2TimApi.put(21, com.velneria.timapi.constants.PosEntryMode.BLUETOOTH_LOW_ENERGY);
        protocol2TimApi.put(22, com.velneria.timapi.constants.PosEntryMode.QRC_ON_TERMINAL);
        protocol2TimApi.put(23, com.velneria.timapi.constants.PosEntryMode.QRC_ON_MOBILE);
        protocol2TimApi.put(24, com.velneria.timapi.constants.PosEntryMode.TOKEN_BASED_ECOMMERCE);
        protocol2TimApi.put(90, com.velneria.timapi.constants.PosEntryMode.MAG_STRIPE);
        protocol2TimApi.put(91, com.velneria.timapi.constants.PosEntryMode.MAG_STRIPE_FALLBACK);
        protocol2TimApi.put(92, com.velneria.timapi.constants.PosEntryMode.MAG_STRIPE_FALLBACK_AGAIN);
        protocol2TimApi.put(93, com.velneria.timapi.constants.PosEntryMode.MAG_STRIPE_FALLBACK_ICC_FAIL);
        protocol2TimApi.put(94, com.velneria.timapi.constants.PosEntryMode.EMERGENCY_DATA_ENTRY);
        protocol2TimApi.put(95, com.velneria.timapi.constants.PosEntryMode.ECOMMERCE);
        protocol2TimApi.put(97, com.velneria.timapi.constants.PosEntryMode.CTLESS_ICC);
        protocol2TimApi.put(98, com.velneria.timapi.constants.PosEntryMode.CTLESS_MAG_STRIGE);
    }

    public static int convert(com.velneria.timapi.constants.PosEntryMode value) {
        // Unboxes the looked-up Integer. A constant without an entry, or null, therefore throws
        // NullPointerException instead of returning a code; MAG_STRIPE_FALLBACK yields 91.
        return timApi2Protocol.get(value).intValue();
    }
    
    public static com.velneria.timapi.constants.PosEntryMode convert(int value) {
        // Boxes the code before the lookup. An unmapped code such as 10 or 96 returns null, while
        // 97 returns CTLESS_ICC.
        return protocol2TimApi.get(Integer.valueOf(value));
    }
    
    public static com.velneria.timapi.constants.PosEntryMode convertIfValid(Integer value) {
        // Takes a boxed Integer, so null is accepted. containsKey(null) is false for these maps,
        // so null returns null, exactly as any unmapped code does.
        if ( protocol2TimApi.containsKey(value) ) {
            return protocol2TimApi.get(value);
        }
        else {
            return null;
        }
    }

}
