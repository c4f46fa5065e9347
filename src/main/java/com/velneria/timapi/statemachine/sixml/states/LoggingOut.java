/*
 * Tracks a logout request until its reply arrives. On entry, a pending cancel aborts at once with
 * actionErrorCancelledByEcr and goes to LoggedOut; otherwise the state waits. Client requests are
 * refused with a request-in-progress error, and replies, timeouts and connection events pick the
 * next state. With auto-disconnect enabled, these outcomes end in Disconnected, or in LoggedOut if
 * a step throws. Without it, success goes to LoggedOut, while error, busy and timeout go back to
 * LoggedIn.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

public class LoggingOut extends DefaultState {
	static final String CLASS_NAME = "com.velneria.timapi.statemachine.sixml.states.LoggingOut";
	

	public LoggingOut(AbstractContext context) {
		super(context);
	}

	@Override
	public void enterState() throws Exception {
		super.enterState();
		// The cancel check runs first, so a cancel wins over a pending logout; for example, with
		// both flags set the machine reports the cancelled error, goes to LoggedOut and never
		// reaches the logout check.
		if (getContext().conditionHasPendingCancel()) {
			getContext().actionClearPendingCancel();
			getContext().actionClearPendingEvent();
			getContext().actionErrorCancelledByEcr();
			getContext().setState(new LoggedOut(getContext()));
			return;
		}
		
		// With a pending logout, both flags are cleared and the state stays to wait for the reply;
		// with neither flag set, entry does nothing more.
		if (getContext().conditionHasPendingLogout()) {
			getContext().actionClearPendingEvent();
			getContext().actionClearPendingCancel();
		}
	}
	
	@Override
	public void activate() throws Exception {
		// A request arriving during logout is refused with a request-in-progress error and keeps
		// the state; every handler below that makes only this call behaves the same way.
		getContext().actionErrorRequestInProgress();
	}
	
	@Override
	public void applicationInformation() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
	
	@Override
	public void balance() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
	
	@Override
	public void cancel() throws Exception {
		// Sets the pending cancel and sends the cancel without changing state; the reply handlers
		// below decide where to go.
		getContext().actionSetPendingCancel();
		getContext().actionCancel();
	}
	
	@Override
	public void changeSettings() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
	
	@Override
	public void commit() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
	
	@Override
	public void connect() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
	
	@Override
	public void counterRequest() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
	
	@Override
	public void deactivate() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
	
	@Override
	public void disconnect() throws Exception {
		// The error response for the disconnect goes out first, then both flags are cleared, then
		// the connection is closed and the state becomes Disconnected.
		getContext().actionSendErrorResponseDisconnect();
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().actionDisconnect();
		getContext().setState(new Disconnected(getContext()));
	}
	
	@Override
	public void dccRates() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	@Override
	public void hardwareInformation() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	@Override
	public void initTransaction() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
	
	@Override
	public void login() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
	
	@Override
	public void logout() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
	
	@Override
	public void reboot() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
	
	@Override
	public void reconciliation() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
	
	@Override
	public void receiptRequest() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
	
	@Override
	public void reconfig() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
	
	@Override
	public void rollback() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
	
	@Override
	public void softwareUpdate() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
	
	@Override
	public void systemInformation() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
	
	@Override
	public void transaction() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
	
	/**
	 * A connect notice is ignored here: no action and no state change.
	 */
	@Override
	public void connected() throws Exception {
	}
	
	@Override
	public void connectFailed() throws Exception {
		// Clears both pending flags and moves to ErrorState without sending any response.
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().setState(new ErrorState(getContext()));
	}
	
	@Override
	public void responseRequest() throws Exception {
		// A successful reply does not clear the pending flags here; with auto-disconnect, a throw
		// from processing or disconnecting is logged and leads to LoggedOut instead of
		// Disconnected.
		if (getContext().conditionIsEnabledAutoDisconnect()) {
			try {
				getContext().actionProcessResponseLogout();
				getContext().actionDisconnect();
			} catch (Throwable th) {
				logger.log(Level.SEVERE, "Exception", th);
				getContext().setState(new LoggedOut(getContext()));
				return;
			}
			getContext().setState(new Disconnected(getContext()));
			return;
		}
		
		// Without auto-disconnect, exceptions from these two calls are not caught here and
		// propagate to the caller.
		getContext().actionProcessResponseLogout();
		getContext().setState(new LoggedOut(getContext()));
	}
	
	@Override
	public void responseError() throws Exception {
		// With auto-disconnect, the flags are cleared, the error is processed and the connection
		// is closed; if any of these steps throws, the machine goes to LoggedOut instead.
		if (getContext().conditionIsEnabledAutoDisconnect()) {
			try {
				getContext().actionClearPendingEvent();
				getContext().actionClearPendingCancel();
				getContext().actionProcessResponseError();
				getContext().actionDisconnect();
			} catch (Throwable th) {
				logger.log(Level.SEVERE, "Exception", th);
				getContext().setState(new LoggedOut(getContext()));
				return;
			}
			getContext().setState(new Disconnected(getContext()));
			return;
		}
		
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().actionProcessResponseError();
		// Without auto-disconnect, a failed logout returns to LoggedIn rather than LoggedOut; busy
		// and timeout below do the same.
		getContext().setState(new LoggedIn(getContext()));
	}
	
	@Override
	public void responseBusy() throws Exception {
		// A busy reply is handled exactly like an error reply, with the same steps in the same
		// order and the same target states.
		if (getContext().conditionIsEnabledAutoDisconnect()) {
			try {
				getContext().actionClearPendingEvent();
				getContext().actionClearPendingCancel();
				getContext().actionProcessResponseError();
				getContext().actionDisconnect();
			} catch (Throwable th) {
				logger.log(Level.SEVERE, "Exception", th);
				getContext().setState(new LoggedOut(getContext()));
				return;
			}
			getContext().setState(new Disconnected(getContext()));
			return;
		}
		
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().actionProcessResponseError();
		getContext().setState(new LoggedIn(getContext()));
	}
	
	@Override
	public void timeout() throws Exception {
		// Reports a timeout error instead of processing a reply, and otherwise follows the same
		// branches as responseError.
		if (getContext().conditionIsEnabledAutoDisconnect()) {
			try {
				getContext().actionClearPendingEvent();
				getContext().actionClearPendingCancel();
				getContext().actionErrorTimeout();
				getContext().actionDisconnect();
			} catch (Throwable th) {
				logger.log(Level.SEVERE, "Exception", th);
				getContext().setState(new LoggedOut(getContext()));
				return;
			}
			getContext().setState(new Disconnected(getContext()));
			return;
		}
		
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().actionErrorTimeout();
		getContext().setState(new LoggedIn(getContext()));
	}
	
	@Override
	public void keepAliveTimeout() throws Exception {
		// If any step throws, the catch logs it and still moves to Disconnected, so a lost
		// keep-alive ends in that state either way.
		try {
			getContext().actionClearPendingEvent();
			getContext().actionClearPendingCancel();
			getContext().actionErrorConnectionLost();
			getContext().actionDisconnect();
			getContext().setState(new Disconnected(getContext()));
		} catch (Throwable th) {
			logger.log(Level.SEVERE, "Exception", th);
			getContext().setState(new Disconnected(getContext()));
			return;
		}
	}

	/**
	 * The remaining reader, dialog, checkout and loyalty requests are refused like every other
	 * request made during logout.
	 */
	@Override
	public void closeReader() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	@Override
	public void openReader() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	@Override
	public void ejectCard() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	@Override
	public void openMaintenanceWindow() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	@Override
	public void closeMaintenanceWindow() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	@Override
	public void activateServiceMenu() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	@Override
	public void balanceInquiry() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	@Override
	public void openDialogMode() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	@Override
	public void closeDialogMode() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	@Override
	public void showSignatureCapture() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	@Override
	public void showDialog() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	@Override
	public void sendCardCommand() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	@Override
	public void printOnTerminal() throws Exception {
		getContext().actionErrorRequestInProgress();		
	}

	@Override
	public void loyaltyData() throws Exception {
		getContext().actionErrorRequestInProgress();		
	}

	@Override
	public void startCheckout() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	@Override
	public void finishCheckout() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	@Override
	public void provideLoyaltyBasket() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	@Override
	public void provideVasResult() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
}
