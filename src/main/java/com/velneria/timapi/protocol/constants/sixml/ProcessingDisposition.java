/*
 * Maps the library's ProcessingDisposition constants to and from the protocol strings "OnECR" and
 * "OnEFT". It uses two mirror HashMaps filled once in the static initializer.
 */
package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

public final class ProcessingDisposition {
    private ProcessingDisposition() {}
    
    private static final Map<com.velneria.timapi.constants.ProcessingDisposition, String> timApi2Protocol = new HashMap<>();
    private static final Map<String, com.velneria.timapi.constants.ProcessingDisposition> protocol2TimApi;
    
    static {
        timApi2Protocol.put(com.velneria.timapi.constants.ProcessingDisposition.ON_ECR, "OnECR");
        timApi2Protocol.put(com.velneria.timapi.constants.ProcessingDisposition.ON_EFT, "OnEFT");
        
        protocol2TimApi = new HashMap<>();
        protocol2TimApi.put("OnECR", com.velneria.timapi.constants.ProcessingDisposition.ON_ECR);
        protocol2TimApi.put("OnEFT", com.velneria.timapi.constants.ProcessingDisposition.ON_EFT);
    }

    public static String convert(com.velneria.timapi.constants.ProcessingDisposition value) {
        // Yields null for null or for a constant with no entry in the map.
        return timApi2Protocol.get(value);
    }
    
    public static com.velneria.timapi.constants.ProcessingDisposition convert(String value) {
        // The lookup is case-sensitive, so any string other than the two known ones returns null.
        return protocol2TimApi.get(value);
    }

    public static com.velneria.timapi.constants.ProcessingDisposition convertIfValid(String value) {
        // Gives the same result as convert(String) for the two known strings. Unknown or null
        // input reaches the else branch and returns null.
        if ( protocol2TimApi.containsKey(value) ) {
            return protocol2TimApi.get(value);
        }
        else {
            return null;
        }
    }

}
