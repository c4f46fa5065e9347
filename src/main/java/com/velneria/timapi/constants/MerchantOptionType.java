/*
 * Nine kinds of merchant option, such as clerk identifier, receipt number, shift number and
 * POSDNUMBER.
 */
package com.velneria.timapi.constants;

public enum MerchantOptionType {
    ADDITIONAL_MERCHANT_DATA,
    MULTI_ACCOUNT_INDEX,
    MULTI_CONTRACT_INDEX,
    MERCHANT_TID,
    CLERK_IDENTIFIER,
    FUEL_DISPENSER_NUMBER,
    POSDNUMBER,
    RECEIPT_NUMBER,
    SHIFT_NUMBER
}
