package com.velneria.timapi.statemachine.saferpay;

import com.velneria.timapi.Terminal;
import com.velneria.timapi.TimException;
import com.velneria.timapi.constants.ResultCode;
import com.velneria.timapi.statemachine.saferpay.states.ErrorState;
import com.velneria.timapi.statemachine.saferpay.states.Idle;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is the statemachine context. It has the ability to execute certain events
 * that will be handled by the current state and delegate actions to the internal implementation.
 *
 */
public abstract class AbstractContext {

    private AbstractState state;
    protected Logger logger = null;
    public static final String CLASS_NAME = AbstractContext.class.getName();

    /**
     * Startup the statemachine with state <code>Idle</code>.
     */
    public void start() {
        // The logger starts as null and is never assigned here. A subclass must set it before
        // start() or any event, or every method throws NullPointerException on its first line.
        logger.entering(CLASS_NAME, "start");
        // Clearing the field makes setState() skip exitState() on whatever state was current. A
        // restart therefore abandons that state without running its exit handler.
        state = null;
        setState(new Idle(this));
        logger.exiting(CLASS_NAME, "start");
    }

    /**
     * Sends the event balance to the state machine to be handled by the current state.
     * @throws TimException on error.
     */
    public void eventBalance() throws TimException {
        logger.entering(CLASS_NAME, "eventBalance");
        try {
            // The state field is null until start() has run, so calling an event earlier throws
            // NullPointerException. That exception falls into the Throwable branch, and building
            // its log message dereferences the null state again.
            state.balance();
        } catch (TimException rse) {
            // Only REQUEST_PENDING and SIXML_WRONG_STATE reach the caller, and the current state
            // is kept. Every other TimException is logged and swapped for an ErrorState
            // transition, so the caller sees a normal return. Every event method follows this same
            // pattern.
            if (rse.getResultCode() == ResultCode.REQUEST_PENDING || rse.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw rse;
            }
            logger.log(Level.SEVERE, "Sending event eventBalance failed on state " + state.getClass().getName() + " with no Fail-State set", rse);
            setState(new ErrorState(this));
            // Returning here skips the exiting log call, so a failed event has an entering trace
            // with no matching exit.
            return;
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventBalance failed on state " + state.getClass().getName() + " with no Fail-State set", e);
            setState(new ErrorState(this));
            return;
        }
        logger.exiting(CLASS_NAME, "eventBalance");
    }

    /**
     * Sends the event commit to the state machine to be handled by the current state.
     * @throws TimException on error.
     */
    public void eventCommit() throws TimException {
        logger.entering(CLASS_NAME, "eventCommit");
        try {
            state.commit();
        } catch (TimException rse) {
            if (rse.getResultCode() == ResultCode.REQUEST_PENDING || rse.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw rse;
            }
            logger.log(Level.SEVERE, "Sending event eventCommit failed on state " + state.getClass().getName() + " with no Fail-State set", rse);
            setState(new ErrorState(this));
            return;
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventCommit failed on state " + state.getClass().getName() + " with no Fail-State set", e);
            setState(new ErrorState(this));
            return;
        }
        logger.exiting(CLASS_NAME, "eventCommit");
    }

    /**
     * Sends the event rollback to the state machine to be handled by the current state.
     * @throws TimException on error.
     */
    public void eventRollback() throws TimException {
        logger.entering(CLASS_NAME, "eventRollback");
        try {
            state.rollback();
        } catch (TimException rse) {
            if (rse.getResultCode() == ResultCode.REQUEST_PENDING || rse.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw rse;
            }
            logger.log(Level.SEVERE, "Sending event eventRollback failed on state " + state.getClass().getName() + " with no Fail-State set", rse);
            setState(new ErrorState(this));
            return;
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventRollback failed on state " + state.getClass().getName() + " with no Fail-State set", e);
            setState(new ErrorState(this));
            return;
        }
        logger.exiting(CLASS_NAME, "eventRollback");
    }

    /**
     * Sends the event requestAlias to the state machine to be handled by the current state.
     * @throws TimException on error.
     */
    public void eventRequestAlias() throws TimException {
        logger.entering(CLASS_NAME, "eventRequestAlias");
        try {
            state.requestAlias();
        } catch (TimException rse) {
            if (rse.getResultCode() == ResultCode.REQUEST_PENDING || rse.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw rse;
            }
            logger.log(Level.SEVERE, "Sending event eventRequestAlias failed on state " + state.getClass().getName() + " with no Fail-State set", rse);
            setState(new ErrorState(this));
            return;
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventRequestAlias failed on state " + state.getClass().getName() + " with no Fail-State set", e);
            setState(new ErrorState(this));
            return;
        }
        logger.exiting(CLASS_NAME, "eventRequestAlias");
    }

    /**
     * Sends the event authorizeDirectCommit to the state machine to be handled by the current state.
     * @throws TimException on error.
     */
    public void eventAuthorizeDirectCommit() throws TimException {
        logger.entering(CLASS_NAME, "eventAuthorizeDirectCommit");
        try {
            state.authorizeDirectCommit();
        } catch (TimException rse) {
            if (rse.getResultCode() == ResultCode.REQUEST_PENDING || rse.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw rse;
            }
            logger.log(Level.SEVERE, "Sending event eventAuthorizeDirectCommit failed on state " + state.getClass().getName() + " with no Fail-State set", rse);
            setState(new ErrorState(this));
            return;
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventAuthorizeDirectCommit failed on state " + state.getClass().getName() + " with no Fail-State set", e);
            setState(new ErrorState(this));
            return;
        }
        logger.exiting(CLASS_NAME, "eventAuthorizeDirectCommit");
    }

    /**
     * Sends the event authorizeReferencedCommit to the state machine to be handled by the current state.
     * @throws TimException on error.
     */
    public void eventAuthorizeReferencedCommit() throws TimException {
        logger.entering(CLASS_NAME, "eventAuthorizeReferencedCommit");
        try {
            state.authorizeReferencedCommit();
        } catch (TimException rse) {
            if (rse.getResultCode() == ResultCode.REQUEST_PENDING || rse.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw rse;
            }
            logger.log(Level.SEVERE, "Sending event eventAuthorizeReferencedCommit failed on state " + state.getClass().getName() + " with no Fail-State set", rse);
            setState(new ErrorState(this));
            return;
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventAuthorizeReferencedCommit failed on state " + state.getClass().getName() + " with no Fail-State set", e);
            setState(new ErrorState(this));
            return;
        }
        logger.exiting(CLASS_NAME, "eventAuthorizeReferencedCommit");
    }

    /**
     * Sends the event authorizeDirect to the state machine to be handled by the current state.
     * @throws TimException on error.
     */
    public void eventAuthorizeDirect() throws TimException {
        logger.entering(CLASS_NAME, "eventAuthorizeDirect");
        try {
            state.authorizeDirect();
        } catch (TimException rse) {
            if (rse.getResultCode() == ResultCode.REQUEST_PENDING || rse.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw rse;
            }
            logger.log(Level.SEVERE, "Sending event eventAuthorizeDirect failed on state " + state.getClass().getName() + " with no Fail-State set", rse);
            setState(new ErrorState(this));
            return;
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventAuthorizeDirect failed on state " + state.getClass().getName() + " with no Fail-State set", e);
            setState(new ErrorState(this));
            return;
        }
        logger.exiting(CLASS_NAME, "eventAuthorizeDirect");
    }

    /**
     * Sends the event authorizeReferenced to the state machine to be handled by the current state.
     * @throws TimException on error.
     */
    public void eventAuthorizeReferenced() throws TimException {
        logger.entering(CLASS_NAME, "eventAuthorizeReferenced");
        try {
            state.authorizeReferenced();
        } catch (TimException rse) {
            if (rse.getResultCode() == ResultCode.REQUEST_PENDING || rse.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw rse;
            }
            logger.log(Level.SEVERE, "Sending event eventAuthorizeReferenced failed on state " + state.getClass().getName() + " with no Fail-State set", rse);
            setState(new ErrorState(this));
            return;
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventAuthorizeReferenced failed on state " + state.getClass().getName() + " with no Fail-State set", e);
            setState(new ErrorState(this));
            return;
        }
        logger.exiting(CLASS_NAME, "eventAuthorizeReferenced");
    }

    /**
     * Sends the event captureTransaction to the state machine to be handled by the current state.
     * @throws TimException on error.
     */
    public void eventCaptureTransaction() throws TimException {
        logger.entering(CLASS_NAME, "eventCaptureTransaction");
        try {
            state.captureTransaction();
        } catch (TimException rse) {
            if (rse.getResultCode() == ResultCode.REQUEST_PENDING || rse.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw rse;
            }
            logger.log(Level.SEVERE, "Sending event eventCaptureTransaction failed on state " + state.getClass().getName() + " with no Fail-State set", rse);
            setState(new ErrorState(this));
            return;
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventCaptureTransaction failed on state " + state.getClass().getName() + " with no Fail-State set", e);
            setState(new ErrorState(this));
            return;
        }
        logger.exiting(CLASS_NAME, "eventCaptureTransaction");
    }

    /**
     * Sends the event cancel to the state machine to be handled by the current state.
     * @throws TimException on error.
     */
    public void eventCancel() throws TimException {
        logger.entering(CLASS_NAME, "eventCancel");
        try {
            state.cancel();
        } catch (TimException rse) {
            if (rse.getResultCode() == ResultCode.REQUEST_PENDING || rse.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw rse;
            }
            logger.log(Level.SEVERE, "Sending event eventCancel failed on state " + state.getClass().getName() + " with no Fail-State set", rse);
            setState(new ErrorState(this));
            return;
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventCancel failed on state " + state.getClass().getName() + " with no Fail-State set", e);
            setState(new ErrorState(this));
            return;
        }
        logger.exiting(CLASS_NAME, "eventCancel");
    }

    /**
     * Sends the event refundDirect to the state machine to be handled by the current state.
     * @throws TimException on error.
     */
    public void eventRefundDirect() throws TimException {
        logger.entering(CLASS_NAME, "eventRefundDirect");
        try {
            state.refundDirect();
        } catch (TimException rse) {
            if (rse.getResultCode() == ResultCode.REQUEST_PENDING || rse.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw rse;
            }
            logger.log(Level.SEVERE, "Sending event eventRefundDirect failed on state " + state.getClass().getName() + " with no Fail-State set", rse);
            setState(new ErrorState(this));
            return;
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventRefundDirect failed on state " + state.getClass().getName() + " with no Fail-State set", e);
            setState(new ErrorState(this));
            return;
        }
        logger.exiting(CLASS_NAME, "eventRefundDirect");
    }

    /**
     * Sends the event refundReferenced to the state machine to be handled by the current state.
     * @throws TimException on error.
     */
    public void eventRefundReferenced() throws TimException {
        logger.entering(CLASS_NAME, "eventRefundReferenced");
        try {
            state.refundReferenced();
        } catch (TimException rse) {
            if (rse.getResultCode() == ResultCode.REQUEST_PENDING || rse.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw rse;
            }
            logger.log(Level.SEVERE, "Sending event eventRefundReferenced failed on state " + state.getClass().getName() + " with no Fail-State set", rse);
            setState(new ErrorState(this));
            return;
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventRefundReferenced failed on state " + state.getClass().getName() + " with no Fail-State set", e);
            setState(new ErrorState(this));
            return;
        }
        logger.exiting(CLASS_NAME, "eventRefundReferenced");
    }

    /**
     * Sends the event responseRequest to the state machine to be handled by the current state.
     * @throws TimException on error.
     */
    public void eventResponseRequest() throws TimException {
        logger.entering(CLASS_NAME, "eventResponseRequest");
        try {
            state.responseRequest();
        } catch (TimException rse) {
            if (rse.getResultCode() == ResultCode.REQUEST_PENDING || rse.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw rse;
            }
            logger.log(Level.SEVERE, "Sending event eventResponseRequest failed on state " + state.getClass().getName() + " with no Fail-State set", rse);
            setState(new ErrorState(this));
            return;
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventResponseRequest failed on state " + state.getClass().getName() + " with no Fail-State set", e);
            setState(new ErrorState(this));
            return;
        }
        logger.exiting(CLASS_NAME, "eventResponseRequest");
    }

    /**
     * Sends the event responseError to the state machine to be handled by the current state.
     * @throws TimException on error.
     */
    public void eventResponseError() throws TimException {
        logger.entering(CLASS_NAME, "eventResponseError");
        try {
            state.responseError();
        } catch (TimException rse) {
            if (rse.getResultCode() == ResultCode.REQUEST_PENDING || rse.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw rse;
            }
            logger.log(Level.SEVERE, "Sending event eventResponseError failed on state " + state.getClass().getName() + " with no Fail-State set", rse);
            setState(new ErrorState(this));
            return;
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventResponseError failed on state " + state.getClass().getName() + " with no Fail-State set", e);
            setState(new ErrorState(this));
            return;
        }
        logger.exiting(CLASS_NAME, "eventResponseError");
    }

    /**
     * Sends the event responseInvalid to the state machine to be handled by the current state.
     * @throws TimException on error.
     */
    public void eventResponseInvalid() throws TimException {
        logger.entering(CLASS_NAME, "eventResponseInvalid");
        try {
            state.responseInvalid();
        } catch (TimException rse) {
            if (rse.getResultCode() == ResultCode.REQUEST_PENDING || rse.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw rse;
            }
            logger.log(Level.SEVERE, "Sending event eventResponseInvalid failed on state " + state.getClass().getName() + " with no Fail-State set", rse);
            setState(new ErrorState(this));
            return;
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventResponseInvalid failed on state " + state.getClass().getName() + " with no Fail-State set", e);
            setState(new ErrorState(this));
            return;
        }
        logger.exiting(CLASS_NAME, "eventResponseInvalid");
    }

    /**
     * Sends the event timeout to the state machine to be handled by the current state.
     * @throws TimException on error.
     */
    public void eventTimeout() throws TimException {
        logger.entering(CLASS_NAME, "eventTimeout");
        try {
            state.timeout();
        } catch (TimException rse) {
            if (rse.getResultCode() == ResultCode.REQUEST_PENDING || rse.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw rse;
            }
            logger.log(Level.SEVERE, "Sending event eventTimeout failed on state " + state.getClass().getName() + " with no Fail-State set", rse);
            setState(new ErrorState(this));
            return;
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventTimeout failed on state " + state.getClass().getName() + " with no Fail-State set", e);
            setState(new ErrorState(this));
            return;
        }
        logger.exiting(CLASS_NAME, "eventTimeout");
    }

    /**
     * This returns the live current state, which may be an ErrorState installed by a failed event
     * or transition.
     */
    public AbstractState getState() {
        return state;
    }

    /**
     * Sets <code>state</code> as the new state of the state machine.
     *
     * @param state
     *            state to be set as the new state of the state machine.
     */
    public void setState(final AbstractState state) {
        // The new state is passed to the entering log only at FINEST, so its toString() runs only
        // when that level is enabled.
        if (logger.isLoggable(Level.FINEST)) {
            logger.entering(CLASS_NAME, "setState", state);
        } else {
            logger.entering(CLASS_NAME, "setState");
        }
        // A null state is rejected before the current state is exited, so this argument check
        // leaves the machine unchanged.
        if (state == null) {
            throw new IllegalArgumentException("state is null");
        }

        // On the first transition after start() the field is null, so no exit handler runs. This
        // is why start() clears the field before installing Idle.
        if (this.state != null) {
            try {
                // The exit handler runs before the field changes. A handler that reads getState()
                // still sees itself, and a transition it starts from here is later overwritten by
                // the assignment below.
                this.state.exitState();
            } catch (Throwable e) {
                logger.log(Level.SEVERE, "Exit state failed on state " + this.state.getClass().getName() + " with no Fail-State set", e);
                // If exiting fails, the requested state is dropped and the machine goes to
                // ErrorState. The failing state is cleared first, so the recursive call does not
                // run its exitState() a second time.
                this.state = null;
                setState(new ErrorState(this));
                return;
            }
        }

        // The new state is current before enterState() runs. An entry handler can therefore call
        // setState() itself to chain straight into another state, and that nested transition exits
        // this state first.
        this.state = state;

        try {
            state.enterState();
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Enter state failed on state " + state.getClass().getName() + " with no Fail-State set", e);
            // If entering fails, the machine falls back to ErrorState. That transition first calls
            // exitState() on the state that failed to enter. The recursion ends only once an
            // ErrorState enters without throwing.
            setState(new ErrorState(this));
        }
        logger.exiting(CLASS_NAME, "setState");
    }

    /*
     * General Actions
     */

    /**
     * Initialize a SIXML request
     * @throws Exception
     */
    public abstract void actionInitialize() throws Exception;

    /**
     * Checks if the transaction is capturable.
     * @throws Exception
     */
    public abstract void actionCheckTransactionCapturable() throws Exception;

    /**
     * Checks if the transaction can be canceled.
     * @throws Exception
     */
    public abstract void actionCheckTransactionCancelable() throws Exception;

    /**
     * Arms the request timeout
     * @throws Exception
     */
    public abstract void actionArmTimeoutRequest() throws Exception;

    /**
     * Arms the commit timeout
     * @throws Exception
     */
    public abstract void actionArmTimeoutCommit() throws Exception;

    /**
     * Cancels the timeout
     * @throws Exception
     */
    public abstract void actionCancelTimeout() throws Exception;

    /**
     * @return This terminal which this state machine controls
     */
    public abstract Terminal getTerminal();

    /**
     * @return Auto committing is enabled
     */
    public abstract boolean conditionIsEnabledAutoCommit();

    /*
     * SIXML I/O Actions
     */

    public abstract void actionBatchClose() throws Exception;

    /**
     * The SIXML I/O actions below send a request. Each one appears to pair with an
     * actionProcessResponse method of the same suffix that handles the reply.
     */
    public abstract void actionTransactionLookup() throws Exception;

    public abstract void actionAuthorize() throws Exception;

    public abstract void actionAuthorizeReferenced() throws Exception;

    public abstract void actionAuthorizeDirect() throws Exception;

    public abstract void actionCapture() throws Exception;

    public abstract void actionCancel() throws Exception;

    public abstract void actionRefund() throws Exception;

    public abstract void actionRefundDirect() throws Exception;

    public abstract void actionInsertAlias() throws Exception;

    /*
     * SIXML Processing Actions
     */

    public abstract void actionProcessResponseBatchClose() throws Exception;

    /**
     * This is the response side of actionTransactionLookup.
     */
    public abstract void actionProcessResponseTransactionLookup() throws Exception;

    public abstract void actionProcessResponseAuthorize() throws Exception;

    public abstract void actionProcessResponseAuthorizeReferenced() throws Exception;

    public abstract void actionProcessResponseAuthorizeDirect() throws Exception;

    public abstract void actionProcessResponseCapture() throws Exception;

    public abstract void actionProcessResponseCancel() throws Exception;

    public abstract void actionProcessResponseRefund() throws Exception;

    public abstract void actionProcessResponseRefundDirect() throws Exception;

    public abstract void actionProcessResponseInsertAlias() throws Exception;

    /*
     * Help Processing Actions
     */

    public abstract void actionProcessResponseInitialize() throws Exception;

    /**
     * This handles an error reply from the terminal, as opposed to the actionError methods below
     * that raise local errors.
     */
    public abstract void actionProcessResponseError() throws Exception;

    public abstract void actionClearStoredData() throws Exception;

    public abstract void actionNotifyTransactionCompleted() throws Exception;

    public abstract void actionNotifyCommitCompleted() throws Exception;

    /**
     * This presumably backs the REQUEST_PENDING result that the event methods let through to the
     * caller.
     */
    public abstract void actionErrorRequestInProgress() throws Exception;

    /**
     * This presumably backs the SIXML_WRONG_STATE result that the event methods let through to the
     * caller.
     */
    public abstract void actionErrorWrongState() throws Exception;

    public abstract void actionErrorTimeout() throws Exception;

    public abstract void actionErrorDisabledFeature() throws Exception;

    public abstract void actionErrorRequestFailed() throws Exception;
}
