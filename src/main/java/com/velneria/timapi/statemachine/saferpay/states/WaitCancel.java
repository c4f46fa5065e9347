/*
 * Waits for the response to a cancel request; one path into it is WaitCancelLookup, after that
 * state has issued the cancel. Each client request meanwhile is refused with a request-in-progress
 * error and the state is kept. On success the cancel result is processed, completion is notified
 * and the machine returns to Idle. Errors, invalid responses and timeouts report the failure and
 * return to Idle.
 */
package com.velneria.timapi.statemachine.saferpay.states;

import com.velneria.timapi.statemachine.saferpay.AbstractContext;

public class WaitCancel extends DefaultState
{
    /**
     * Package-visible constant giving this class's full name.
     */
    static final String CLASS_NAME = "com.velneria.timapi.statemachine.saferpay.states.WaitCancel";

    public WaitCancel(AbstractContext context)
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
     * A repeated cancel while one is pending is refused like every other request, not sent again.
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

        // Processing, notification and the move to Idle run in this order. An exception in either
        // action leaves the machine in WaitCancel.
        getContext().actionProcessResponseCancel();
        getContext().actionNotifyTransactionCompleted();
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

        getContext().actionErrorRequestFailed();
        getContext().setState(new Idle(getContext()));
    }

    @Override
    public void timeout() throws Exception
    {

        // A timeout is reported as an error and the machine returns to Idle; no further request is
        // made.
        getContext().actionErrorTimeout();
        getContext().setState(new Idle(getContext()));
    }
}
