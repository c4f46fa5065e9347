/*
 * Fixed set of 18 function hints; 17 of the names also appear in FinancialTransactions but in a
 * different order, so the two enums' ordinals do not line up, and RESERVATION has no same-named
 * constant there.
 */
package com.velneria.timapi.constants;

public enum FunctionHint {
    PURCHASE,
    CREDIT,
    REVERSAL,
    PRE_AUTHORIZATION,
    FINALIZE_PURCHASE,
    CASH_ADVANCE,
    PURCHASE_FORCED_ACCEPTANCE,
    PURCHASE_WITH_CASHBACK,
    PURCHASE_PHONE_AUTHORIZED,
    PURCHASE_PHONE_ORDERED,
    PURCHASE_MAIL_ORDERED,
    GIRO,
    COMBINED,
    AUTHORIZE_CREDIT,
    AUTHORIZE_DEPOSIT,
    RESERVATION,
    LOAD_VOUCHER,
    COLLECT_POINTS
}
