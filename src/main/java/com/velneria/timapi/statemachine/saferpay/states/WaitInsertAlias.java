/*
 * Models the saferpay state machine while an alias insert request is outstanding. Each request
 * method refuses a new request with the context's request-in-progress error and leaves the state
 * unchanged. Each of the four outcome callbacks (response, error response, invalid response,
 * timeout) runs one context action and then moves the context to a new Idle object, which ends the
 * request cycle.
 */
package com.velneria.timapi.statemachine.saferpay.states;

import com.velneria.timapi.statemachine.saferpay.AbstractContext;

public class WaitInsertAlias extends DefaultState
{
	/**
	 * Holds this class's fully qualified name as a string literal; it is not derived from the
	 * class, so a rename or package move must update it by hand.
	 */
	static final String CLASS_NAME = "com.velneria.timapi.statemachine.saferpay.states.WaitInsertAlias";

    public WaitInsertAlias(AbstractContext context)
    {
        super(context);
    }

    /**
     * Refusing here stops a second request from starting before the insert is answered. The other
     * request methods below do the same, and that includes cancel, which this state does not
     * forward.
     */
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

    @Override
    public void refundReferenced() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void responseRequest() throws Exception
    {
        // The response is processed while this state is still current; if that action throws, the
        // setState call is skipped and the context stays in WaitInsertAlias.
        getContext().actionProcessResponseInsertAlias();
        getContext().setState(new Idle(getContext()));
    }

    @Override
    public void responseError() throws Exception
    {
        getContext().actionProcessResponseError();
        getContext().setState(new Idle(getContext()));
    }

    @Override
    public void responseInvalid() throws Exception
    {
        // An invalid response is reported as a failed request instead of being processed, yet the
        // cycle still ends in Idle.
        getContext().actionErrorRequestFailed();
        getContext().setState(new Idle(getContext()));
    }

    @Override
    public void timeout() throws Exception
    {
        // A timeout ends the wait the same way as the error paths do: report it first, then return
        // to Idle.
        getContext().actionErrorTimeout();
        getContext().setState(new Idle(getContext()));
    }
}
