/*
 * Covers the wait for the response to a balance request. Every client request during the wait is
 * refused with a request-in-progress error, leaving the state unchanged. A successful response is
 * handled by the batch-close processor and the machine returns to Idle without a completion
 * notification. Error responses, invalid responses and timeouts report their error and also return
 * to Idle.
 */
package com.velneria.timapi.statemachine.saferpay.states;

import com.velneria.timapi.statemachine.saferpay.AbstractContext;

public class WaitBalance extends DefaultState
{
    /**
     * Constant with the fully qualified class name, package-visible.
     */
    static final String CLASS_NAME = "com.velneria.timapi.statemachine.saferpay.states.WaitBalance";

    public WaitBalance(AbstractContext context)
    {
        super(context);
    }

    /**
     * A second balance request, like any other request, is refused while this one is pending, and
     * the state does not change.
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

        // The balance response goes through the batch-close handler rather than a dedicated
        // balance handler. If it throws, setState is never reached and the machine stays in
        // WaitBalance.
        getContext().actionProcessResponseBatchClose();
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

        getContext().actionErrorTimeout();
        getContext().setState(new Idle(getContext()));
    }
}
