package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

/**
 * This class contains maps for converting constants of the timapi and the sixml.
 * 
 */
public final class UpdateStatus {

    /**
     * Private so the class is only used through its static conversion methods.
     */
    private UpdateStatus() {
        
    }
    
    /**
     * Only three update states are mapped; any other enum value converts to null.
     */
    private static final Map<com.velneria.timapi.constants.UpdateStatus, String> timApi2Protocol = 
                                                    new HashMap<com.velneria.timapi.constants.UpdateStatus, String>();

    /**
     * Derived from timApi2Protocol in the static block so the two maps stay exact inverses.
     */
    private static final Map<String, com.velneria.timapi.constants.UpdateStatus> protocol2TimApi = 
                                                    new HashMap<String, com.velneria.timapi.constants.UpdateStatus>();
    static {
        timApi2Protocol.put(com.velneria.timapi.constants.UpdateStatus.UP_TO_DATE, "UpToDate");
        timApi2Protocol.put(com.velneria.timapi.constants.UpdateStatus.RUNNING_NO_REBOOT, "RunningNoReboot");
        timApi2Protocol.put(com.velneria.timapi.constants.UpdateStatus.RUNNING_REBOOT, "RunningReboot");

        // from timApi2Protocol create protocol2TIMAPI
        for (Map.Entry<com.velneria.timapi.constants.UpdateStatus, String> entry :
                timApi2Protocol.entrySet()) {
            // Works only while every sixml string is unique; otherwise one enum value would be
            // lost from the reverse map.
            protocol2TimApi.put(entry.getValue(), entry.getKey());
        }
    }

    /**
     * Returns null for null or an unmapped status.
     */
    public static String convert(com.velneria.timapi.constants.UpdateStatus status) {
        return timApi2Protocol.get(status);
    }

    /**
     * Checks whether the given string is a valid {@link com.velneria.timapi.constants.UpdateStatus} 
     * constant and returns the correct enum value. If it contains a string that is null or an
     * unknown value, null is returned.
     * 
     * @param status the update status string
     * @return if the given argument is a valid constant, the matching enum value. Otherwise null.
     */
    public static com.velneria.timapi.constants.UpdateStatus convertIfValid(String status) {
        // Same result as convert(String): null for a null or unknown string, because no stored
        // value is null.
        if (!protocol2TimApi.containsKey(status)) {
            return null;
        }
        return protocol2TimApi.get(status);
    }
    
    /**
     * Exact, case sensitive match, so "uptodate" gives null.
     */
    public static com.velneria.timapi.constants.UpdateStatus convert(String status) {
        return protocol2TimApi.get(status);
    }
}
