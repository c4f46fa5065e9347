/*
 * Holds the checkout response, the reader's type and the card data it read, beside the directive
 * and handler passed up to DynamicCheckoutEvent. It does no work itself and only returns the
 * stored values through its getters.
 */
package com.fenvevo.merchant.events;

import com.fenvevo.merchant.Models.CheckoutResponseData;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.serverdriven.model.Directive;
import com.fenvevo.readerlib.Devices.CardReaderDevice;

/**
 * Hands the card an ecom reader read to the gateway, for the checkout it belongs to.
 */
public class SendEcomTxGwStartRequestEvent extends DynamicCheckoutEvent {

    private final CheckoutResponseData mCheckoutResponseData;
    /**
     * The reader's type as CardReaderDevice names it, stored beside the card data that reader
     * produced.
     */
    private final CardReaderDevice.DeviceType mReaderType;
    /**
     * Stored as given, with no checks, so a null passes through to the receiver.
     */
    private final CardReaderDevice.CardInfo mCardData;

    public SendEcomTxGwStartRequestEvent(Directive directive, RpcEventProgressHelper.RpcEventHandler handler,
                                         CheckoutResponseData checkoutResponseData,
                                         CardReaderDevice.DeviceType readerType, CardReaderDevice.CardInfo cardData) {
        super(directive, handler);
        mCheckoutResponseData = checkoutResponseData;
        mReaderType = readerType;
        mCardData = cardData;
    }

    public CheckoutResponseData getCheckoutResponseData() {
        return mCheckoutResponseData;
    }

    public CardReaderDevice.DeviceType getReaderType() {
        return mReaderType;
    }

    public CardReaderDevice.CardInfo getCardData() {
        return mCardData;
    }
}
