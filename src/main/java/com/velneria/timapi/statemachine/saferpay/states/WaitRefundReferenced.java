/*
 * Models the saferpay state machine while a referenced refund request is outstanding. New requests
 * of any kind are refused with the request-in-progress error and the state does not change. A
 * successful response goes through the generic refund processing action and then moves to
 * WaitForCommit. Error, invalid response and timeout each report their failure and return to Idle.
 */
package com.velneria.timapi.statemachine.saferpay.states;

import com.velneria.timapi.statemachine.saferpay.AbstractContext;

public class WaitRefundReferenced extends DefaultState
{
	/**
	 * Fully qualified class name stored as a literal, so it does not follow a rename or package
	 * move on its own.
	 */
	static final String CLASS_NAME = "com.velneria.timapi.statemachine.saferpay.states.WaitRefundReferenced";

    public WaitRefundReferenced(AbstractContext context)
    {
        super(context);
    }

    @Override
    public void balance() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void commit() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void requestAlias() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void authorizeDirectCommit() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void authorizeReferencedCommit() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void authorizeDirect() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void authorizeReferenced() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void captureTransaction() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void cancel() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void refundDirect() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    /**
     * A referenced refund already in flight blocks a repeat of itself and of the direct variant
     * alike.
     */
    @Override
    public void refundReferenced() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void responseRequest() throws Exception
    {
        // This state uses actionProcessResponseRefund, not the Direct variant that
        // WaitRefundDirect calls. After processing, the cycle stays open in WaitForCommit; if
        // processing throws, the state does not change.
        getContext().actionProcessResponseRefund();
        getContext().setState(new WaitForCommit(getContext()));
    }

    @Override
    public void responseError() throws Exception
    {
        // Any failing outcome returns straight to Idle, so no commit step follows a refund that
        // failed.
        getContext().actionProcessResponseError();
        getContext().setState(new Idle(getContext()));
    }

    @Override
    public void responseInvalid() throws Exception
    {
        getContext().actionErrorRequestFailed();
        getContext().setState(new Idle(getContext()));
    }

    @Override
    public void timeout() throws Exception
    {
        getContext().actionErrorTimeout();
        getContext().setState(new Idle(getContext()));
    }
}
