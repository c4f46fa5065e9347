/*
 * Models the saferpay state machine while a rollback is outstanding. Requests arriving meanwhile
 * are refused with the request-in-progress error and leave the state as it is. A successful
 * response is processed through the cancel response action and returns to Idle. The error,
 * invalid-response and timeout callbacks also return to Idle after reporting, so every outcome
 * closes the cycle.
 */
package com.velneria.timapi.statemachine.saferpay.states;

import com.velneria.timapi.statemachine.saferpay.AbstractContext;

public class WaitRollback extends DefaultState
{
	/**
	 * Fully qualified class name kept as a literal; it needs a manual edit if the class moves.
	 */
	static final String CLASS_NAME = "com.velneria.timapi.statemachine.saferpay.states.WaitRollback";

    public WaitRollback(AbstractContext context)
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

    /**
     * A cancel cannot interrupt a rollback that is already running; it is refused like the other
     * requests.
     */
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
        // A successful rollback answer goes through actionProcessResponseCancel, and then the
        // cycle ends in Idle. If that action throws, the state stays WaitRollback.
        getContext().actionProcessResponseCancel();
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
        // An invalid response is reported as a failed request and is not processed as a cancel.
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
