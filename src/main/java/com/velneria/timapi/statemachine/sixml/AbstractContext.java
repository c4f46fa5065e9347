/*
 * Routes named events to the current state object of a state machine and owns the rule for moving
 * between states. Each eventXxx method calls the handler of the same name, with a lower-case first
 * letter, on the current AbstractState. A TimException whose result code is REQUEST_PENDING or
 * SIXML_WRONG_STATE goes back to the caller with the state unchanged; any other failure is logged
 * and the machine is moved to ErrorState. setState runs the old state's exitState, stores the new
 * state and runs its enterState, and falls back to ErrorState when either step throws. start must
 * run first because the state field is null until it installs Initial, and a subclass must set the
 * logger and supply getTerminal, the condition*() queries and the action*() operations.
 */
package com.velneria.timapi.statemachine.sixml;

import com.velneria.timapi.Terminal;
import com.velneria.timapi.TimException;
import com.velneria.timapi.constants.ResultCode;
import com.velneria.timapi.statemachine.sixml.states.ErrorState;
import com.velneria.timapi.statemachine.sixml.states.Initial;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract state machine context implementation of all SixML state machines. <br/>
 * All standard events of a SixML state machine are included in the enclosed methods eventXXXX() 
 * which allow their processing. <br/>
 * Each derivation of this class defines the behavior of a SixML state machine implementation
 */
public abstract class AbstractContext {
    
	/** Name of the enclosed class used for logging */
	public static final String CLASS_NAME = AbstractContext.class.getName();
	
	/** Logger used within this class */
	protected Logger logger = null;
	
	/** Current state of the state machine */
	private AbstractState state;
	
	/**
	 * Starting the state machine
	 */
	public void start() {
	    // The logger field is null until a subclass assigns it, so that assignment has to happen
	    // before start or any event method is called, because this is the first use of the logger.
	    logger.entering(CLASS_NAME, "start");
	    // Clearing the field makes setState skip its exit step, so a restart drops whatever state
	    // was current without calling its exitState.
	    this.state = null;
	    // Initial is built with this context and entered through setState, so if Initial's
	    // enterState throws, the machine is already in ErrorState when start returns.
	    setState(new Initial(this));
	    logger.exiting(CLASS_NAME, "start");
	}
	
    /**********************************************************************************************
    * standard events starting with event*()
    ***********************************************************************************************/
    
    public void eventActivate() throws TimException{
	// The event methods below all repeat this pattern: log the entry, forward to the matching
	// handler of the current state, then either rethrow the failure or move to ErrorState. Calling
	// any of them before start leaves nothing to forward to, because the state field is still
	// null.
	logger.entering(CLASS_NAME, "eventActivate");
        try {
           // The current state alone decides what activate does now. This method adds no check of
           // its own on which states accept the event.
           this.state.activate();
        } catch (TimException e) {
            // Only these two result codes leave the machine where it is and reach the caller. For
            // example, if a state throws TimException with REQUEST_PENDING, that state stays
            // current and the caller gets the same exception. A TimException with any other code
            // falls into the else branch.
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
                // The class name is read from the field after the handler has run. If the handler
                // switched states before throwing, the log names the newer state, not the one that
                // received the event.
                logger.log(Level.SEVERE, "Sending event eventActivate failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                // ErrorState is entered through setState, so the state current at this point still
                // gets its exitState call first.
                this.setState(new ErrorState(this));
                // The early return skips the exiting trace, and the caller gets no exception. A
                // failure handled here shows only as the changed state and the SEVERE log record.
                return;
            }
        } catch (Throwable e) {
            // Throwable also covers runtime exceptions and Errors thrown by the handler. All of
            // them are treated like a TimException with a code that is not rethrown.
            logger.log(Level.SEVERE, "Sending event eventActivate failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	// Reached only when the handler returned normally. Both failure paths leave the method before
	// this line.
	logger.exiting(CLASS_NAME, "eventActivate");
    }
    
    /**
     * Forwards to applicationInformation on the current state, with the same outcome rules as the
     * other events: two result codes are rethrown and anything else ends in ErrorState.
     */
    public void eventApplicationInformation() throws TimException{
	logger.entering(CLASS_NAME, "eventApplicationInformation");
        try {
           this.state.applicationInformation();
        } catch (TimException e) {
            // Example: a TimException with SIXML_WRONG_STATE is rethrown and the state stays. One
            // carrying any other result code is logged, the machine moves to ErrorState, and the
            // caller sees a normal return.
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventApplicationInformation failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            // A failure that is not a TimException, such as a RuntimeException from the handler,
            // gets the same ErrorState treatment as a TimException that is not rethrown.
            logger.log(Level.SEVERE, "Sending event eventApplicationInformation failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventApplicationInformation");
    }
       
    /**
     * The caller learns of a failure only through the two rethrown codes. To tell whether a
     * balance call ended in ErrorState instead, it has to inspect getState afterwards.
     */
    public void eventBalance() throws TimException{
	logger.entering(CLASS_NAME, "eventBalance");
        try {
           // If balance itself calls setState, the field changes during this call. Every later
           // read of this.state in the method then sees the new state.
           this.state.balance();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
                logger.log(Level.SEVERE, "Sending event eventBalance failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                // Moving to ErrorState runs exitState on the current state. If that exitState
                // throws as well, setState clears the field and still ends in ErrorState.
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventBalance failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	// Skipped on every failure path, whether the exception is rethrown or absorbed. An entry trace
	// with no matching exiting trace therefore marks a dispatch that failed.
	logger.exiting(CLASS_NAME, "eventBalance");
    }
	
    /**
     * Cancel goes through the same dispatcher as every other event. The context does not interrupt
     * a handler that is still running; the call runs synchronously on the caller's thread.
     */
    public void eventCancel() throws TimException{
	logger.entering(CLASS_NAME, "eventCancel");
        try {
           this.state.cancel();
        } catch (TimException e) {
            // When REQUEST_PENDING leaves here, the state that threw it stays current, and the
            // caller decides what to do next.
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
                logger.log(Level.SEVERE, "Sending event eventCancel failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                // An ErrorState reached from a cancel looks the same here as one reached from any
                // other event. Only the SEVERE log message names which event failed.
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventCancel failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventCancel");
    }
	
    /**
     * Forwards to changeSettings on the current state. Like all its siblings it takes no
     * parameters, so any data the handler uses reaches it through the context or the state, not
     * through this call.
     */
    public void eventChangeSettings() throws TimException{
	logger.entering(CLASS_NAME, "eventChangeSettings");
        try {
           this.state.changeSettings();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	// The event name in the message is a fixed string. Renaming the method means editing
        	// its log text by hand to keep the two in step.
        	logger.log(Level.SEVERE, "Sending event eventChangeSettings failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventChangeSettings failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventChangeSettings");
    }
    
    /**
     * Commit dispatch. The result code is compared with == against the two ResultCode constants,
     * so only those exact values pass through to the caller.
     */
    public void eventCommit() throws TimException{
	logger.entering(CLASS_NAME, "eventCommit");
        try {
           this.state.commit();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventCommit failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                // After this transition the caller gets a normal return even though commit failed,
                // because the method has no result value that could report it.
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventCommit failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventCommit");
    }
	
    /**
     * Connect dispatch. Calling it in a state that has no use for it is answered by that state's
     * own connect handler; this method does no filtering.
     */
    public void eventConnect() throws TimException{
	logger.entering(CLASS_NAME, "eventConnect");
        try {
           this.state.connect();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventConnect failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            // Errors such as OutOfMemoryError are caught here too. The machine still moves to
            // ErrorState instead of the error reaching the caller.
            logger.log(Level.SEVERE, "Sending event eventConnect failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventConnect");
    }
    
    /**
     * Forwards to counterRequest. Failure handling is identical to the methods above, so a change
     * to the rethrow rule has to be made in every event method separately.
     */
    public void eventCounterRequest() throws TimException{
	logger.entering(CLASS_NAME, "eventCounterRequest");
        try {
           this.state.counterRequest();
        } catch (TimException e) {
            // These two codes are the only way a counter request can fail visibly to the caller.
            // Every other failure is turned into a state change.
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventCounterRequest failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                // The new ErrorState is built with this context, the same way Initial is in start.
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventCounterRequest failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventCounterRequest");
    }
	
    /**
     * Forwards to deactivate on the current state and applies the shared rethrow-or-ErrorState
     * rule to any exception it raises.
     */
    public void eventDeactivate() throws TimException{
	logger.entering(CLASS_NAME, "eventDeactivate");
        try {
           this.state.deactivate();
        } catch (TimException e) {
            // With a rethrown code, no transition happens here. Example: SIXML_WRONG_STATE from
            // the current state reaches the caller, and getState still returns that same state
            // object.
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventDeactivate failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                // setState never returns the old state. Once this line runs, the previous state is
                // reachable only through the log message above.
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventDeactivate failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventDeactivate");
    }
	
    /**
     * Forwards to disconnect. It shares its structure with eventConnect, so changes to one usually
     * need mirroring in the other and in every sibling.
     */
    public void eventDisconnect() throws TimException{
	logger.entering(CLASS_NAME, "eventDisconnect");
        try {
           this.state.disconnect();
        } catch (TimException e) {
            // A rethrown code keeps both the state object and its internal data untouched, as far
            // as this method is concerned; nothing here resets anything.
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventDisconnect failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            // Logged at SEVERE with the throwable attached, so the stack trace of the handler's
            // failure is kept in the record.
            logger.log(Level.SEVERE, "Sending event eventDisconnect failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventDisconnect");
    }
    
    /**
     * Forwards to dccRates on the current state under the same two-code rethrow rule.
     */
    public void eventDccRates() throws TimException {
	logger.entering(CLASS_NAME, "eventDccRates");
        try {
           this.state.dccRates();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventDccRates failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                // The caller cannot tell this path from success by return value alone, since both
                // return normally. Only the state afterwards differs.
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventDccRates failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventDccRates");
    }
    
    /**
     * Forwards to hardwareInformation. Because the handler runs synchronously, any state changes
     * it makes are complete when this method returns.
     */
    public void eventHardwareInformation() throws TimException{
	logger.entering(CLASS_NAME, "eventHardwareInformation");
        try {
           this.state.hardwareInformation();
        } catch (TimException e) {
            // Example: a TimException with REQUEST_PENDING propagates; one with a code outside the
            // two checked here is absorbed, and the machine moves to ErrorState.
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventHardwareInformation failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventHardwareInformation failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventHardwareInformation");
    }
    
    /**
     * Forwards to initTransaction on the current state. The method keeps no record of which event
     * was last sent; the state object is the only memory of the machine here.
     */
    public void eventInitTransaction() throws TimException{
	logger.entering(CLASS_NAME, "eventInitTransaction");
        try {
           this.state.initTransaction();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventInitTransaction failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                // This request becomes an ErrorState transition, and the exception is not
                // rethrown, so it cannot be retried from the exception alone.
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventInitTransaction failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventInitTransaction");
    }
    
    /**
     * Forwards to login on the current state under the shared failure rules.
     */
    public void eventLogin() throws TimException{
	logger.entering(CLASS_NAME, "eventLogin");
        try {
           this.state.login();
        } catch (TimException e) {
            // The rethrow keeps the original TimException object, including its result code and
            // any cause, and wraps nothing.
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventLogin failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                // The state that failed during login is exited before ErrorState is entered, in
                // that order, as setState requires.
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventLogin failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventLogin");
    }
    
    /**
     * Forwards to logout on the current state. Like every event method, it returns void, so a
     * successful logout is signalled only by the handler's own effects.
     */
    public void eventLogout() throws TimException{
	logger.entering(CLASS_NAME, "eventLogout");
        try {
           this.state.logout();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventLogout failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventLogout failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            // Both catch blocks end the same way. A TimException with another code and any other
            // throwable lead to identical logging and the same ErrorState transition.
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventLogout");
    }
    
    /**
     * Forwards to reboot on the current state. The two rethrown codes remain the only exceptions
     * that can leave this method.
     */
    public void eventReboot() throws TimException{
	logger.entering(CLASS_NAME, "eventReboot");
        try {
           this.state.reboot();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventReboot failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                // The new ErrorState is entered after the exit of the state that failed. If
                // entering ErrorState throws, setState handles that through its own fallback.
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventReboot failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventReboot");
    }
    
    /**
     * Forwards to reconciliation on the current state.
     */
    public void eventReconciliation() throws TimException{
	logger.entering(CLASS_NAME, "eventReconciliation");
        try {
           this.state.reconciliation();
        } catch (TimException e) {
            // Checked in a single condition. A result code that matches neither constant,
            // including an unset one, goes to the else branch.
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventReconciliation failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventReconciliation failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventReconciliation");
    }
    
    /**
     * Forwards to receiptRequest on the current state under the shared rethrow rule.
     */
    public void eventReceiptRequest() throws TimException{
	logger.entering(CLASS_NAME, "eventReceiptRequest");
        try {
           this.state.receiptRequest();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventReceiptRequest failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                // Entering ErrorState here changes which handler the next event reaches, since
                // every later event is dispatched to the ErrorState object.
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventReceiptRequest failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventReceiptRequest");
    }
    
    /**
     * Forwards to reconfig. Its throws clause is satisfied only by the rethrow; no other checked
     * exception can leave the method.
     */
    public void eventReconfig() throws TimException {
	logger.entering(CLASS_NAME, "eventReconfig");
        try {
           this.state.reconfig();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventReconfig failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            // Reached for anything not caught as TimException above, because Java tries catch
            // clauses in order and TimException is listed first.
            logger.log(Level.SEVERE, "Sending event eventReconfig failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventReconfig");
    }
	
    
    /**
     * Forwards to rollback on the current state.
     */
    public void eventRollback() throws TimException{
	logger.entering(CLASS_NAME, "eventRollback");
        try {
           this.state.rollback();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	// Example: rollback throws TimException with a code other than the two checked. That
        	// is logged, the current state is exited, ErrorState is entered, and the method
        	// returns normally.
        	logger.log(Level.SEVERE, "Sending event eventRollback failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventRollback failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventRollback");
    }
    
    /**
     * Forwards to softwareUpdate on the current state.
     */
    public void eventSoftwareUpdate() throws TimException{
	logger.entering(CLASS_NAME, "eventSoftwareUpdate");
        try {
           this.state.softwareUpdate();
        } catch (TimException e) {
            // The same two codes are checked for every event; nothing here lets a particular event
            // rethrow additional codes.
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventSoftwareUpdate failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventSoftwareUpdate failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventSoftwareUpdate");
    }
    
    /**
     * Forwards to systemInformation on the current state.
     */
    public void eventSystemInformation() throws TimException{
	logger.entering(CLASS_NAME, "eventSystemInformation");
        try {
           this.state.systemInformation();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventSystemInformation failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                // The move to ErrorState is the only recovery done here. No pending data is
                // cleared and no action method is called by the context itself.
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventSystemInformation failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventSystemInformation");
    }
	
    /**
     * Forwards to transaction on the current state. The transaction data, if any, is held outside
     * this class, since the call carries no arguments.
     */
    public void eventTransaction() throws TimException{
	logger.entering(CLASS_NAME, "eventTransaction");
        try {
           this.state.transaction();
        } catch (TimException e) {
            // Only REQUEST_PENDING and SIXML_WRONG_STATE leave as exceptions. Example: a busy
            // state throwing REQUEST_PENDING stays current and the caller receives that exception.
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventTransaction failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventTransaction failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            // The ErrorState transition is requested from inside the catch block, so its exitState
            // and enterState run before the catch completes.
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventTransaction");
    }
    
    
    /**********************************************************************************************
     * internal events starting with event*()
     ***********************************************************************************************/
	
    public void eventConnected()  throws TimException{
	// The events in this section use the same dispatch and error handling as the ones above. They
	// differ only in which state handler they reach.
	logger.entering(CLASS_NAME, "eventConnected");
        try {
           // Forwards to connected on the current state. The method does not check whether a
           // connect was sent earlier; that sequencing is up to the state objects.
           this.state.connected();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventConnected failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                // A failure while handling connected still exits the current state before
                // ErrorState is entered.
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventConnected failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventConnected");
    }

    /**
     * Forwards to connectFailed. A failure inside this handler follows the same path, so it can
     * move the machine to ErrorState rather than report back.
     */
    public void eventConnectFailed() throws TimException{
	logger.entering(CLASS_NAME, "eventConnectFailed");
        try {
           this.state.connectFailed();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                // A rethrow here sends the exception to whoever raised connectFailed, not to the
                // code that started the connect.
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventConnectFailed failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventConnectFailed failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventConnectFailed");
    }
	
    /**
     * Forwards to disconnected on the current state.
     */
    public void eventDisconnected() throws TimException{
	logger.entering(CLASS_NAME, "eventDisconnected");
        try {
           this.state.disconnected();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventDisconnected failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                // Logged, then the machine is moved to ErrorState. The exception object itself is
                // not stored anywhere but the log record.
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventDisconnected failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventDisconnected");
    }

    /**
     * Forwards to responseRequest on the current state.
     */
    public void eventResponseRequest() throws TimException{
	logger.entering(CLASS_NAME, "eventResponseRequest");
        try {
           this.state.responseRequest();
        } catch (TimException e) {
            // The same two-code test applies to internal events: a handler may still hand
            // REQUEST_PENDING or SIXML_WRONG_STATE back to the code that raised this event.
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventResponseRequest failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventResponseRequest failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventResponseRequest");
    }
	
    /**
     * Forwards to responseError. A failure while handling an error response is logged and ends in
     * ErrorState, like any other handler failure.
     */
    public void eventResponseError() throws TimException{
	logger.entering(CLASS_NAME, "eventResponseError");
        try {
           this.state.responseError();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventResponseError failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                // If the current state is already ErrorState when its handler throws, setState
                // still exits it and enters a fresh ErrorState instance.
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventResponseError failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventResponseError");
    }
    
    /**
     * Forwards to responseInvalid on the current state.
     */
    public void eventResponseInvalid() throws TimException{
	logger.entering(CLASS_NAME, "eventResponseInvalid");
        try {
           this.state.responseInvalid();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventResponseInvalid failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            // Catching Throwable means a handler failure never escapes to the code that raised
            // this event, unless it is one of the two TimException codes above.
            logger.log(Level.SEVERE, "Sending event eventResponseInvalid failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventResponseInvalid");
    }
    
    /**
     * Forwards to responseBusy on the current state.
     */
    public void eventResponseBusy() throws TimException{
	logger.entering(CLASS_NAME, "eventResponseBusy");
        try {
           this.state.responseBusy();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	// The SEVERE record is written before the transition, so it names the failing state
        	// even if entering ErrorState fails later.
        	logger.log(Level.SEVERE, "Sending event eventResponseBusy failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventResponseBusy failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventResponseBusy");
    }
    
    /**
     * Forwards to notificationStatusChanged on the current state.
     */
    public void eventNotificationStatusChanged() throws TimException{
	logger.entering(CLASS_NAME, "eventNotificationStatusChanged");
        try {
           this.state.notificationStatusChanged();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventNotificationStatusChanged failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                // Even a notification handler that fails moves the whole machine to ErrorState;
                // this method does not distinguish notifications from requests.
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventNotificationStatusChanged failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventNotificationStatusChanged");
    }
        
    /**
     * Forwards to notificationLicenseChanged on the current state.
     */
    public void eventNotificationLicenseChanged() throws TimException{
	logger.entering(CLASS_NAME, "eventNotificationLicenseChanged");
        try {
           this.state.notificationLicenseChanged();
        } catch (TimException e) {
            // As with every event, only these two result codes reach the caller unchanged.
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventNotificationLicenseChanged failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventNotificationLicenseChanged failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventNotificationLicenseChanged");
    }
    
    /**
     * Forwards to notificationVasInfo on the current state.
     */
    public void eventNotificationVasInfo() throws TimException{
	logger.entering(CLASS_NAME, "eventNotificationVasInfo");
        try {
           this.state.notificationVasInfo();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                 throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventNotificationVasInfo failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventNotificationVasInfo failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            // Same fallback as the TimException branch: log at SEVERE, then move to ErrorState and
            // return normally.
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventNotificationVasInfo");
    }

    /**
     * Forwards to notificationKeepAlive on the current state.
     */
    public void eventNotificationKeepAlive() throws TimException {
	logger.entering(CLASS_NAME, "eventNotificationKeepAlive");
        try {
           this.state.notificationKeepAlive();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventNotificationKeepAlive failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                // The new ErrorState is what any following keep-alive or timeout event is sent to.
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventNotificationKeepAlive failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventNotificationKeepAlive");
    }
    
    /**
     * Forwards to timeout on the current state. The method itself runs no timer; it only delivers
     * the event to the state.
     */
    public void eventTimeout() throws TimException{
	logger.entering(CLASS_NAME, "eventTimeout");
        try {
           this.state.timeout();
        } catch (TimException e) {
            // A timeout handler may hand back REQUEST_PENDING or SIXML_WRONG_STATE, which then
            // reach whoever raised the timeout event.
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventTimeout failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventTimeout failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            // A throwable from the timeout handler moves the machine to ErrorState just as a
            // request handler's would.
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventTimeout");
    }
    
    /**
     * Forwards to keepAliveTimeout on the current state.
     */
    public void eventKeepAliveTimeout() throws TimException{
	logger.entering(CLASS_NAME, "eventKeepAliveTimeout");
        try {
           this.state.keepAliveTimeout();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventKeepAliveTimeout failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                // After this transition the next keep-alive event is handled by ErrorState,
                // whatever the failed state would have done with it.
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventKeepAliveTimeout failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventKeepAliveTimeout");
    }

    /**
     * Forwards to keepAliveTimer on the current state.
     */
    public void eventKeepAliveTimer() throws TimException{
	logger.entering(CLASS_NAME, "eventKeepAliveTimer");
        try {
           this.state.keepAliveTimer();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	// The log names the state class from the field at this moment, which is the handler's
        	// state unless the handler had already called setState.
        	logger.log(Level.SEVERE, "Sending event eventKeepAliveTimer failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventKeepAliveTimer failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventKeepAliveTimer");
    }
      
    /**
     * Forwards to trxStateBecameIdle on the current state.
     */
    public void eventTrxStateBecameIdle() throws TimException {
	logger.entering(CLASS_NAME, "eventTrxStateBecameIdle");
        try {
           this.state.trxStateBecameIdle();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventTrxStateBecameIdle failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                // Moving to ErrorState runs exitState on the current state first, so any cleanup
                // in its exitState still happens.
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventTrxStateBecameIdle failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventTrxStateBecameIdle");
    }

    /**********************************************************************************************
     * Part for Unattended terminal
     ***********************************************************************************************/

    public void eventCloseReader() throws TimException{
	// This section's events follow the same pattern. This one forwards to closeReader on the
	// current state.
	logger.entering(CLASS_NAME, "eventCloseReader");
        try {
           this.state.closeReader();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                // Rethrowing these two codes leaves the reader-related state current, so a later
                // event reaches that same state.
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventCloseReader failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventCloseReader failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventCloseReader");
    }

    /**
     * Forwards to openReader on the current state.
     */
    public void eventOpenReader() throws TimException {
	logger.entering(CLASS_NAME, "eventOpenReader");
        try {
           this.state.openReader();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventOpenReader failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                // If openReader fails with anything but the two rethrown codes, the machine leaves
                // the current state through exitState and lands in ErrorState.
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventOpenReader failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventOpenReader");
    }
    
    /**
     * Forwards to ejectCard on the current state.
     */
    public void eventEjectCard() throws TimException{
	logger.entering(CLASS_NAME, "eventEjectCard");
        try {
           this.state.ejectCard();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventEjectCard failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            // Runtime failures inside ejectCard are absorbed here; the caller cannot tell them
            // apart from success without checking getState.
            logger.log(Level.SEVERE, "Sending event eventEjectCard failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventEjectCard");
    }

    /**
     * Forwards to openMaintenanceWindow on the current state.
     */
    public void eventOpenMaintenanceWindow() throws TimException{
	logger.entering(CLASS_NAME, "eventOpenMaintenanceWindow");
        try {
           this.state.openMaintenanceWindow();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventOpenMaintenanceWindow failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                // The ErrorState transition replaces whatever state the handler was in, with no
                // way back except a later event handled by ErrorState or a new start.
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventOpenMaintenanceWindow failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventOpenMaintenanceWindow");
    }
	
    /**
     * Forwards to closeMaintenanceWindow on the current state.
     */
    public void eventCloseMaintenanceWindow() throws TimException{
	logger.entering(CLASS_NAME, "eventCloseMaintenanceWindow");
        try {
           this.state.closeMaintenanceWindow();
        } catch (TimException e) {
            // Example: SIXML_WRONG_STATE from a state that does not accept this event reaches the
            // caller, and nothing changes here.
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventCloseMaintenanceWindow failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventCloseMaintenanceWindow failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventCloseMaintenanceWindow");
    }

    /**
     * Forwards to holdCommit on the current state.
     */
    public void eventHoldCommit() throws TimException{
	logger.entering(CLASS_NAME, "eventHoldCommit");
        try {
           this.state.holdCommit();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventHoldCommit failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                // Logged and switched to ErrorState; the hold request is not retried by this
                // method.
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventHoldCommit failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventHoldCommit");
    }

    /**
     * Forwards to activateServiceMenu on the current state.
     */
    public void eventActivateServiceMenu() throws TimException{
	logger.entering(CLASS_NAME, "eventActivateServiceMenu");
        try {
           this.state.activateServiceMenu();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventActivateServiceMenu failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            // The message names this event explicitly, which is the only clue in the log to which
            // dispatcher caught the throwable.
            logger.log(Level.SEVERE, "Sending event eventActivateServiceMenu failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventActivateServiceMenu");
    }

    /**********************************************************************************************
     * Part for banking and unattended terminal
     ***********************************************************************************************/
    
    public void eventAmtAdjustment() throws TimException{
	// Forwards to amtAdjustment on the current state, using the same rethrow rule as every event.
	logger.entering(CLASS_NAME, "eventAmtAdjustment");
        try {
           this.state.amtAdjustment();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	// Any other result code, or a TimException carrying no result code, is logged here and
        	// leads to ErrorState.
        	logger.log(Level.SEVERE, "Sending event eventAmtAdjustment failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventAmtAdjustment failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventAmtAdjustment");
    }

    /**
     * Forwards to balanceInquiry on the current state.
     */
    public void eventBalanceInquiry() throws TimException{
	logger.entering(CLASS_NAME, "eventBalanceInquiry");
        try {
           this.state.balanceInquiry();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventBalanceInquiry failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            // Handled exactly like the TimException fallback above, so the two branches must be
            // kept in step when either is changed.
            logger.log(Level.SEVERE, "Sending event eventBalanceInquiry failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventBalanceInquiry");
    }

    /**********************************************************************************************
     * Part for dialog terminals
     ***********************************************************************************************/

    public void eventOpenDialogMode() throws TimException{
	// Forwards to openDialogMode on the current state.
	logger.entering(CLASS_NAME, "eventOpenDialogMode");
        try {
           this.state.openDialogMode();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	// The dialog-mode request is not retried or reported to the caller; ErrorState is the
        	// only outcome of this branch.
        	logger.log(Level.SEVERE, "Sending event eventOpenDialogMode failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventOpenDialogMode failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventOpenDialogMode");
    }
	
    /**
     * Forwards to closeDialogMode on the current state.
     */
    public void eventCloseDialogMode() throws TimException{
	logger.entering(CLASS_NAME, "eventCloseDialogMode");
        try {
           this.state.closeDialogMode();
        } catch (TimException e) {
            // The two codes that pass through let the caller see a pending or wrong-state
            // rejection without the machine changing.
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventCloseDialogMode failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventCloseDialogMode failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventCloseDialogMode");
    }
	
    /**
     * Forwards to showSignatureCapture on the current state.
     */
    public void eventShowSignatureCapture() throws TimException {
	logger.entering(CLASS_NAME, "eventShowSignatureCapture");
        try {
           this.state.showSignatureCapture();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventShowSignatureCapture failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            // Even an Error thrown while showing the signature capture lands here and moves the
            // machine to ErrorState.
            logger.log(Level.SEVERE, "Sending event eventShowSignatureCapture failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventShowSignatureCapture");
    }

    /**
     * Forwards to showDialog on the current state.
     */
    public void eventShowDialog() throws TimException{
	logger.entering(CLASS_NAME, "eventShowDialog");
        try {
           this.state.showDialog();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventShowDialog failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventShowDialog failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
  	// Runs only after showDialog returned normally.
  	logger.exiting(CLASS_NAME, "eventShowDialog");
    }

    /**********************************************************************************************
     * Part for third party vendor specific events
     ***********************************************************************************************/
    
    public void eventSendCardCommand() throws TimException{
	// Forwards to sendCardCommand on the current state.
	logger.entering(CLASS_NAME, "eventSendCardCommand");
        try {
           this.state.sendCardCommand();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	// Logged together with the state class, which is the main aid for finding which state
        	// rejected the command.
        	logger.log(Level.SEVERE, "Sending event eventSendCardCommand failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventSendCardCommand failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventSendCardCommand");
    }

    /**********************************************************************************************
     * Part for value added services
     ***********************************************************************************************/
    
    public void eventPrintOnTerminal() throws TimException{
	// Forwards to printOnTerminal on the current state.
	logger.entering(CLASS_NAME, "eventPrintOnTerminal");
        try {
           this.state.printOnTerminal();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	// After this line the print request has no owner; the next event goes to the new
        	// ErrorState.
        	logger.log(Level.SEVERE, "Sending event eventPrintOnTerminal failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventPrintOnTerminal failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventPrintOnTerminal");
    }

    /**********************************************************************************************
     * Part for described loyaltyData
     ***********************************************************************************************/
    
    public void eventLoyaltyData() throws TimException{
	// Forwards to loyaltyData on the current state.
	logger.entering(CLASS_NAME, "eventLoyaltyData");
        try {
           this.state.loyaltyData();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                // Only the two listed codes travel back to the caller; the loyalty handler has no
                // other way to report a failure through this method.
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventLoyaltyData failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventLoyaltyData failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventLoyaltyData");
    }

    /****************************************************************
     * RetailTransaction oriented specific part
     ******************************************************************/

    public void eventStartCheckout() throws TimException {
	// Forwards to startCheckout on the current state.
	logger.entering(CLASS_NAME, "eventStartCheckout");
        try {
           this.state.startCheckout();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	// A failed checkout start moves the machine to ErrorState; whatever the state had set
        	// up is handled only by its exitState.
        	logger.log(Level.SEVERE, "Sending event eventStartCheckout failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventStartCheckout failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventStartCheckout");
    }

    /**
     * Forwards to finishCheckout on the current state. No link to an earlier startCheckout is
     * checked here.
     */
    public void eventFinishCheckout() throws TimException {
	logger.entering(CLASS_NAME, "eventFinishCheckout");
        try {
           this.state.finishCheckout();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventFinishCheckout failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            // Same outcome as the TimException fallback: SEVERE log, ErrorState, normal return.
            logger.log(Level.SEVERE, "Sending event eventFinishCheckout failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventFinishCheckout");
    }

    /**
     * Forwards to provideLoyaltyBasket on the current state.
     */
    public void eventProvideLoyaltyBasket() throws TimException  {
	logger.entering(CLASS_NAME, "eventProvideLoyaltyBasket");
        try {
           this.state.provideLoyaltyBasket();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	// The basket event ends in ErrorState on any failure other than the two rethrown
        	// codes.
        	logger.log(Level.SEVERE, "Sending event eventProvideLoyaltyBasket failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventProvideLoyaltyBasket failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventProvideLoyaltyBasket");
    }

    /**
     * Forwards to provideVasResult on the current state. This is the last dispatcher and follows
     * the same rules as the first.
     */
    public void eventProvideVasResult() throws TimException{
	logger.entering(CLASS_NAME, "eventProvideVasResult");
        try {
           this.state.provideVasResult();
        } catch (TimException e) {
            if (e.getResultCode() == ResultCode.REQUEST_PENDING || e.getResultCode() == ResultCode.SIXML_WRONG_STATE) {
                throw e;
            } else {
        	logger.log(Level.SEVERE, "Sending event eventProvideVasResult failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
                // Like every other absorbed failure, the transition runs exitState on the current
                // state and then enterState on ErrorState.
                this.setState(new ErrorState(this));
                return;
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sending event eventProvideVasResult failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
            this.setState(new ErrorState(this));
            return;
        }
	logger.exiting(CLASS_NAME, "eventProvideVasResult");
    }

    
	
	/*******************************************************************************
	 * State getter and setter
	 *******************************************************************************/

	/**
	 * @return Returns the terminal.
	 */
	public abstract Terminal getTerminal();

	/**
	 * @return Get the current state of the state machine.
	 */
	public AbstractState getState() {
		// Returns null before start has run. After that it returns the state from the latest
		// setState, which may be an ErrorState left by an absorbed failure.
		return this.state;
	}

	/**
	 * @param state Set the current state of the state machine.
	 */
	public void setState(AbstractState state) {
	    // Logger.entering logs at FINER. The state object is added as a parameter only when FINEST
	    // is also enabled, so at plain FINER the entry record carries no state.
	    if (logger.isLoggable(Level.FINEST)) {
		logger.entering(CLASS_NAME, "setState", state);
	    } else {
		logger.entering(CLASS_NAME, "setState");
	    }

		
		// A null argument is rejected before the current state is touched, so the machine stays as
		// it was. Unlike exit and enter failures, which are caught below, this exception
		// propagates out of setState.
		if (state == null) {
			throw new IllegalArgumentException("state is null");
		}

		// Leaving the current state comes first. If exitState throws, the new state is never
		// assigned or entered, and ErrorState is requested in its place. The failing state is
		// cleared before that nested call, so its exitState does not run again.
		if (this.state != null) {
			try {
				this.state.exitState();
			} catch (Throwable e) {
				logger.log(Level.SEVERE, "Exit state failed on state "+ this.state.getClass().getName() + " with no Fail-State set", e);
				this.state = null;
	            setState(new ErrorState(this));
				return;
			}
		}

		// The field is set before enterState runs. Code called during enterState therefore sees
		// the new state through getState, and an event sent from inside enterState reaches it.
		this.state = state;

		try {
			// If enterState itself calls setState, that nested change finishes first, and the
			// field then holds the later state when this call returns.
			state.enterState();
		} catch (Throwable e) {
			// Unlike the exit path, the state that failed stays in the field. The nested setState
			// below therefore runs its exitState before ErrorState is entered.
			logger.log(Level.SEVERE, "Enter state failed on state "+ state.getClass().getName() + " with no Fail-State set", e);
            // No return follows, so once ErrorState is in place the exiting trace below is still
            // logged. The exit-failure path above skips that trace.
            setState(new ErrorState(this));
		}
	    logger.exiting(CLASS_NAME, "setState");
	}

    /*******************************************************************************
     * Conditions starting with condition*()
     *******************************************************************************/
    
    public abstract boolean conditionCanRepeatRequest();
    
    /**
     * The condition queries are abstract booleans that each concrete context must answer. Nothing
     * in this class calls any of them.
     */
    public abstract boolean conditionHasGuideBanking();

    /**
     * One of five HasGuide queries in this class; each simply reports a boolean chosen by the
     * subclass.
     */
    public abstract boolean conditionHasGuideUnattended();

    public abstract boolean conditionHasGuideValueAddedServices();
    
    public abstract boolean conditionHasGuideDialog();
    
    public abstract boolean conditionHasGuideAdvancedRetail();

    /**
     * The conditionHasPending queries share their name stems with the actionSetPending operations
     * declared further down. This class does not link the pairs, so keeping them consistent is up
     * to the subclass.
     */
    public abstract boolean conditionHasPendingActivate();

    public abstract boolean conditionHasPendingActivateServiceMenu();

    public abstract boolean conditionHasPendingApplicationInformation();

    public abstract boolean conditionHasPendingBalance();

    public abstract boolean conditionHasPendingBalanceInquiry();

    /**
     * Declared like the other pending queries; it shares its name stem with actionSetPendingCancel
     * and actionClearPendingCancel below.
     */
    public abstract boolean conditionHasPendingCancel();
	
    public abstract boolean conditionHasPendingChangeSettings();
    
    public abstract boolean conditionHasPendingCommit();
    
    public abstract boolean conditionHasPendingCounterRequest();
    
    public abstract boolean conditionHasPendingCloseDialogMode();
    
    public abstract boolean conditionHasPendingCloseMaintenanceWindow();

    public abstract boolean conditionHasPendingCloseReader();
        
    public abstract boolean conditionHasPendingDccRates();
    
    public abstract boolean conditionHasPendingDeactivate();

    public abstract boolean conditionHasPendingEjectCard();
    
    public abstract boolean conditionHasPendingFinishCheckout();
	
    public abstract boolean conditionHasPendingHardwareInformation();
    
    public abstract boolean conditionHasPendingInitTransaction();
    
    public abstract boolean conditionHasPendingLogin();
    
    public abstract boolean conditionHasPendingLogout();

    public abstract boolean conditionHasPendingLoyaltyData();

    public abstract boolean conditionHasPendingOpenDialogMode();

    public abstract boolean conditionHasPendingOpenMaintenanceWindow();
    
    public abstract boolean conditionHasPendingOpenReader();

    public abstract boolean conditionHasPendingPrintOnTerminal();

    public abstract boolean conditionHasPendingProvideLoyaltyBasket();

    public abstract boolean conditionHasPendingProvideVasResult();

    public abstract boolean conditionHasPendingReboot();
        
    public abstract boolean conditionHasPendingReconciliation();
    
	public abstract boolean conditionHasPendingReceiptRequest();

	public abstract boolean conditionHasPendingReconfig();

	public abstract boolean conditionHasPendingSendCardCommand();

	public abstract boolean conditionHasPendingShowDialog();
	
    public abstract boolean conditionHasPendingShowSignatureCapture();

    public abstract boolean conditionHasPendingSoftwareUpdate();
	
	public abstract boolean conditionHasPendingStartCheckout();
	
	public abstract boolean conditionHasPendingSystemInformation();
	
	public abstract boolean conditionHasPendingTransaction();

	/**
	 * A general pending query next to the per-request ones. It shares its name stem with
	 * actionClearPendingEvent.
	 */
	public abstract boolean conditionHasPendingEvent();
	
    /**
     * Reports a boolean the subclass computes. Nothing here fills or caches the answer.
     */
    public abstract boolean conditionHasTerminalFeatures();

	public abstract boolean conditionMandatoryFeatureAutoCommit();

	public abstract boolean conditionIsApplicationInformationNotSupported();

	/**
	 * This and the following IsEnabledAuto queries are seven boolean switches, for activate,
	 * commit, connect, deactivate, disconnect, login and logout. None of them is read in this
	 * class.
	 */
	public abstract boolean conditionIsEnabledAutoActivate();
	
	public abstract boolean conditionIsEnabledAutoCommit();
	
	public abstract boolean conditionIsEnabledAutoConnect();

	public abstract boolean conditionIsEnabledAutoDeactivate();

	public abstract boolean conditionIsEnabledAutoDisconnect();

	public abstract boolean conditionIsEnabledAutoLogin();

	public abstract boolean conditionIsEnabledAutoLogout();

	public abstract boolean conditionIsEnabledFetchBrands();
    
	/**
	 * Shares its name with actionRunAwayProtection declared among the actions; how the two
	 * interact is not set in this class.
	 */
	public abstract boolean conditionRunAwayProtection();

	/**
	 * Sits beside conditionMandatoryFeatureAutoCommit and conditionIsEnabledAutoCommit as separate
	 * answers; this class does not combine the three.
	 */
	public abstract boolean conditionSupportedFeatureAutoCommit();

	public abstract boolean conditionTransactionNoCommit();

    /*******************************************************************************
     * Actions starting with action*()
     *******************************************************************************/

	public abstract void actionClearPendingEvent() throws Exception;
	
	/**
	 * The action operations are declared to throw Exception. If a state handler lets such an
	 * exception escape during an eventXxx call, the dispatcher above rethrows it only for the two
	 * TimException codes and otherwise moves to ErrorState.
	 */
	public abstract void actionClearPendingCancel() throws Exception;
	
	public abstract void actionCancelTimeout() throws Exception;
	
	/**
	 * Declared like every other action, with no default implementation, so every concrete context
	 * must provide it.
	 */
	public abstract void actionCancel() throws Exception;

	/**
	 * Do Activate action.
	 * 
	 * @throws Exception Thrown if an error occures.
	 */
	public abstract void actionActivate() throws Exception;

	/**
	 * Do ActivateServiceMenu action.
	 * 
	 * @throws Exception Thrown if an error occures.
	 */
	public abstract void actionActivateServiceMenu() throws Exception;
	
	/**
	 * Do ApplicationInformation action.
	 * 
	 * @throws Exception Thrown if an error occures.
	 */
	public abstract void actionApplicationInformation() throws Exception;

	/**
	 * Do Balance action.
	 * 
	 * @throws Exception Thrown if an error occures.
	 */
	public abstract void actionBalance() throws Exception;
	
	/**
	 * Do ChangeSettings action.
	 * 
	 * @throws Exception Thrown if an error occures.
	 */
	public abstract void actionChangeSettings() throws Exception;

	/**
	 * Do Commit action.
	 * 
	 * @throws Exception Thrown if an error occures.
	 */
	public abstract void actionCommit() throws Exception;
	
	/**
	 * Do Connect action.
	 * 
	 * @throws Exception Thrown if an error occures.
	 */
	public abstract void actionConnect() throws Exception;

	/**
	 * Do CounterRequest action.
	 * 
	 * @throws Exception Thrown if an error occures.
	 */
	public abstract void actionCounterRequest() throws Exception;

	/**
	 * @throws Exception Thrown if an error occures.
	 */
	public abstract void actionDeactivate() throws Exception;
	
	/**
	 * Do Disconnect action.
	 * 
	 * @throws Exception Thrown if an error occures.
	 */
	public abstract void actionDisconnect() throws Exception;
	
	/**
	 * Do DccRates action.
	 * 
	 * @throws Exception Thrown if an error occures.
	 */
	public abstract void actionDccRates() throws Exception;

	/**
    * Do HardwareInformation action.
    * 
    * @throws Exception Thrown if an error occures.
    */
	public abstract void actionHardwareInformation() throws Exception;

	/**
	 * Do InitTransaction action.
	 * 
	 * @throws Exception Thrown if an error occures.
	 */
	public abstract void actionInitTransaction() throws Exception;
	
	/**
	 * Do Login action.
	 * 
	 * @throws Exception Thrown if an error occures.
	 */
	public abstract void actionLogin() throws Exception;

	/**
	 * Do Logout action.
	 * 
	 * @throws Exception Thrown if an error occures.
	 */
	public abstract void actionLogout() throws Exception;
	
	/**
	 * Do Reboot action.
	 * 
	 * @throws Exception Thrown if an error occures.
	 */
	public abstract void actionReboot() throws Exception;
	
	/**
	 * Do Reconciliation action.
	 * 
	 * @throws Exception Thrown if an error occures.
	 */
	public abstract void actionReconciliation() throws Exception;
	
	/**
	 * Do ReceiptRequest action.
	 * 
	 * @throws Exception Thrown if an error occures.
	 */
	public abstract void actionReceiptRequest() throws Exception;
	
    /**
     * Do  Reconfig action.
     * @throws Exception Thrown if an error occures.
     */
    public abstract void actionReconfig() throws Exception;
    
	/**
	 * Do Rollback action.
	 * 
	 * @throws Exception Thrown if an error occures.
	 */
	public abstract void actionRollback() throws Exception;

    /**
     * Do SoftwareUpdate action.
     * 
     * @throws Exception Thrown if an error occures.
     */
    public abstract void actionSoftwareUpdate() throws Exception;
	
	/**
	 * Do SystemInformation Request action.
	 * 
	 * @throws Exception Thrown if an error occures.
	 */
	public abstract void actionSystemInformation() throws Exception;
	
	/**
	 * Do Transaction action.
	 * 
	 * @throws Exception Thrown if an error occures.
	 */
	public abstract void actionTransaction() throws Exception;
	
	/**
	 * Do SetDefaultLoginRequest action.
	 * 
	 * @throws Exception Thrown if an error occures.
	 */
	public abstract void actionSetDefaultLoginRequest() throws Exception;
 
	/**
	 * Do SendErrorResponseDisconnect action.
	 * 
	 * @throws Exception Thrown if an error occures.
	 */
	public abstract void actionSendErrorResponseDisconnect() throws Exception;
	
	/**
	 * Do SendKeepAliveNotification action.
	 * 
	 * @throws Exception Thrown if an error occures.
	 */
	public abstract void actionSendKeepAliveNotification() throws Exception;
	
	/**
	 * Do SimulateCommitCompleted action.
	 * 
	 * @throws Exception Thrown if an error occures.
	 */
	public abstract void actionSimulateCommitCompleted() throws Exception;
	
	/**
	 * Do SimulateLogoutCompleted action.
	 * 
	 * @throws Exception Thrown if an error occures.
	 */
	public abstract void actionSimulateLogoutCompleted() throws Exception;

	/**
	 * Do ArmTimeoutTransactionRequest action.
	 * 
	 * @throws Exception Thrown if an error occures.
	 */
	public abstract void actionArmTimeoutTransaction() throws Exception;

	/**
	 * Do ArmTimeoutLongRequest action.
	 * 
	 * @throws Exception Thrown if an error occures.
	 */
	public abstract void actionArmTimeoutLongRequest() throws Exception;

	/**
	 * Do ArmTimeoutRequest action.
	 * 
	 * @throws Exception Thrown if an error occures.
	 */
	public abstract void actionArmTimeoutRequest() throws Exception;
	
	/**
	 * Do RepeatRequest action.
	 * 
	 * @throws Exception Thrown if an error occures.
	 */
	public abstract void actionRepeatRequest() throws Exception;

	/**
	 * Do NotifyLoginCompleted action.
	 * 
	 * @throws Exception Thrown if an error occures.
	 */
	public abstract void actionNotifyLoginCompleted() throws Exception;
		
	/**
	 * Do ProcessNotificationStatusChanged action.
	 * 
	 * @throws Exception Thrown if an error occures.
	 */
	public abstract void actionProcessNotificationStatusChanged() throws Exception;
	
	/**
	 * Do ProcessNotificationLicenseChanged action.
	 * 
	 * @throws Exception Thrown if an error occures.
	 */
	public abstract void actionProcessNotificationLicenseChanged() throws Exception;

	/**
	 * Do ProcessNotificationVasInfo action.
	 * 
	 * @throws Exception Thrown if an error occures.
	 */
    public abstract void actionProcessNotificationVasInfo() throws Exception;

	/**
	 * The actionError operations that follow are seven in number. Nothing in this class decides
	 * when any of them runs.
	 */
	public abstract void actionErrorCancelledByEcr() throws Exception;

	public abstract void actionErrorConnectionLost() throws Exception;

	public abstract void actionErrorDisabledFeature() throws Exception;

	public abstract void actionErrorInvalidResponse() throws Exception;

	public abstract void actionErrorRequestInProgress() throws Exception;

	public abstract void actionErrorTimeout() throws Exception;

	public abstract void actionErrorWrongState() throws Exception;

	/**
	 * The actionProcessResponse group starts here, one operation per response name. Like the other
	 * actions, none is invoked from this class.
	 */
	public abstract void actionProcessResponseActivate() throws Exception;

	public abstract void actionProcessResponseActivateServiceMenu() throws Exception;

	public abstract void actionProcessResponseApplicationInformation() throws Exception;

	public abstract void actionProcessResponseBalance() throws Exception;

	public abstract void actionProcessResponseBalanceInquiry() throws Exception;

	public abstract void actionProcessResponseChangeSettings() throws Exception;

	public abstract void actionProcessResponseCloseDialogMode() throws Exception;

	public abstract void actionProcessResponseCloseMaintenanceWindow() throws Exception;

	public abstract void actionProcessResponseCloseReader() throws Exception;

	public abstract void actionProcessResponseCommit() throws Exception;

	public abstract void actionProcessResponseCounterRequest() throws Exception;

	public abstract void actionProcessResponseDccRates() throws Exception;

	public abstract void actionProcessResponseDeactivate() throws Exception;

	public abstract void actionProcessResponseEjectCard() throws Exception;

	/**
	 * A general response action next to the named ones, declared with the same throws clause.
	 */
	public abstract void actionProcessResponseError() throws Exception;

	public abstract void actionProcessResponseFeatureRequest() throws Exception;

	public abstract void actionProcessResponseFinishCheckout() throws Exception;

	public abstract void actionProcessResponseHardwareInformation() throws Exception;

	public abstract void actionProcessResponseInitTransaction() throws Exception;

	public abstract void actionProcessResponseLogin() throws Exception;

	public abstract void actionProcessResponseLogout() throws Exception;

	public abstract void actionProcessResponseLoyaltyData() throws Exception;

	public abstract void actionProcessResponseOpenDialogMode() throws Exception;

	public abstract void actionProcessResponseOpenMaintenanceWindow() throws Exception;

	public abstract void actionProcessResponseOpenReader() throws Exception;

	public abstract void actionProcessResponsePrintOnTerminal() throws Exception;

	public abstract void actionProcessResponseProvideLoyaltyBasket() throws Exception;

	public abstract void actionProcessResponseProvideVasResult() throws Exception;

	public abstract void actionProcessResponseReboot() throws Exception;

	public abstract void actionProcessResponseReceiptRequest() throws Exception;

	public abstract void actionProcessResponseReconciliation() throws Exception;

	public abstract void actionProcessResponseReconfig() throws Exception;

	public abstract void actionProcessResponseRollback() throws Exception;

	public abstract void actionProcessResponseSendCardCommand() throws Exception;

	public abstract void actionProcessResponseShowDialog() throws Exception;

	public abstract void actionProcessResponseShowSignatureCapture() throws Exception;

	public abstract void actionProcessResponseSoftwareUpdate() throws Exception;

	public abstract void actionProcessResponseStartCheckout() throws Exception;

	public abstract void actionProcessResponseSystemInformation() throws Exception;

	public abstract void actionProcessResponseTransaction() throws Exception;
    
	/**
	 * The reader, maintenance-window and commit-hold actions below share name stems with the event
	 * methods of the unattended section.
	 */
	public abstract void actionCloseReader() throws Exception;
    
    public abstract void actionOpenReader() throws Exception;
    
    public abstract void actionEjectCard() throws Exception;

	public abstract void actionOpenMaintenanceWindow() throws Exception;

	public abstract void actionCloseMaintenanceWindow() throws Exception;
	
	public abstract void actionHoldCommit() throws Exception;
	
	/**
	 * Shares its name stem with eventAmtAdjustment above; this class does not call it from that
	 * event.
	 */
	public abstract void actionAmtAdjustment() throws Exception;

	public abstract void actionBalanceInquiry() throws Exception;

	public abstract void actionOpenDialogMode() throws Exception;

	public abstract void actionCloseDialogMode() throws Exception;

	public abstract void actionShowSignatureCapture() throws Exception;

	public abstract void actionShowDialog() throws Exception;
	
	public abstract void actionSendCardCommand() throws Exception;

    public abstract void actionPrintOnTerminal() throws Exception;

    public abstract void actionLoyaltyData() throws Exception;

	public abstract void actionProvideLoyaltyBasket() throws Exception;

	public abstract void actionProvideVasResult() throws Exception;

	/**
	 * Has no matching event method in this class, unlike most actions here.
	 */
	public abstract void actionRequestFeatures() throws Exception;

	public abstract void actionRunAwayProtection() throws Exception;
	
	/**
	 * The actionSetPending operations, which run to the end of the class, share name stems with
	 * the conditionHasPending queries above.
	 */
	public abstract void actionSetPendingApplicationInformation() throws Exception;

	public abstract void actionSetPendingActivate() throws Exception;

	public abstract void actionSetPendingActivateServiceMenu() throws Exception;

	public abstract void actionSetPendingBalance() throws Exception;

	public abstract void actionSetPendingBalanceInquiry() throws Exception;

	public abstract void actionSetPendingCancel() throws Exception;
	
	public abstract void actionSetPendingChangeSettings() throws Exception;

	public abstract void actionSetPendingCommit() throws Exception;

	public abstract void actionSetPendingCounterRequest() throws Exception;
	
	public abstract void actionSetPendingDeactivate() throws Exception;
	
	public abstract void actionSetPendingDccRates() throws Exception;

	public abstract void actionSetPendingHardwareInformation() throws Exception;
	
	public abstract void actionSetPendingInitTransaction() throws Exception;

	public abstract void actionSetPendingLogin() throws Exception;
	
	public abstract void actionSetPendingLogout() throws Exception;
	
	public abstract void actionSetPendingReboot() throws Exception;

	public abstract void actionSetPendingReconciliation() throws Exception;

	public abstract void actionSetPendingReceiptRequest() throws Exception;

    public abstract void actionSetPendingReconfig() throws Exception;

	public abstract void actionSetPendingSoftwareUpdate() throws Exception;

    public abstract void actionSetPendingSystemInformation() throws Exception;
	
	public abstract void actionSetPendingTransaction() throws Exception;

	public abstract void actionSetPendingProvideLoyaltyBasket() throws Exception;

	public abstract void actionSetPendingProvideVasResult() throws Exception;
	
	public abstract void actionSetPendingCloseReader() throws Exception;

	public abstract void actionSetPendingOpenReader() throws Exception;

	public abstract void actionSetPendingEjectCard() throws Exception;

	public abstract void actionSetPendingOpenMaintenanceWindow() throws Exception;

	public abstract void actionSetPendingCloseMaintenanceWindow() throws Exception;

	public abstract void actionSetPendingOpenDialogMode() throws Exception;

	public abstract void actionSetPendingCloseDialogMode() throws Exception;

	public abstract void actionSetPendingShowSignatureCapture() throws Exception;

	public abstract void actionSetPendingShowDialog() throws Exception;

	public abstract void actionSetPendingSendCardCommand() throws Exception;

    public abstract void actionSetPendingPrintOnTerminal() throws Exception;

    public abstract void actionSetPendingLoyaltyData() throws Exception;

    public abstract void actionSetPendingStartCheckout() throws Exception;
    
    public abstract void actionSetPendingFinishCheckout() throws Exception;

	/**
	 * These last two actions share name stems with eventStartCheckout and eventFinishCheckout.
	 * Like every action, a concrete context must implement them.
	 */
	public abstract void actionStartCheckout() throws Exception;

	public abstract void actionFinishCheckout() throws Exception;

} // abstract class AbstractContext
