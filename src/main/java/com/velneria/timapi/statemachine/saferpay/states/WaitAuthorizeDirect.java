/*
 * Waits for the answer to a direct authorization started from Idle. New requests are turned away
 * as request-in-progress instead of getting DefaultState's wrong-state report. Each response or
 * timeout event runs its handler and then returns to Idle. Rollback is inherited and throws.
 */
package com.velneria.timapi.statemachine.saferpay.states;

import com.velneria.timapi.statemachine.saferpay.AbstractContext;

public class WaitAuthorizeDirect extends DefaultState {

    static final String CLASS_NAME = "com.velneria.timapi.statemachine.saferpay.states.WaitAuthorizeDirect";

    public WaitAuthorizeDirect(AbstractContext context) {
        super(context);
    }

    /**
     * Every request event in this state gets the same rejection.
     */
    @Override
    public void balance() throws Exception {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void commit() throws Exception {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void requestAlias() throws Exception {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void authorizeDirectCommit() throws Exception {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void authorizeReferencedCommit() throws Exception {
        getContext().actionErrorRequestInProgress();
    }
    @Override
    public void authorizeDirect() throws Exception {
        getContext().actionErrorRequestInProgress();
    }
    @Override
    public void authorizeReferenced() throws Exception {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void captureTransaction() throws Exception {
        getContext().actionErrorRequestInProgress();
    }
    @Override
    public void cancel() throws Exception {
        getContext().actionErrorRequestInProgress();
    }
    @Override
    public void refundDirect() throws Exception {
        getContext().actionErrorRequestInProgress();
    }
    @Override
    public void refundReferenced() throws Exception {
        getContext().actionErrorRequestInProgress();
    }

    /**
     * [WaitAuthorizeDirect -> Idle]: authorize response received
     * @throws Exception
     */
    @Override
    public void responseRequest() throws Exception {
        // Only this success path sends the completion notice, and it does so after the response
        // has been processed.
        getContext().actionProcessResponseAuthorizeDirect();
        getContext().actionNotifyTransactionCompleted();
        getContext().setState(new Idle(getContext()));
    }

    /**
     * [WaitAuthorizeDirect -> Idle]: error response received
     * @throws Exception
     */
    @Override
    public void responseError() throws Exception {
        // An error response is processed, but no completion notice is sent.
        getContext().actionProcessResponseError();
        getContext().setState(new Idle(getContext()));
    }

    /**
     * [WaitAuthorizeDirect -> Idle]: invalid response received
     * @throws Exception
     */
    @Override
    public void responseInvalid() throws Exception {
        // Reported through actionErrorRequestFailed, the same action that ErrorState uses on
        // entry.
        getContext().actionErrorRequestFailed();
        getContext().setState(new Idle(getContext()));
    }

    /**
     * [WaitAuthorizeDirect -> Idle]: no response received -> error timeout
     * @throws Exception
     */
    @Override
    public void timeout() throws Exception {
        // After a timeout, Idle has no handler for responses, so a late answer would reach
        // DefaultState.responseRequest and throw; CommitTimeout, by contrast, processes late
        // answers.
        getContext().actionErrorTimeout();
        getContext().setState(new Idle(getContext()));
    }
}
