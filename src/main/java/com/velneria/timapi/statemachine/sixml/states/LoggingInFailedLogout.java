/*
 * Sends a logout on entry after clearing both pending flags, then waits for its reply. A normal
 * reply ends in Disconnected or LoggedOut depending on auto-disconnect, while error, busy or
 * timeout replies end in ErrorState.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

public class LoggingInFailedLogout extends DefaultState {
	static final String CLASS_NAME = "com.velneria.timapi.statemachine.sixml.states.LoggingInFailedLogout";
	

	public LoggingInFailedLogout(AbstractContext context) {
		super(context);
	}

	@Override
	public void enterState() throws Exception {
		super.enterState();
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().actionLogout();
	}

	@Override
	public void responseRequest() throws Exception {
		// With auto-disconnect on, the logout response is processed before the connection is
		// closed; otherwise the connection stays open and the machine goes to LoggedOut.
		if (getContext().conditionIsEnabledAutoDisconnect()) {
			getContext().actionProcessResponseLogout();
			getContext().actionDisconnect();
			getContext().setState(new Disconnected(getContext()));
			return;
		}
		
		getContext().actionProcessResponseLogout();
		getContext().setState(new LoggedOut(getContext()));
	}
	
	@Override
	public void responseError() throws Exception {
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().actionProcessResponseError();
		getContext().setState(new ErrorState(getContext()));
	}
	
	@Override
	public void responseBusy() throws Exception {
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().actionProcessResponseError();
		getContext().setState(new ErrorState(getContext()));
	}
	
	@Override
	public void timeout() throws Exception {
		// Unlike the error and busy handlers, timeout does not clear the pending flags here; they
		// were last cleared on entry.
		getContext().actionErrorTimeout();
		getContext().setState(new ErrorState(getContext()));
	}
}
