/*
 * Gathers the three inputs of the EMV start, namely the reader's first response, the checkout it
 * pays and the reader's device info, and passes the handler to PaymentEvent. Unlike
 * SendCheckoutRequestEvent there is no shorter constructor, so the device info is always passed in
 * explicitly, though nothing here stops it from being null.
 */
package com.fenvevo.merchant.events;

import com.fenvevo.merchant.Models.CheckoutResponseData;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.readerlib.model.CardReaderDeviceInfo;
import com.fenvevo.readerlib.model.ReaderResponse;

/**
 * Starts the card's EMV dialogue with the gateway: the reader's answer to the card (its first
 * data), the checkout it pays and what the reader told about itself.
 */
public class SendStartEmvFlowEvent extends PaymentEvent {

    private final ReaderResponse mReaderResponse;
    private final CheckoutResponseData mCheckoutData;
    private final CardReaderDeviceInfo mDeviceInfo;

    public SendStartEmvFlowEvent(RpcEventProgressHelper.RpcEventHandler handler, ReaderResponse readerResponse,
                                 CheckoutResponseData checkoutData, CardReaderDeviceInfo deviceInfo) {
        super(handler);
        mReaderResponse = readerResponse;
        mCheckoutData = checkoutData;
        mDeviceInfo = deviceInfo;
    }

    public ReaderResponse getReaderResponse() {
        return mReaderResponse;
    }

    public CheckoutResponseData getCheckoutData() {
        return mCheckoutData;
    }

    public CardReaderDeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }
}
