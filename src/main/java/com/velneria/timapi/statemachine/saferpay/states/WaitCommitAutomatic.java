/*
 * Waits for the capture response when the capture was started automatically by WaitForCommit under
 * auto-commit. Client requests arriving in the meantime are refused with a request-in-progress
 * error and leave the state as it is. A successful capture response is processed, the transaction
 * is reported complete and the machine returns to Idle. Error, invalid and timeout events report
 * their failure and also return to Idle.
 */
package com.velneria.timapi.statemachine.saferpay.states;

import com.velneria.timapi.statemachine.saferpay.AbstractContext;

public class WaitCommitAutomatic extends DefaultState
{
    /**
     * Constant naming this class fully, visible within the package.
     */
    static final String CLASS_NAME = "com.velneria.timapi.statemachine.saferpay.states.WaitCommitAutomatic";

    public WaitCommitAutomatic(AbstractContext context)
    {
        super(context);
    }

    @Override
    public void balance() throws Exception
    {

        getContext().actionErrorRequestInProgress();
    }

    /**
     * Commit is refused here like any other request, since WaitForCommit has already sent the
     * capture without one.
     */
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

        // Reports transaction completion rather than commit completion, which is what
        // WaitCommitExplicit uses. WaitForCommit's auto-commit branch issues no notice of its own,
        // so the notice is given here.
        getContext().actionProcessResponseCapture();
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
