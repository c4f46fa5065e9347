package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

/**
 * This class contains maps for converting constants of the timapi and the sixml.
 * 
 */
public final class TransactionStatus {

    /**
     * Private so the class is only used through its static conversion methods.
     */
    private TransactionStatus() {
        
    }
    
    /**
     * Source of truth for the mapping; every enum value that must be sent or read over sixml needs
     * an entry here, or convert returns null for it.
     */
    private static final Map<com.velneria.timapi.constants.TransactionStatus, String> timApi2Protocol = 
                                                    new HashMap<com.velneria.timapi.constants.TransactionStatus, String>();

    /**
     * Filled only from timApi2Protocol in the static block, so the two maps stay exact inverses as
     * long as each sixml string is used once.
     */
    private static final Map<String, com.velneria.timapi.constants.TransactionStatus> protocol2TimApi = 
                                                    new HashMap<String, com.velneria.timapi.constants.TransactionStatus>();
    static {
        timApi2Protocol.put(com.velneria.timapi.constants.TransactionStatus.BUSY, "Busy");
        timApi2Protocol.put(com.velneria.timapi.constants.TransactionStatus.IDLE, "Idle");
        timApi2Protocol.put(com.velneria.timapi.constants.TransactionStatus.WAIT_FOR_CARD, "WaitForCard");
        timApi2Protocol.put(com.velneria.timapi.constants.TransactionStatus.READING_CARD, "ReadingCard");
        timApi2Protocol.put(com.velneria.timapi.constants.TransactionStatus.APPLICATION_SELECTION, "ApplicationSelection");
        timApi2Protocol.put(com.velneria.timapi.constants.TransactionStatus.WAIT_FOR_PROCEED, "WaitForProceed");
        timApi2Protocol.put(com.velneria.timapi.constants.TransactionStatus.DCC_SELECTION, "DccSelection");
        timApi2Protocol.put(com.velneria.timapi.constants.TransactionStatus.ENTER_TIP, "EnterTip");
        timApi2Protocol.put(com.velneria.timapi.constants.TransactionStatus.PIN_ENTRY, "PinEntry");
        timApi2Protocol.put(com.velneria.timapi.constants.TransactionStatus.SIGNATURE_CAPTURE, "SignatureCapture");
        timApi2Protocol.put(com.velneria.timapi.constants.TransactionStatus.PROCESSING, "Processing");
        timApi2Protocol.put(com.velneria.timapi.constants.TransactionStatus.WAIT_FOR_COMMIT, "WaitForCommit");

        // from timApi2Protocol create protocol2TIMAPI
        for (Map.Entry<com.velneria.timapi.constants.TransactionStatus, String> entry :
                timApi2Protocol.entrySet()) {
            // If two enum values shared a string, the later entry in HashMap iteration order would
            // win here, and which one that is is not defined.
            protocol2TimApi.put(entry.getValue(), entry.getKey());
        }

    }

    /**
     * Returns null for a status with no entry and for a null argument, since HashMap accepts null
     * keys.
     */
    public static String convert(com.velneria.timapi.constants.TransactionStatus status) {
        return timApi2Protocol.get(status);
    }

    /**
     * Checks whether the given string is a valid {@link com.velneria.timapi.constants.TransactionStatus} 
     * constant and returns the correct enum value. If it contains a string that is null or an
     * unknown value, null is returned.
     * 
     * @param status the transaction status string
     * @return if the given argument is a valid constant, the matching enum value. Otherwise null.
     */
    public static com.velneria.timapi.constants.TransactionStatus convertIfValid(String status) {
        // The containsKey check gives the same result as a plain get, because no null value is
        // ever stored; null and unknown strings both end up as null.
        if (!protocol2TimApi.containsKey(status)) {
            return null;
        }
        return protocol2TimApi.get(status);
    }
    
    /**
     * Matching is exact and case sensitive: "busy" or " Busy" returns null, only "Busy" maps to
     * BUSY.
     */
    public static com.velneria.timapi.constants.TransactionStatus convert(String status) {
        return protocol2TimApi.get(status);
    }
}
