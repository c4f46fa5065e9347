/*
 * Waits for a transaction lookup that comes before a capture. Any client request made during the
 * wait is turned down with a request-in-progress error. A lookup response is processed, the
 * transaction is checked for being capturable, and the machine moves to WaitForCommit, whose code
 * issues the capture. Errors, invalid responses and timeouts report their failure and return to
 * Idle.
 */
package com.velneria.timapi.statemachine.saferpay.states;

import com.velneria.timapi.statemachine.saferpay.AbstractContext;

public class WaitCaptureLookup extends DefaultState
{
    /**
     * Package-visible constant holding the fully qualified class name.
     */
    static final String CLASS_NAME = "com.velneria.timapi.statemachine.saferpay.states.WaitCaptureLookup";

    public WaitCaptureLookup(AbstractContext context)
    {
        super(context);
    }

    /**
     * Rejects the request while the lookup is outstanding and leaves the state as it is. Every
     * request method here does the same.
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

        // No capture is sent here, unlike the cancel lookup, which sends its cancel directly; the
        // capture is left to WaitForCommit. A throwing capturable check skips the state change.
        getContext().actionProcessResponseTransactionLookup();
        getContext().actionCheckTransactionCapturable();
        getContext().setState(new WaitForCommit(getContext()));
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
