/*
 * Maps the library's PrintFormat constants to and from their protocol strings through two HashMaps
 * filled once in the static initializer. The four pairs appear in both maps and must be edited
 * together.
 */
package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

public final class PrintFormat {
    private PrintFormat() {}
    
    private static final Map<com.velneria.timapi.constants.PrintFormat, String> timApi2Protocol = new HashMap<>();
    private static final Map<String, com.velneria.timapi.constants.PrintFormat> protocol2TimApi;
    
    static {
        timApi2Protocol.put(com.velneria.timapi.constants.PrintFormat.NO_PRINT, "NoPrint");
        timApi2Protocol.put(com.velneria.timapi.constants.PrintFormat.NORMAL, "Normal");
        timApi2Protocol.put(com.velneria.timapi.constants.PrintFormat.ON_DEVICE, "OnDevice");
        timApi2Protocol.put(com.velneria.timapi.constants.PrintFormat.FIELDS_ONLY, "FieldsOnly");
        
        protocol2TimApi = new HashMap<>();
        protocol2TimApi.put("NoPrint", com.velneria.timapi.constants.PrintFormat.NO_PRINT);
        protocol2TimApi.put("Normal", com.velneria.timapi.constants.PrintFormat.NORMAL);
        protocol2TimApi.put("OnDevice", com.velneria.timapi.constants.PrintFormat.ON_DEVICE);
        protocol2TimApi.put("FieldsOnly", com.velneria.timapi.constants.PrintFormat.FIELDS_ONLY);
    }

    public static String convert(com.velneria.timapi.constants.PrintFormat value) {
        // Returns null for a constant with no entry, or for null.
        return timApi2Protocol.get(value);
    }
    
    public static com.velneria.timapi.constants.PrintFormat convert(String value) {
        // The lookup is exact and case-sensitive: "OnDevice" gives ON_DEVICE, while "ondevice"
        // gives null.
        return protocol2TimApi.get(value);
    }

    public static com.velneria.timapi.constants.PrintFormat convertIfValid(String value) {
        // Tests membership first and returns null for any string without an entry, null included.
        if ( protocol2TimApi.containsKey(value) ) {
            return protocol2TimApi.get(value);
        }
        else {
            return null;
        }
    }

}
