/*
 * Models waiting for the response to a referenced authorization that needs no later commit. While
 * waiting, each client request is turned away with a request-in-progress error and the state is
 * kept. On a successful response the result is processed, completion is notified and the machine
 * returns straight to Idle. Errors, invalid responses and timeouts report their failure and also
 * go back to Idle.
 */
package com.velneria.timapi.statemachine.saferpay.states;

import com.velneria.timapi.statemachine.saferpay.AbstractContext;

public class WaitAuthorizeReferenced extends DefaultState
{
    /**
     * Constant carrying this class's fully qualified name, visible within the package.
     */
    static final String CLASS_NAME = "com.velneria.timapi.statemachine.saferpay.states.WaitAuthorizeReferenced";

    public WaitAuthorizeReferenced(AbstractContext context)
    {
        super(context);
    }

    /**
     * Refuses the call because a request is outstanding, and the state is not changed. The
     * remaining request methods repeat this.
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

        // Unlike the commit variant, no WaitForCommit step follows: the transaction is reported
        // complete here and the machine goes to Idle. Notification comes only after processing has
        // returned without an exception.
        getContext().actionProcessResponseAuthorizeReferenced();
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

        getContext().actionErrorTimeout();
        getContext().setState(new Idle(getContext()));
    }
}
