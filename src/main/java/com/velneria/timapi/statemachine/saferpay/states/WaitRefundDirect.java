/*
 * Models the saferpay state machine while a direct refund request is outstanding. Every request
 * method, including a second refund or a cancel, is refused with the request-in-progress error and
 * the state does not change. A successful response is processed and moves to WaitForCommit. An
 * error response, an invalid response or a timeout reports the problem and returns to Idle.
 */
package com.velneria.timapi.statemachine.saferpay.states;

import com.velneria.timapi.statemachine.saferpay.AbstractContext;

public class WaitRefundDirect extends DefaultState
{
	/**
	 * Fully qualified class name kept as a literal; it must be edited by hand if the class is
	 * renamed or moved.
	 */
	static final String CLASS_NAME = "com.velneria.timapi.statemachine.saferpay.states.WaitRefundDirect";

    public WaitRefundDirect(AbstractContext context)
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

    /**
     * A second refund, whether direct or referenced, is refused like any other request until this
     * one has an answer.
     */
    @Override
    public void refundDirect() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void refundReferenced() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void responseRequest() throws Exception
    {
        // Unlike the failure paths, success does not end the cycle: the state moves to
        // WaitForCommit, so the refund still awaits its commit step. If processing throws, that
        // transition is skipped and this state stays current.
        getContext().actionProcessResponseRefundDirect();
        getContext().setState(new WaitForCommit(getContext()));
    }

    @Override
    public void responseError() throws Exception
    {
        // Error response, invalid response and timeout each drop the refund and return to Idle
        // without passing through WaitForCommit.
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
