package com.velneria.timapi.statemachine.saferpay.states;

import com.velneria.timapi.Terminal;
import com.velneria.timapi.statemachine.saferpay.AbstractContext;
import com.velneria.timapi.statemachine.saferpay.AbstractState;

import java.util.logging.Logger;

/**
 * Base state: request operations report wrong state, while responses, timeouts, rollback and
 * requestAlias throw unless a subclass overrides them.
 */
public class DefaultState implements AbstractState {

    static final String CLASS_NAME = "com.velneria.timapi.statemachine.saferpay.states.DefaultState";
    protected Logger logger = null;

    private final AbstractContext context;

    public DefaultState(final AbstractContext context) {
        // The context is required because every action and transition goes through it.
        if (context == null) {
            throw new IllegalArgumentException("context is null");

        }
        this.context = context;
        // The logger name is the terminal's logger name plus this package path minus the
        // Terminal.LOGGER_NAME prefix; the package must start with that prefix or substring
        // throws.
        logger = Logger.getLogger(new StringBuilder().append(context.getTerminal().getLoggerName())
                .append(getClass().getPackage().getName().substring(Terminal.LOGGER_NAME.length())).toString());
    }

    /**
     * Not allowed in this state: reports wrong state
     * @throws Exception
     */
    @Override
    public void balance() throws Exception {
        getContext().actionErrorWrongState();
    }

    /**
     * Not allowed in this state: reports wrong state
     * @throws Exception
     */
    @Override
    public void commit() throws Exception {
        getContext().actionErrorWrongState();
    }

    /**
     * Rollback is not supported
     * @throws Exception
     */
    @Override
    public void rollback() throws Exception {
        // Rollback always throws, in every state that does not override it.
        throw new IllegalStateException("...");
    }

    /**
     * Not expected in this state
     * @throws Exception
     */
    @Override
    public void requestAlias() throws Exception {
        // Unlike the other requests, requestAlias throws instead of reporting wrong state, so
        // states that accept it must override it.
        throw new IllegalStateException("...");
    }

    /**
     * Not allowed in this state: reports wrong state
     * @throws Exception
     */
    @Override
    public void authorizeDirectCommit() throws Exception {
        getContext().actionErrorWrongState();
    }

    @Override
    public void authorizeReferencedCommit() throws Exception {
        getContext().actionErrorWrongState();
    }

    @Override
    public void authorizeDirect() throws Exception {
        getContext().actionErrorWrongState();
    }
    @Override
    public void authorizeReferenced() throws Exception {
        getContext().actionErrorWrongState();
    }

    @Override
    public void captureTransaction() throws Exception {
        getContext().actionErrorWrongState();
    }
    @Override
    public void cancel() throws Exception {
        getContext().actionErrorWrongState();
    }
    @Override
    public void refundDirect() throws Exception {
        getContext().actionErrorWrongState();
    }
    @Override
    public void refundReferenced() throws Exception {
    	getContext().actionErrorWrongState();
    }
    /**
     * Not expected in this state
     * @throws Exception
     */
    @Override
    public void responseRequest() throws Exception {
        // An unexpected response in a state that does not wait for one throws rather than being
        // ignored.
        throw new IllegalStateException("...");
    }

    /**
     * Not expected in this state
     * @throws Exception
     */
    @Override
    public void responseError() throws Exception {
        throw new IllegalStateException("...");
    }

    /**
     * Not expected in this state
     * @throws Exception
     */
    @Override
    public void responseInvalid() throws Exception {
        throw new IllegalStateException("...");
    }

    /**
     * Not expected in this state
     * @throws Exception
     */
    @Override
    public void timeout() throws Exception {
        throw new IllegalStateException("...");
    }

    /**
     * No-op hooks that subclasses override to run actions on entry or exit.
     */
    @Override
    public void enterState() throws Exception {
    }

    @Override
    public void exitState() throws Exception { 
    }

    public AbstractContext getContext() {
        return context;
    }

    @Override
    public String toString() {
        return getClass().getCanonicalName();
    }
}
