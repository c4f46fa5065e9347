package com.fenvevo.merchant.Models;

/**
 * The order being checked out. Its client transaction id goes with every call to the back end
 * (X-Transaction-Id) while a checkout runs; it is null while none does.
 */
public class OrderModel {

    private static final OrderModel sInstance = new OrderModel();

    private String mClientUniqueTransactionId;

    public static OrderModel Instance() {
        return sInstance;
    }

    public String getClientUniqueTransactionId() {
        return mClientUniqueTransactionId;
    }
}
