/*
 * Translates between the library's financial-transaction enum and the protocol's integer bit mask,
 * in which each transaction kind owns one bit. Two static lookup tables, one for each direction,
 * are filled once in the static initializer, and both convert overloads only read them after that.
 * Encoding ORs together the bits of every member in a set. Decoding tests every known bit against
 * the mask and collects the members whose bits are set. Both tables hold the same 23 pairs in
 * reverse, so a set of mapped members survives a round trip unchanged.
 */
package com.velneria.timapi.protocol.constants.sixml;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public final class FinancialTransactions {
    private FinancialTransactions() {
    }

    /**
     * Maps each enum member to its bit value. Every value is a distinct power of two from 1 up to
     * 4194304, so no two members share a bit and ORing them never loses information.
     */
    private static final Map<com.velneria.timapi.constants.FinancialTransactions, Integer> timApi2Protocol = new HashMap<com.velneria.timapi.constants.FinancialTransactions, Integer>();
    /**
     * Reverse of timApi2Protocol, assigned in the static block. Any pair added or changed in one
     * table must be mirrored in the other, or encoding and decoding stop agreeing.
     */
    private static final Map<Integer, com.velneria.timapi.constants.FinancialTransactions> protocol2TimApi;

    static {
        timApi2Protocol.put(com.velneria.timapi.constants.FinancialTransactions.PURCHASE, 1);
        timApi2Protocol.put(com.velneria.timapi.constants.FinancialTransactions.CREDIT, 2);
        timApi2Protocol.put(com.velneria.timapi.constants.FinancialTransactions.REVERSAL, 4);
        timApi2Protocol.put(com.velneria.timapi.constants.FinancialTransactions.PRE_AUTHORIZATION, 8);
        timApi2Protocol.put(com.velneria.timapi.constants.FinancialTransactions.CASH_ADVANCE, 16);
        timApi2Protocol.put(com.velneria.timapi.constants.FinancialTransactions.COMMIT, 32);
        timApi2Protocol.put(com.velneria.timapi.constants.FinancialTransactions.ROLLBACK, 64);
        timApi2Protocol.put(com.velneria.timapi.constants.FinancialTransactions.GIRO, 128);
        timApi2Protocol.put(com.velneria.timapi.constants.FinancialTransactions.COMBINED, 256);
        timApi2Protocol.put(com.velneria.timapi.constants.FinancialTransactions.AUTHORIZE_CREDIT, 512);
        timApi2Protocol.put(com.velneria.timapi.constants.FinancialTransactions.AUTHORIZE_DEPOSIT, 1024);
        timApi2Protocol.put(com.velneria.timapi.constants.FinancialTransactions.FINALIZE_PURCHASE, 2048);
        timApi2Protocol.put(com.velneria.timapi.constants.FinancialTransactions.PROCEED, 4096);
        timApi2Protocol.put(com.velneria.timapi.constants.FinancialTransactions.PURCHASE_FORCED_ACCEPTANCE, 8192);
        timApi2Protocol.put(com.velneria.timapi.constants.FinancialTransactions.PURCHASE_WITH_CASHBACK, 16384);
        timApi2Protocol.put(com.velneria.timapi.constants.FinancialTransactions.PURCHASE_PHONE_AUTHORIZED, 32768);
        timApi2Protocol.put(com.velneria.timapi.constants.FinancialTransactions.LOAD_VOUCHER, 65536);
        timApi2Protocol.put(com.velneria.timapi.constants.FinancialTransactions.COLLECT_POINTS, 131072);
        timApi2Protocol.put(com.velneria.timapi.constants.FinancialTransactions.PURCHASE_RESERVATION, 262144);
        timApi2Protocol.put(com.velneria.timapi.constants.FinancialTransactions.PURCHASE_RESERVATION_PHONE_AUTHORIZED, 524288);
        timApi2Protocol.put(com.velneria.timapi.constants.FinancialTransactions.AMT_ADJUSTMENT, 1048576);
        timApi2Protocol.put(com.velneria.timapi.constants.FinancialTransactions.PURCHASE_PHONE_ORDERED, 2097152);
        timApi2Protocol.put(com.velneria.timapi.constants.FinancialTransactions.PURCHASE_MAIL_ORDERED, 4194304);

        // Filled after timApi2Protocol with the same pairs swapped, and this is the only place the
        // final field is assigned.
        protocol2TimApi = new HashMap<Integer, com.velneria.timapi.constants.FinancialTransactions>();
        protocol2TimApi.put(1, com.velneria.timapi.constants.FinancialTransactions.PURCHASE);
        protocol2TimApi.put(2, com.velneria.timapi.constants.FinancialTransactions.CREDIT);
        protocol2TimApi.put(4, com.velneria.timapi.constants.FinancialTransactions.REVERSAL);
        protocol2TimApi.put(8, com.velneria.timapi.constants.FinancialTransactions.PRE_AUTHORIZATION);
        protocol2TimApi.put(16, com.velneria.timapi.constants.FinancialTransactions.CASH_ADVANCE);
        protocol2TimApi.put(32, com.velneria.timapi.constants.FinancialTransactions.COMMIT);
        protocol2TimApi.put(64, com.velneria.timapi.constants.FinancialTransactions.ROLLBACK);
        protocol2TimApi.put(128, com.velneria.timapi.constants.FinancialTransactions.GIRO);
        protocol2TimApi.put(256, com.velneria.timapi.constants.FinancialTransactions.COMBINED);
        protocol2TimApi.put(512, com.velneria.timapi.constants.FinancialTransactions.AUTHORIZE_CREDIT);
        protocol2TimApi.put(1024, com.velneria.timapi.constants.FinancialTransactions.AUTHORIZE_DEPOSIT);
        protocol2TimApi.put(2048, com.velneria.timapi.constants.FinancialTransactions.FINALIZE_PURCHASE);
        protocol2TimApi.put(4096, com.velneria.timapi.constants.FinancialTransactions.PROCEED);
        protocol2TimApi.put(8192, com.velneria.timapi.constants.FinancialTransactions.PURCHASE_FORCED_ACCEPTANCE);
        protocol2TimApi.put(16384, com.velneria.timapi.constants.FinancialTransactions.PURCHASE_WITH_CASHBACK);
        protocol2TimApi.put(32768, com.velneria.timapi.constants.FinancialTransactions.PURCHASE_PHONE_AUTHORIZED);
        protocol2TimApi.put(65536, com.velneria.timapi.constants.FinancialTransactions.LOAD_VOUCHER);
        protocol2TimApi.put(131072, com.velneria.timapi.constants.FinancialTransactions.COLLECT_POINTS);
        protocol2TimApi.put(262144, com.velneria.timapi.constants.FinancialTransactions.PURCHASE_RESERVATION);
        protocol2TimApi.put(524288, com.velneria.timapi.constants.FinancialTransactions.PURCHASE_RESERVATION_PHONE_AUTHORIZED);
        protocol2TimApi.put(1048576, com.velneria.timapi.constants.FinancialTransactions.AMT_ADJUSTMENT);
        protocol2TimApi.put(2097152, com.velneria.timapi.constants.FinancialTransactions.PURCHASE_PHONE_ORDERED);
        protocol2TimApi.put(4194304, com.velneria.timapi.constants.FinancialTransactions.PURCHASE_MAIL_ORDERED);
    }

    /**
     * Builds the mask by ORing the bit of each member, so an empty set gives 0. For example,
     * {PURCHASE, COMMIT} gives 1 | 32 = 33. Every member in the set must have an entry in
     * timApi2Protocol, because get would otherwise return null and unboxing it throws
     * NullPointerException. A null set also throws.
     */
    public static int convert(EnumSet<com.velneria.timapi.constants.FinancialTransactions> financialTransactions) {
        int temp = 0;

        for (com.velneria.timapi.constants.FinancialTransactions financialTransaction : financialTransactions)
            temp |= timApi2Protocol.get(financialTransaction);

        return temp;
    }

    /**
     * Walks every known bit and adds the member whose bit is set in the mask. Bits with no entry,
     * from 8388608 upward including the sign bit, are ignored, and 0 gives an empty set. For
     * example, 5 has bits 1 and 4, giving PURCHASE and REVERSAL. HashMap iteration order does not
     * affect the result, because EnumSet keeps its members in declaration order.
     */
    public static EnumSet<com.velneria.timapi.constants.FinancialTransactions> convert(int financialTransactions) {
        EnumSet<com.velneria.timapi.constants.FinancialTransactions> temp = EnumSet.noneOf(com.velneria.timapi.constants.FinancialTransactions.class);

        for (Map.Entry<Integer, com.velneria.timapi.constants.FinancialTransactions> entry : protocol2TimApi.entrySet()) {
            if ((entry.getKey() & financialTransactions) != 0)
                temp.add(entry.getValue());
        }

        return temp;
    }
}
