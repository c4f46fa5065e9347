/*
 * Adds the checkout step's Params and, optionally, the reader's device info to the directive and
 * handler kept by DynamicCheckoutEvent.
 */
package com.fenvevo.merchant.events;

import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.serverdriven.model.Directive;
import com.fenvevo.merchant.serverdriven.model.Params;
import com.fenvevo.readerlib.model.CardReaderDeviceInfo;

/**
 * Asks for the checkout of the order, with the step's values (payment type, signature, the
 * customer's phone) and, for a card reader's payment, what the reader told about itself.
 */
public class SendCheckoutRequestEvent extends DynamicCheckoutEvent {

    private final Params mParams;
    private final CardReaderDeviceInfo mDeviceInfo;

    public SendCheckoutRequestEvent(Directive directive, RpcEventProgressHelper.RpcEventHandler handler, Params params) {
        // Without a reader the device info is null, and hasDeviceInfo then reports false, so
        // callers should check it before using getDeviceInfo.
        this(directive, handler, params, null);
    }

    public SendCheckoutRequestEvent(Directive directive, RpcEventProgressHelper.RpcEventHandler handler, Params params,
                                    CardReaderDeviceInfo deviceInfo) {
        super(directive, handler);
        mParams = params;
        mDeviceInfo = deviceInfo;
    }

    public Params getParams() {
        return mParams;
    }

    /**
     * True only when the four-argument constructor got a non-null deviceInfo.
     */
    public boolean hasDeviceInfo() {
        return mDeviceInfo != null;
    }

    public CardReaderDeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }
}
