/*
 * A transient state that reports a failed request and hands control to Idle as soon as it is
 * entered. It implements AbstractState directly rather than extending DefaultState, so it repeats
 * the context check and the logger setup. Because enterState replaces it with Idle, no event is
 * expected while it is current, and every event method throws IllegalStateException.
 */
package com.velneria.timapi.statemachine.saferpay.states;

import com.velneria.timapi.Terminal;
import com.velneria.timapi.statemachine.saferpay.AbstractContext;
import com.velneria.timapi.statemachine.saferpay.AbstractState;

import java.util.logging.Logger;

public class ErrorState implements AbstractState {

    static final String CLASS_NAME = "com.velneria.timapi.statemachine.saferpay.states.ErrorState";
    protected Logger logger = null;

    private final AbstractContext context;

    /**
     * A null context is rejected up front. The logger name is the terminal's logger name plus the
     * package name with as many leading characters dropped as Terminal.LOGGER_NAME has, so the
     * package name must be at least that long or substring throws.
     */
    public ErrorState(final AbstractContext context) {

        if (context == null) {
            throw new IllegalArgumentException("context is null");

        }
        this.context = context;
        logger = Logger.getLogger(new StringBuilder().append(context.getTerminal().getLoggerName())
                .append(getClass().getPackage().getName().substring(Terminal.LOGGER_NAME.length())).toString());
    }

    /**
     * The failure is reported first and only then is Idle installed; Idle's enterState is where
     * the timeout is cancelled and stored data is cleared.
     */
    @Override
    public void enterState() throws Exception {
        getContext().actionErrorRequestFailed();
        getContext().setState(new Idle(getContext()));
    }

    /**
     * Nothing to undo, because enterState has already handed over to Idle.
     */
    @Override
    public void exitState() throws Exception {

    }

    @Override
    public void balance() throws Exception {
        throw new IllegalStateException("...");
    }

    /**
     * Not expected in this state
     * @throws Exception
     */
    @Override
    public void commit() throws Exception {
        throw new IllegalStateException("...");
    }

    /**
     * Not expected in this state
     * @throws Exception
     */
    @Override
    public void rollback() throws Exception {
        throw new IllegalStateException("...");
    }

    /**
     * Not expected in this state
     * @throws Exception
     */
    @Override
    public void requestAlias() throws Exception {
        throw new IllegalStateException("...");
    }

    /**
     * Not expected in this state
     * @throws Exception
     */
    @Override
    public void authorizeDirectCommit() throws Exception {
        throw new IllegalStateException("...");
    }

    @Override
    public void authorizeReferencedCommit() throws Exception {
        throw new IllegalStateException("...");
    }
    @Override
    public void authorizeDirect() throws Exception {
        throw new IllegalStateException("...");
    }
    @Override
    public void authorizeReferenced() throws Exception {
        throw new IllegalStateException("...");
    }
    @Override
    public void captureTransaction() throws Exception {
        throw new IllegalStateException("...");
    }
    @Override
    public void cancel() throws Exception {
        throw new IllegalStateException("...");
    }
    @Override
    public void refundDirect() throws Exception {
        throw new IllegalStateException("...");
    }
    @Override
    public void refundReferenced() throws Exception {
        throw new IllegalStateException("...");
    }

    /**
     * Responses and timeouts are rejected here as well, unlike the wait states, which handle them.
     */
    @Override
    public void responseRequest() throws Exception {
        throw new IllegalStateException("...");
    }

    @Override
    public void responseError() throws Exception {
        throw new IllegalStateException("...");
    }

    @Override
    public void responseInvalid() throws Exception {
        throw new IllegalStateException("...");
    }

    @Override
    public void timeout() throws Exception {
        throw new IllegalStateException("...");
    }

    public AbstractContext getContext() {
        return context;
    }

    @Override
    public String toString() {
        return getClass().getCanonicalName();
    }
}
