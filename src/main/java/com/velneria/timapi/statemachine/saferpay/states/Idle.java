/*
 * Resting state between requests. Each request event first calls one context action to start the
 * work and then installs the wait state that handles the answer. Commit, rollback, responses and
 * timeouts fall through to DefaultState.
 */
package com.velneria.timapi.statemachine.saferpay.states;

import com.velneria.timapi.statemachine.saferpay.AbstractContext;

public class Idle extends DefaultState {

    static final String CLASS_NAME = "com.velneria.timapi.statemachine.saferpay.states.Idle";

    public Idle(final AbstractContext context) {
        super(context);
    }

    @Override
    public void enterState() throws Exception {

        super.enterState();

        // The timer is cancelled because a timeout arriving in Idle would reach
        // DefaultState.timeout and throw. Stored data is cleared on every entry, whichever request
        // has just finished.
        getContext().actionCancelTimeout();
        getContext().actionClearStoredData();
    }

    @Override
    public void balance() throws Exception {
        getContext().actionBatchClose();
        getContext().setState(new WaitBalance(getContext()));
    }

    @Override
    public void requestAlias() throws Exception {
        getContext().actionInsertAlias();
        getContext().setState(new WaitInsertAlias(getContext()));
    }

    @Override
    public void authorizeDirectCommit() throws Exception {
        // The commit variants share their action with the plain variants and differ only in the
        // wait state they install.
        getContext().actionAuthorizeDirect();
        getContext().setState(new WaitAuthorizeDirectCommit(getContext()));
    }

    @Override
    public void authorizeReferencedCommit() throws Exception {
        getContext().actionAuthorizeReferenced();
        getContext().setState(new WaitAuthorizeReferencedCommit(getContext()));
    }

    @Override
    public void authorizeDirect() throws Exception {
        getContext().actionAuthorizeDirect();
        getContext().setState(new WaitAuthorizeDirect(getContext()));
    }

    @Override
    public void authorizeReferenced() throws Exception {
        getContext().actionAuthorizeReferenced();
        getContext().setState(new WaitAuthorizeReferenced(getContext()));
    }

    @Override
    public void captureTransaction() throws Exception {
        // Capture and cancel both start with a transaction lookup; the wait state that is
        // installed decides what follows.
        getContext().actionTransactionLookup();
        getContext().setState(new WaitCaptureLookup(getContext()));
    }

    @Override
    public void cancel() throws Exception {
        getContext().actionTransactionLookup();
        getContext().setState(new WaitCancelLookup(getContext()));
    }

    @Override
    public void refundDirect() throws Exception {
        getContext().actionRefundDirect();
        getContext().setState(new WaitRefundDirect(getContext()));
    }

    @Override
    public void refundReferenced() throws Exception {
        // Uses actionRefund, not an action specific to referenced refunds.
        getContext().actionRefund();
        getContext().setState(new WaitRefundReferenced(getContext()));
    }

}
