/*
 * Translates between the library's function-hint enum and the protocol's hint strings through two
 * static maps filled once in the static initializer. Unlike the bit-mask converters, each hint is
 * a single value, so the convert methods are plain map lookups with no combining. Both tables hold
 * the same 18 pairs with key and value swapped, and each string is the hint's name written in
 * camel case.
 */
package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

public final class FunctionHint {
    private FunctionHint() {
    }

    /**
     * Maps each enum hint to its wire string. A hint with no entry here converts to null rather
     * than failing.
     */
    private static final Map<com.velneria.timapi.constants.FunctionHint, String>  timApi2Protocol = new HashMap<com.velneria.timapi.constants.FunctionHint, String>();
    /**
     * Reverse of timApi2Protocol, assigned in the static block. Keys are case-sensitive, so only
     * exact spellings are recognized.
     */
    private static final Map<String, com.velneria.timapi.constants.FunctionHint> protocol2TimApi;

    static {
        timApi2Protocol.put(com.velneria.timapi.constants.FunctionHint.PURCHASE, "Purchase");
        timApi2Protocol.put(com.velneria.timapi.constants.FunctionHint.CREDIT, "Credit");
        timApi2Protocol.put(com.velneria.timapi.constants.FunctionHint.REVERSAL, "Reversal");
        timApi2Protocol.put(com.velneria.timapi.constants.FunctionHint.PRE_AUTHORIZATION, "PreAuthorization");
        timApi2Protocol.put(com.velneria.timapi.constants.FunctionHint.FINALIZE_PURCHASE, "FinalizePurchase");
        timApi2Protocol.put(com.velneria.timapi.constants.FunctionHint.CASH_ADVANCE, "CashAdvance");
        timApi2Protocol.put(com.velneria.timapi.constants.FunctionHint.PURCHASE_FORCED_ACCEPTANCE, "PurchaseForcedAcceptance");
        timApi2Protocol.put(com.velneria.timapi.constants.FunctionHint.PURCHASE_WITH_CASHBACK, "PurchaseWithCashback");
        timApi2Protocol.put(com.velneria.timapi.constants.FunctionHint.PURCHASE_PHONE_AUTHORIZED, "PurchasePhoneAuthorized");
        timApi2Protocol.put(com.velneria.timapi.constants.FunctionHint.PURCHASE_PHONE_ORDERED, "PurchasePhoneOrdered");
        timApi2Protocol.put(com.velneria.timapi.constants.FunctionHint.PURCHASE_MAIL_ORDERED, "PurchaseMailOrdered");
        timApi2Protocol.put(com.velneria.timapi.constants.FunctionHint.GIRO, "Giro");
        timApi2Protocol.put(com.velneria.timapi.constants.FunctionHint.COMBINED, "Combined");
        timApi2Protocol.put(com.velneria.timapi.constants.FunctionHint.AUTHORIZE_CREDIT, "AuthorizeCredit");
        timApi2Protocol.put(com.velneria.timapi.constants.FunctionHint.AUTHORIZE_DEPOSIT, "AuthorizeDeposit");
        timApi2Protocol.put(com.velneria.timapi.constants.FunctionHint.RESERVATION, "Reservation");
        timApi2Protocol.put(com.velneria.timapi.constants.FunctionHint.LOAD_VOUCHER, "LoadVoucher");
        timApi2Protocol.put(com.velneria.timapi.constants.FunctionHint.COLLECT_POINTS, "CollectPoints");

        // Holds the same pairs as above with key and value swapped. Any edit to one table needs
        // the matching edit here so that convert(convert(hint)) still returns hint.
        protocol2TimApi = new HashMap<String, com.velneria.timapi.constants.FunctionHint>();
        protocol2TimApi.put("Purchase", com.velneria.timapi.constants.FunctionHint.PURCHASE);
        protocol2TimApi.put("Credit", com.velneria.timapi.constants.FunctionHint.CREDIT);
        protocol2TimApi.put("Reversal", com.velneria.timapi.constants.FunctionHint.REVERSAL);
        protocol2TimApi.put("PreAuthorization", com.velneria.timapi.constants.FunctionHint.PRE_AUTHORIZATION);
        protocol2TimApi.put("FinalizePurchase", com.velneria.timapi.constants.FunctionHint.FINALIZE_PURCHASE);
        protocol2TimApi.put("CashAdvance", com.velneria.timapi.constants.FunctionHint.CASH_ADVANCE);
        protocol2TimApi.put("PurchaseForcedAcceptance", com.velneria.timapi.constants.FunctionHint.PURCHASE_FORCED_ACCEPTANCE);
        protocol2TimApi.put("PurchaseWithCashback", com.velneria.timapi.constants.FunctionHint.PURCHASE_WITH_CASHBACK);
        protocol2TimApi.put("PurchasePhoneAuthorized", com.velneria.timapi.constants.FunctionHint.PURCHASE_PHONE_AUTHORIZED);
        protocol2TimApi.put("PurchasePhoneOrdered", com.velneria.timapi.constants.FunctionHint.PURCHASE_PHONE_ORDERED);
        protocol2TimApi.put("PurchaseMailOrdered", com.velneria.timapi.constants.FunctionHint.PURCHASE_MAIL_ORDERED);
        protocol2TimApi.put("Giro", com.velneria.timapi.constants.FunctionHint.GIRO);
        protocol2TimApi.put("Combined", com.velneria.timapi.constants.FunctionHint.COMBINED);
        protocol2TimApi.put("AuthorizeCredit", com.velneria.timapi.constants.FunctionHint.AUTHORIZE_CREDIT);
        protocol2TimApi.put("AuthorizeDeposit", com.velneria.timapi.constants.FunctionHint.AUTHORIZE_DEPOSIT);
        protocol2TimApi.put("Reservation", com.velneria.timapi.constants.FunctionHint.RESERVATION);
        protocol2TimApi.put("LoadVoucher", com.velneria.timapi.constants.FunctionHint.LOAD_VOUCHER);
        protocol2TimApi.put("CollectPoints", com.velneria.timapi.constants.FunctionHint.COLLECT_POINTS);
    }

    /**
     * Does a plain lookup that returns null for a hint with no entry. It also returns null for a
     * null argument, since HashMap accepts a null key.
     */
    public static String convert(com.velneria.timapi.constants.FunctionHint functionHint) {
        return timApi2Protocol.get(functionHint);
    }

    /**
     * Returns null for a string with no entry, including null. For example, "Reservation" gives
     * RESERVATION while "reservation" gives null.
     */
    public static com.velneria.timapi.constants.FunctionHint convert(String functionHint) {
        return protocol2TimApi.get(functionHint);
    }

    /**
     * Checks containsKey first and returns null when the key is absent. Since no stored value is
     * null, its result equals that of convert(String) for every input.
     */
    public static com.velneria.timapi.constants.FunctionHint convertIfValid(String functionHint) {
        if (!protocol2TimApi.containsKey(functionHint))
            return null;

        return protocol2TimApi.get(functionHint);
    }
}
