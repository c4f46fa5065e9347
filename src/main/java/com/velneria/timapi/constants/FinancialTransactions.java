/*
 * Fixed set of 23 financial transaction types, from plain purchase, credit and reversal through
 * pre-authorization, commit and rollback to reservation, voucher, points and amount adjustment
 * variants.
 */
package com.velneria.timapi.constants;

public enum FinancialTransactions {
    PURCHASE,
    CREDIT,
    REVERSAL,
    PRE_AUTHORIZATION,
    CASH_ADVANCE,
    COMMIT,
    ROLLBACK,
    GIRO,
    COMBINED,
    AUTHORIZE_CREDIT,
    AUTHORIZE_DEPOSIT,
    FINALIZE_PURCHASE,
    PROCEED,
    PURCHASE_FORCED_ACCEPTANCE,
    PURCHASE_WITH_CASHBACK,
    PURCHASE_PHONE_AUTHORIZED,
    LOAD_VOUCHER,
    COLLECT_POINTS,
    PURCHASE_RESERVATION,
    PURCHASE_RESERVATION_PHONE_AUTHORIZED,
    AMT_ADJUSTMENT,
    PURCHASE_PHONE_ORDERED,
    PURCHASE_MAIL_ORDERED
}
