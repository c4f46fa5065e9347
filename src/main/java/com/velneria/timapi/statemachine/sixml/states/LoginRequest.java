/*
 * Decides on entry how to begin a login. A pending cancel aborts to LoggingInFailed with
 * actionErrorCancelledByEcr. Otherwise the login is sent when terminal features are known, or the
 * features are requested first. A failure in either send is logged and leads to LoggingInFailed.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

public class LoginRequest extends DefaultState {
	static final String CLASS_NAME = "com.velneria.timapi.statemachine.sixml.states.LoginRequest";
	
	public LoginRequest(AbstractContext context) {
		super(context);
	}
	
	@Override
	public void enterState() throws Exception {
		super.enterState();
		if (getContext().conditionHasPendingCancel()) {
			getContext().actionClearPendingCancel();
			getContext().actionClearPendingEvent();
			getContext().actionErrorCancelledByEcr();
			getContext().setState(new LoggingInFailed(getContext()));
			return;
		}

		// For example, with no terminal features known, actionRequestFeatures runs and the machine
		// moves to LoginRequestFeatures instead of LoggingIn.
		if (getContext().conditionHasTerminalFeatures()) {
			try {
				getContext().actionLogin();
			} catch (Throwable th) {
				logger.log(Level.SEVERE, "Exception", th);
				getContext().setState(new LoggingInFailed(getContext()));
				return;
			}
			getContext().setState(new LoggingIn(getContext()));
		} else {
			try {
				getContext().actionRequestFeatures();
			} catch (Throwable th) {
				logger.log(Level.SEVERE, "Exception", th);
				getContext().setState(new LoggingInFailed(getContext()));
				return;
			}
			getContext().setState(new LoginRequestFeatures(getContext()));
		}
	}

}
