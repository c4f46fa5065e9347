package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

/**
 * This class contains maps for converting constants of the timapi and the sixml.
 * 
 */
public final class TransactionType {

    /**
     * Private so the class is only used through its static conversion methods.
     */
    private TransactionType() {
        
    }
    
    /**
     * Every transaction type that must be sent over sixml needs an entry here; a missing one makes
     * convert return null instead of failing.
     */
    private static final Map<com.velneria.timapi.constants.TransactionType, String> timApi2Protocol = 
                                                    new HashMap<com.velneria.timapi.constants.TransactionType, String>();

    /**
     * Built from timApi2Protocol in the static block below, never filled by hand, so both
     * directions stay consistent.
     */
    private static final Map<String, com.velneria.timapi.constants.TransactionType> protocol2TimApi = 
                                                    new HashMap<String, com.velneria.timapi.constants.TransactionType>();
    static {
        timApi2Protocol.put(com.velneria.timapi.constants.TransactionType.PURCHASE, "Purchase");
        timApi2Protocol.put(com.velneria.timapi.constants.TransactionType.CREDIT, "Credit");
        timApi2Protocol.put(com.velneria.timapi.constants.TransactionType.REVERSAL, "Reversal");
        // Strings are the enum names in upper camel case without underscores, for example
        // PRE_AUTHORIZATION to "PreAuthorization"; a new entry should keep the exact protocol
        // spelling.
        timApi2Protocol.put(com.velneria.timapi.constants.TransactionType.PRE_AUTHORIZATION, "PreAuthorization");
        timApi2Protocol.put(com.velneria.timapi.constants.TransactionType.FINALIZE_PURCHASE, "FinalizePurchase");
        timApi2Protocol.put(com.velneria.timapi.constants.TransactionType.CASH_ADVANCE, "CashAdvance");
        timApi2Protocol.put(com.velneria.timapi.constants.TransactionType.PURCHASE_FORCED_ACCEPTANCE, "PurchaseForcedAcceptance");
        timApi2Protocol.put(com.velneria.timapi.constants.TransactionType.PURCHASE_WITH_CASHBACK, "PurchaseWithCashback");
        timApi2Protocol.put(com.velneria.timapi.constants.TransactionType.PURCHASE_PHONE_AUTHORIZED, "PurchasePhoneAuthorized");
        timApi2Protocol.put(com.velneria.timapi.constants.TransactionType.PURCHASE_PHONE_ORDERED, "PurchasePhoneOrdered");
        timApi2Protocol.put(com.velneria.timapi.constants.TransactionType.PURCHASE_MAIL_ORDERED, "PurchaseMailOrdered");
        timApi2Protocol.put(com.velneria.timapi.constants.TransactionType.GIRO, "Giro");
        timApi2Protocol.put(com.velneria.timapi.constants.TransactionType.COMBINED, "Combined");
        timApi2Protocol.put(com.velneria.timapi.constants.TransactionType.AUTHORIZE_CREDIT, "AuthorizeCredit");
        timApi2Protocol.put(com.velneria.timapi.constants.TransactionType.AUTHORIZE_DEPOSIT, "AuthorizeDeposit");
        timApi2Protocol.put(com.velneria.timapi.constants.TransactionType.RESERVATION, "Reservation");
        timApi2Protocol.put(com.velneria.timapi.constants.TransactionType.ADJUST_RESERVATION, "AdjustReservation");
        timApi2Protocol.put(com.velneria.timapi.constants.TransactionType.CANCEL_RESERVATION, "CancelReservation");
        timApi2Protocol.put(com.velneria.timapi.constants.TransactionType.PURCHASE_RESERVATION, "PurchaseReservation");
        timApi2Protocol.put(com.velneria.timapi.constants.TransactionType.PURCHASE_RESERVATION_PHONE_AUTHORIZED, "PurchaseReservationPhoneAuthorized");
        timApi2Protocol.put(com.velneria.timapi.constants.TransactionType.LOAD_VOUCHER, "LoadVoucher");
        timApi2Protocol.put(com.velneria.timapi.constants.TransactionType.COLLECT_POINTS, "CollectPoints");

        // from timApi2Protocol create protocol2TIMAPI
        for (Map.Entry<com.velneria.timapi.constants.TransactionType, String> entry :
                timApi2Protocol.entrySet()) {
            // Reverse mapping needs each sixml string to be unique; a repeated string would
            // silently keep only one of its enum values here.
            protocol2TimApi.put(entry.getValue(), entry.getKey());
        }
    }

    /**
     * Converts the given timapi transaction type to its corresponding sixml string.
     * 
     * @param transactionType the transaction type
     * @return the correct sixml string
     */
    public static String convert(com.velneria.timapi.constants.TransactionType transactionType) {
        // Yields null for a null type or one without an entry, so callers that write the result
        // into a message must handle null.
        return timApi2Protocol.get(transactionType);
    }

    /**
     * Checks whether the given string is a valid {@link com.velneria.timapi.constants.TransactionType} 
     * constant and returns the correct enum value. If it contains a string that is null or an
     * unknown value, null is returned.
     * 
     * @param transactionType the transaction type string
     * @return if the given argument is a valid constant, the matching enum value. Otherwise null.
     */
    public static com.velneria.timapi.constants.TransactionType convertIfValid(String transactionType) {
        // Equivalent to the plain get in convert(String), since no value in the map is null; both
        // return null for null or unknown input.
        if (!protocol2TimApi.containsKey(transactionType)) {
            return null;
        }
        return protocol2TimApi.get(transactionType);
    }
    
    /**
     * Converts the given sixml string to its corresponding timapi transaction type.
     * 
     * @param transactionType the transaction type
     * @return the correct enum value
     */
    public static com.velneria.timapi.constants.TransactionType convert(String transactionType) {
        // Lookup is exact and case sensitive, so "purchase" returns null.
        return protocol2TimApi.get(transactionType);
    }
}
