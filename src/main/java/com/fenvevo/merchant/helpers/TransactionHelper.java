/*
 * Static helpers that write into the shared OrderModel instance and post on the CoreState bus.
 * completeTransaction stores first and posts afterwards, so the order is already updated when the
 * event is posted. failTransaction stores nothing and reads the id already kept on the order.
 */
package com.fenvevo.merchant.helpers;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Models.TransactionStatus;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventCheckout;
import com.fenvevo.merchant.events.CompleteTransactionEvent;

/**
 * Keeps on the order what the back end answered about its transaction, and tells the checkout
 * when the transaction ended.
 */
public final class TransactionHelper {

    private TransactionHelper() {
    }

    /** The back end's id of the transaction (its code comes with the transaction's details). */
    public static void storeTransactionIdsForOrder(rpcEventCheckout checkout) {
        // A null id leaves any id stored earlier in place rather than clearing it.
        if (checkout.getCheckoutTransactionId() != null) {
            OrderModel.Instance().setTransactionId(checkout.getCheckoutTransactionId());
        }
    }

    /** The transaction's code, whether it went through (null while unknown) and its details. */
    public static void storeTransactionInfo(rpcEventCheckout checkout) {
        TransactionStatus status = checkout.getTransactionStatus();
        // The result has three values: UNKNOWN gives null, SUCCESSFUL gives true, and every other
        // status, such as FAILED, gives false.
        Boolean result = status == TransactionStatus.UNKNOWN ? null : status == TransactionStatus.SUCCESSFUL;
        OrderModel.Instance().setTransaction(
                new OrderModel.Transaction(checkout.getTxCode(), result, checkout.getTransactionInfo()));
    }

    /** The transaction ended as the back end's answer says: the checkout shows what comes next. */
    public static void completeTransaction(rpcEventCheckout event) {
        storeTransactionIdsForOrder(event);
        storeTransactionInfo(event);
        CoreState.getBus().post(new CompleteTransactionEvent(event.getCheckoutTransactionId(),
                event.getTransactionStatus(), event.getResultString()));
    }

    /** A call of the payment failed: the transaction failed, with the back end's error. */
    public static void failTransaction(rpcEvent error) {
        // Uses the id from an earlier store, which may be null if no checkout answer carried one;
        // the result string is passed as null.
        CoreState.getBus().post(new CompleteTransactionEvent(OrderModel.Instance().getTransactionId(),
                TransactionStatus.FAILED, null, error.getPrintableErrorMessage(), error.getErrorCode()));
    }
}
