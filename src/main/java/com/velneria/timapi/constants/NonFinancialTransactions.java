/*
 * Thirteen non-financial transaction types, covering cancel, balance inquiry, reservation
 * handling, checkout steps and the exchange of loyalty or VAS data.
 */
package com.velneria.timapi.constants;

public enum NonFinancialTransactions {
    CANCEL,
    BALANCE_INQUIRY,
    CLIENT_IDENTIFICATION,
    INIT_TRANSACTION,
    HOLD_COMMIT,
    RESERVATION,
    ADJUST_RESERVATION,
    CANCEL_RESERVATION,
    LOYALTY_DATA,
    START_CHECKOUT,
    FINISH_CHECKOUT,
    PROVIDE_LOYALTY_BASKET,
    PROVIDE_VAS_RESULT
}
