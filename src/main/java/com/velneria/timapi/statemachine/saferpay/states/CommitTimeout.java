package com.velneria.timapi.statemachine.saferpay.states;

import com.velneria.timapi.statemachine.saferpay.AbstractContext;

/**
 * State entered after a commit timed out; new requests are rejected as in progress until a
 * response, error or final timeout returns to Idle.
 */
public class CommitTimeout extends DefaultState {

    static final String CLASS_NAME = "com.velneria.timapi.statemachine.saferpay.states.CommitTimeout";

    public CommitTimeout(final AbstractContext context) {
        super(context);
    }

    /**
     * Rejected: a request is still in progress
     * @throws Exception
     */
    @Override
    public void balance() throws Exception {
        getContext().actionErrorRequestInProgress();
    }

    /**
     * Rejected: a request is still in progress
     * @throws Exception
     */
    @Override
    public void commit() throws Exception {
        getContext().actionErrorRequestInProgress();
    }

    /**
     * Rejected: a request is still in progress
     * @throws Exception
     */
    @Override
    public void requestAlias() throws Exception {
        getContext().actionErrorRequestInProgress();
    }

    /**
     * Every request operation in this state reports request-in-progress, with no transition.
     */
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
     * [CommitTimeout -> Idle]: late response received, processed as cancel response and reported as timeout
     * @throws Exception
     */
    @Override
    public void responseRequest() throws Exception {
        // A late success is handled as a cancel response and is still reported as a timeout, so
        // the caller never sees a completed commit.
        getContext().actionProcessResponseCancel();
        getContext().actionErrorTimeout();
        // Idle's enterState cancels the timeout and clears stored data, so it must run after the
        // response has been processed.
        getContext().setState(new Idle(getContext()));
    }

    /**
     * [CommitTimeout -> Idle]: error response received
     * @throws Exception
     */
    @Override
    public void responseError() throws Exception {
        getContext().actionProcessResponseError();
        getContext().setState(new Idle(getContext()));
    }

    /**
     * [CommitTimeout -> Idle]: invalid response received
     * @throws Exception
     */
    @Override
    public void responseInvalid() throws Exception {
        getContext().actionErrorRequestFailed();
        getContext().setState(new Idle(getContext()));
    }

    /**
     * [CommitTimeout -> Idle]: timeout expired
     * @throws Exception
     */
    @Override
    public void timeout() throws Exception {
        getContext().actionErrorTimeout();
        getContext().setState(new Idle(getContext()));
    }
}
