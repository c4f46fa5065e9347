/*
 * Bus event holding the back end's raw answer as an unparsed string, which subscribers read
 * through getResult.
 */
package com.fenvevo.merchant.events;

/**
 * More screens of the checkout arrived: the back end's answer that holds them.
 */
public class CheckoutScreensReceivedEvent {

    private final String mResult;

    public CheckoutScreensReceivedEvent(String result) {
        mResult = result;
    }

    public String getResult() {
        return mResult;
    }
}
