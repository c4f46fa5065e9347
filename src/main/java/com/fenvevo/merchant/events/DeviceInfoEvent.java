/*
 * Payment request over the bus that pairs the reader's device-info response with the checkout data
 * it belongs to; PaymentEvent holds the answer handler, and all three values are fixed at
 * construction.
 */
package com.fenvevo.merchant.events;

import com.fenvevo.merchant.Models.CheckoutResponseData;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.readerlib.model.ReaderResponse;

/**
 * Hands the gateway the PIN+ reader's device information for the checkout.
 */
public class DeviceInfoEvent extends PaymentEvent {

    private final ReaderResponse mReaderResponse;
    private final CheckoutResponseData mCheckoutData;

    public DeviceInfoEvent(RpcEventProgressHelper.RpcEventHandler handler, ReaderResponse readerResponse,
                           CheckoutResponseData checkoutData) {
        super(handler);
        mReaderResponse = readerResponse;
        mCheckoutData = checkoutData;
    }

    public ReaderResponse getReaderResponse() {
        return mReaderResponse;
    }

    public CheckoutResponseData getCheckoutData() {
        return mCheckoutData;
    }
}
