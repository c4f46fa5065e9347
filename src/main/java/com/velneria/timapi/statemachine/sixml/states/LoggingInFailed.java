/*
 * Does all its work on entry: after the base entry step it clears the pending flags and moves on
 * at once, to Disconnected when auto-disconnect is enabled and to LoggedOut otherwise.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

public class LoggingInFailed extends DefaultState {
	static final String CLASS_NAME = "com.velneria.timapi.statemachine.sixml.states.LoggingInFailed";
	

	public LoggingInFailed(AbstractContext context) {
		super(context);
	}

	@Override
	public void enterState() throws Exception {
		super.enterState();
		if (getContext().conditionIsEnabledAutoDisconnect()) {
			// A failure in any of these three steps is logged, and the machine still ends in
			// Disconnected.
			try {
				getContext().actionClearPendingEvent();
				getContext().actionClearPendingCancel();
				getContext().actionDisconnect();
			} catch (Throwable th) {
				logger.log(Level.SEVERE, "Exception", th);
				getContext().setState(new Disconnected(getContext()));
				return;
			}
			getContext().setState(new Disconnected(getContext()));
			return;
		} else {
			// The cancel flag is cleared outside the try, so only a failure while clearing the
			// event sends the machine to ErrorState.
			getContext().actionClearPendingCancel();
			try {
				getContext().actionClearPendingEvent();
			} catch (Throwable th) {
				logger.log(Level.SEVERE, "Exception", th);
				getContext().setState(new ErrorState(getContext()));
				return;
			}
			getContext().setState(new LoggedOut(getContext()));
		}
	}	
}
