/*
 * Maps the library's PaymentProtocol constants to and from their short protocol strings. Two
 * HashMaps are built once in the static initializer with the same four pairs in mirror form, so a
 * new pair must be added to both.
 */
package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

public final class PaymentProtocol {
    private PaymentProtocol() {}
    
    private static final Map<com.velneria.timapi.constants.PaymentProtocol, String> timApi2Protocol = new HashMap<>();
    private static final Map<String, com.velneria.timapi.constants.PaymentProtocol> protocol2TimApi;
    
    static {
        timApi2Protocol.put(com.velneria.timapi.constants.PaymentProtocol.EP2, "ep2");
        timApi2Protocol.put(com.velneria.timapi.constants.PaymentProtocol.EV, "ev");
        timApi2Protocol.put(com.velneria.timapi.constants.PaymentProtocol.VM, "vm");
        timApi2Protocol.put(com.velneria.timapi.constants.PaymentProtocol.V3CXML, "3CXml");
        
        protocol2TimApi = new HashMap<>();
        protocol2TimApi.put("ep2", com.velneria.timapi.constants.PaymentProtocol.EP2);
        protocol2TimApi.put("ev", com.velneria.timapi.constants.PaymentProtocol.EV);
        protocol2TimApi.put("vm", com.velneria.timapi.constants.PaymentProtocol.VM);
        protocol2TimApi.put("3CXml", com.velneria.timapi.constants.PaymentProtocol.V3CXML);
    }

    public static String convert(com.velneria.timapi.constants.PaymentProtocol value) {
        // Returns null for a constant without an entry and for null, since a HashMap lookup
        // accepts a null key.
        return timApi2Protocol.get(value);
    }
    
    public static com.velneria.timapi.constants.PaymentProtocol convert(String value) {
        // Matching is exact and case-sensitive: "3CXml" resolves to V3CXML, while "3cxml" gives
        // null.
        return protocol2TimApi.get(value);
    }

    public static com.velneria.timapi.constants.PaymentProtocol convertIfValid(String value) {
        // Checks membership first, so any string without an entry, null included, takes the else
        // branch and yields null.
        if ( protocol2TimApi.containsKey(value) ) {
            return protocol2TimApi.get(value);
        }
        else {
            return null;
        }
    }

}
