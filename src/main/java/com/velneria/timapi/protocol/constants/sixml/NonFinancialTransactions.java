/*
 * Translates between sets of the library's NonFinancialTransactions constants and the integer
 * bitmask used on the protocol side, where each transaction kind owns one power-of-two bit. Two
 * static maps are filled once in the static initializer and hold the same thirteen pairs in
 * opposite directions. convert(EnumSet) ORs together the bits of the set's members, and
 * convert(int) tests each known bit against the mask. Both maps must be edited together, or
 * convert(convert(set)) stops returning the original set.
 */
package com.velneria.timapi.protocol.constants.sixml;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public final class NonFinancialTransactions {
    private NonFinancialTransactions() {}
    
    /**
     * Enum-to-bit lookup. Every value is a distinct power of two, so OR-ing members never merges
     * two of them into one bit. Note that 256 is not used.
     */
    private static final Map<com.velneria.timapi.constants.NonFinancialTransactions, Integer> timApi2Protocol = new HashMap<>();
    /**
     * Bit-to-enum lookup keyed by the same bits. It is final but assigned in the static block, so
     * it is set there exactly once.
     */
    private static final Map<Integer, com.velneria.timapi.constants.NonFinancialTransactions> protocol2TimApi;
    
    static {
        timApi2Protocol.put(com.velneria.timapi.constants.NonFinancialTransactions.CANCEL, 1);
        timApi2Protocol.put(com.velneria.timapi.constants.NonFinancialTransactions.BALANCE_INQUIRY, 2);
        timApi2Protocol.put(com.velneria.timapi.constants.NonFinancialTransactions.CLIENT_IDENTIFICATION, 4);
        timApi2Protocol.put(com.velneria.timapi.constants.NonFinancialTransactions.INIT_TRANSACTION, 8);
        timApi2Protocol.put(com.velneria.timapi.constants.NonFinancialTransactions.HOLD_COMMIT, 16);
        timApi2Protocol.put(com.velneria.timapi.constants.NonFinancialTransactions.RESERVATION, 32);
        timApi2Protocol.put(com.velneria.timapi.constants.NonFinancialTransactions.ADJUST_RESERVATION, 64);
        timApi2Protocol.put(com.velneria.timapi.constants.NonFinancialTransactions.CANCEL_RESERVATION, 128);
        timApi2Protocol.put(com.velneria.timapi.constants.NonFinancialTransactions.LOYALTY_DATA, 512);
        timApi2Protocol.put(com.velneria.timapi.constants.NonFinancialTransactions.START_CHECKOUT, 1024);
        timApi2Protocol.put(com.velneria.timapi.constants.NonFinancialTransactions.FINISH_CHECKOUT, 2048);
        timApi2Protocol.put(com.velneria.timapi.constants.NonFinancialTransactions.PROVIDE_LOYALTY_BASKET, 4096);
        timApi2Protocol.put(com.velneria.timapi.constants.NonFinancialTransactions.PROVIDE_VAS_RESULT, 8192);
        
        protocol2TimApi = new HashMap<>();
        protocol2TimApi.put(1, com.velneria.timapi.constants.NonFinancialTransactions.CANCEL);
        protocol2TimApi.put(2, com.velneria.timapi.constants.NonFinancialTransactions.BALANCE_INQUIRY);
        protocol2TimApi.put(4, com.velneria.timapi.constants.NonFinancialTransactions.CLIENT_IDENTIFICATION);
        protocol2TimApi.put(8, com.velneria.timapi.constants.NonFinancialTransactions.INIT_TRANSACTION);
        protocol2TimApi.put(16, com.velneria.timapi.constants.NonFinancialTransactions.HOLD_COMMIT);
        protocol2TimApi.put(32, com.velneria.timapi.constants.NonFinancialTransactions.RESERVATION);
        protocol2TimApi.put(64, com.velneria.timapi.constants.NonFinancialTransactions.ADJUST_RESERVATION);
        protocol2TimApi.put(128, com.velneria.timapi.constants.NonFinancialTransactions.CANCEL_RESERVATION);
        protocol2TimApi.put(512, com.velneria.timapi.constants.NonFinancialTransactions.LOYALTY_DATA);
        protocol2TimApi.put(1024, com.velneria.timapi.constants.NonFinancialTransactions.START_CHECKOUT);
        protocol2TimApi.put(2048, com.velneria.timapi.constants.NonFinancialTransactions.FINISH_CHECKOUT);
        protocol2TimApi.put(4096, com.velneria.timapi.constants.NonFinancialTransactions.PROVIDE_LOYALTY_BASKET);
        protocol2TimApi.put(8192, com.velneria.timapi.constants.NonFinancialTransactions.PROVIDE_VAS_RESULT);
    }

    /**
     * Builds the mask by OR-ing each member's bit: {CANCEL, RESERVATION} gives 1 | 32 = 33, and an
     * empty set gives 0. A member with no map entry gets null from the lookup, and the unboxing
     * then throws NullPointerException.
     */
    public static int convert(EnumSet<com.velneria.timapi.constants.NonFinancialTransactions> valueSet) {
        int bitmask = 0;
        Integer bitvalue;
        for ( com.velneria.timapi.constants.NonFinancialTransactions value : valueSet ) {
            bitvalue = timApi2Protocol.get(value);
            bitmask |= bitvalue.intValue();
        }
        return bitmask;
    }
    
    /**
     * Decodes a mask by testing every known bit, so bits with no entry are dropped. For example,
     * 258 (256 + 2) yields only BALANCE_INQUIRY, 0 yields an empty set, and -1 yields all thirteen
     * constants. The HashMap's iteration order does not matter because the EnumSet keeps its
     * members in declaration order.
     */
    public static EnumSet<com.velneria.timapi.constants.NonFinancialTransactions> convert(int bitmask) {
        EnumSet<com.velneria.timapi.constants.NonFinancialTransactions> valueSet = EnumSet.noneOf(com.velneria.timapi.constants.NonFinancialTransactions.class);
        for ( Map.Entry<Integer, com.velneria.timapi.constants.NonFinancialTransactions> entry : protocol2TimApi.entrySet()) {
            if (( entry.getKey().intValue() & bitmask ) != 0) {
                valueSet.add(entry.getValue());
            }
        }
        return valueSet;
    }
}
