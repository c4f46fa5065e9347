/*
 * Waits for the capture response after a client committed explicitly from WaitForCommit. While
 * waiting, every client request, including a second commit, is refused with a request-in-progress
 * error. A successful capture response is processed, commit completion is notified and the machine
 * returns to Idle. Error responses, invalid responses and timeouts report their failure and return
 * to Idle as well.
 */
package com.velneria.timapi.statemachine.saferpay.states;

import com.velneria.timapi.statemachine.saferpay.AbstractContext;

public class WaitCommitExplicit extends DefaultState
{
    /**
     * Package-visible constant with the fully qualified name of this class.
     */
    static final String CLASS_NAME = "com.velneria.timapi.statemachine.saferpay.states.WaitCommitExplicit";

    public WaitCommitExplicit(AbstractContext context)
    {
        super(context);
    }

    @Override
    public void balance() throws Exception
    {

        getContext().actionErrorRequestInProgress();
    }

    /**
     * A second commit is refused because the capture from the first is already pending.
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

        // Notifies commit completion, not transaction completion. WaitForCommit's manual branch
        // already notified transaction completion, so this marks the end of the commit step.
        getContext().actionProcessResponseCapture();
        getContext().actionNotifyCommitCompleted();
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

        // A timeout here goes to Idle after reporting, unlike WaitForCommit, whose timeout cancels
        // the transaction.
        getContext().actionErrorTimeout();
        getContext().setState(new Idle(getContext()));
    }
}
