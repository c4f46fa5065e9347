/*
 * Holds an authorized or looked-up transaction until it is captured or cancelled. On entry,
 * auto-commit starts the capture at once and passes control to WaitCommitAutomatic. Otherwise the
 * running timeout is replaced by a commit timeout, the transaction is reported complete, and the
 * machine waits. Commit then sends the capture and moves to WaitCommitExplicit, rollback cancels
 * and moves to WaitRollback, and a timeout cancels and moves to CommitTimeout.
 */
package com.velneria.timapi.statemachine.saferpay.states;

import com.velneria.timapi.statemachine.saferpay.AbstractContext;

public class WaitForCommit extends DefaultState
{
    /**
     * Package-visible constant holding this class's fully qualified name.
     */
    static final String CLASS_NAME = "com.velneria.timapi.statemachine.saferpay.states.WaitForCommit";

    public WaitForCommit(AbstractContext context)
    {
        super(context);
    }

    @Override
    public void enterState() throws Exception
    {

        // Base entry work runs first, before any action below or the possible transition to
        // WaitCommitAutomatic.
        super.enterState();

        // With auto-commit the capture starts right away; otherwise wait for an explicit commit or rollback.
        if (getContext().conditionIsEnabledAutoCommit())
        {

            getContext().actionCapture();
            getContext().setState(new WaitCommitAutomatic(getContext()));
        }
        else
        {

            // The pending timeout is cancelled before the commit timeout is armed. Swapping the
            // two calls would run the cancel after arming.
            getContext().actionCancelTimeout();
            getContext().actionArmTimeoutCommit();
            // Notified here, before any commit or rollback, so the transaction is reported
            // complete while still uncommitted.
            getContext().actionNotifyTransactionCompleted();
        }
    }

    @Override
    public void balance() throws Exception
    {

        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void commit() throws Exception
    {

        getContext().actionCapture();
        getContext().setState(new WaitCommitExplicit(getContext()));
    }

    @Override
    public void rollback() throws Exception
    {

        getContext().actionCancel();
        getContext().setState(new WaitRollback(getContext()));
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

        // Unlike the other waiting states, a timeout here does not fall back to Idle but cancels
        // the transaction and moves to CommitTimeout.
        getContext().actionCancel();
        getContext().setState(new CommitTimeout(getContext()));
    }
}
