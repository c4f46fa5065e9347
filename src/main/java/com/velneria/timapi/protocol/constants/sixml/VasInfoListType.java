package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

/**
 * This class contains maps for converting constants of the timapi and the sixml.
 * 
 */
public final class VasInfoListType {

    /**
     * Private so the class is only used through its static conversion methods.
     */
    private VasInfoListType() {
        
    }
    
    /**
     * Protocol strings here contain a hyphen, for example WOL_MATCH to "WOL-Match", unlike the
     * other constant classes in this package.
     */
    private static final Map<com.velneria.timapi.constants.VasInfoListType, String> timApi2Protocol = 
                                                    new HashMap<com.velneria.timapi.constants.VasInfoListType, String>();

    /**
     * Derived from timApi2Protocol in the static block; only filled there.
     */
    private static final Map<String, com.velneria.timapi.constants.VasInfoListType> protocol2TimApi = 
                                                    new HashMap<String, com.velneria.timapi.constants.VasInfoListType>();
    static {
        timApi2Protocol.put(com.velneria.timapi.constants.VasInfoListType.WOL_MATCH, "WOL-Match");
        timApi2Protocol.put(com.velneria.timapi.constants.VasInfoListType.WOL_PROGRAM, "WOL-Program");

        // from timApi2Protocol create protocol2TIMAPI
        for (Map.Entry<com.velneria.timapi.constants.VasInfoListType, String> entry :
                timApi2Protocol.entrySet()) {
            // Needs unique strings; a duplicate would drop one enum value from the reverse
            // direction.
            protocol2TimApi.put(entry.getValue(), entry.getKey());
        }
    }

    /**
     * Null for a null or unmapped list type.
     */
    public static String convert(com.velneria.timapi.constants.VasInfoListType status) {
        return timApi2Protocol.get(status);
    }

    /**
     * Checks whether the given string is a valid {@link com.velneria.timapi.constants.VasInfoListType} 
     * constant and returns the correct enum value. If it contains a string that is null or an
     * unknown value, null is returned.
     * 
     * @param status the VAS info list type string
     * @return if the given argument is a valid constant, the matching enum value. Otherwise null.
     */
    public static com.velneria.timapi.constants.VasInfoListType convertIfValid(String status) {
        // Gives the same result as the plain get in convert(String), because no stored value is
        // null.
        if (!protocol2TimApi.containsKey(status)) {
            return null;
        }
        return protocol2TimApi.get(status);
    }
    
    /**
     * Exact match only; "WOL_Match" or "wol-match" returns null.
     */
    public static com.velneria.timapi.constants.VasInfoListType convert(String status) {
        return protocol2TimApi.get(status);
    }
}
