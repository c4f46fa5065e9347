/*
 * Handles events while a login request is outstanding, with all shared data held in the context
 * passed to the constructor. Client requests are answered with a request-in-progress error, while
 * responses, timeouts and connection events pick the next state. A successful response goes on to
 * activation when auto-activate is enabled and no event is pending, and otherwise to LoggedIn.
 * Error, busy and timeout replies go to LoggingInFailedLogout, and disconnect or keep-alive loss
 * go to Disconnected. Each transition hands setState a new state object built on the same context.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

public class LoggingInBrands extends DefaultState {
	static final String CLASS_NAME = "com.velneria.timapi.statemachine.sixml.states.LoggingInBrands";
	

	public LoggingInBrands(AbstractContext context) {
		super(context);
	}

	@Override
	public void enterState() throws Exception {
		// Adds nothing to the base entry step, so entering this state issues no action of its own;
		// it only waits for the events handled below.
		super.enterState();
	}

	@Override
	public void activate() throws Exception {
		// A request arriving here is refused with a request-in-progress error and leaves the state
		// unchanged; every handler below that makes only this call behaves the same way.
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
		// The pending-cancel flag is set before the cancel is sent, so states that check
		// conditionHasPendingCancel on entry can see it; the state itself does not change here.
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
		// The error response for the disconnect is sent first, then both pending flags are
		// cleared, and only after that is the connection closed and the state switched to
		// Disconnected.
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
	 * A connect notice needs no action while logging in; the state stays as it is.
	 */
	@Override
	public void connected() throws Exception {
	}
	
	@Override
	public void connectFailed() throws Exception {
		// Both pending flags are cleared before moving to ErrorState; unlike disconnect, no error
		// response is sent and no disconnect is issued.
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().setState(new ErrorState(getContext()));
	}
	
	@Override
	public void responseRequest() throws Exception {
		// Any Throwable from the condition checks or the plain path below is logged and leads to
		// LoggingInFailedLogout instead of propagating to the caller.
		try {
			// Auto-activate takes effect only when no event is pending; for example, with
			// auto-activate on and an event pending, control falls through to the plain path that
			// ends in LoggedIn.
			if (getContext().conditionIsEnabledAutoActivate()) {
				if (!getContext().conditionHasPendingEvent()) {
					try {
						// The response is processed before activation starts; if either step
						// throws, the inner catch logs it and goes to LoggingInFailedLogout, so
						// ActivatingInClosed is never reached.
						getContext().actionProcessResponseApplicationInformation();
						getContext().actionActivate();
					} catch (Throwable th) {
						logger.log(Level.SEVERE, "Exception", th);
						getContext().setState(new LoggingInFailedLogout(getContext()));
						return;
					}
					// Returning here skips the login-completed notice below, which only the path
					// without activation sends.
					getContext().setState(new ActivatingInClosed(getContext()));
					return;
				}
			}
			
			// Without auto-activation the response is processed, login completion is reported and
			// the machine moves to LoggedIn, in that order.
			getContext().actionProcessResponseApplicationInformation();
			getContext().actionNotifyLoginCompleted();
			getContext().setState(new LoggedIn(getContext()));
		} catch (Throwable th) {
			logger.log(Level.SEVERE, "Exception", th);
			getContext().setState(new LoggingInFailedLogout(getContext()));
			return;
		}
	}
	
	@Override
	public void responseError() throws Exception {
		// Pending flags are cleared before the error is processed, and the state then moves on to
		// log out through LoggingInFailedLogout.
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().actionProcessResponseError();
		getContext().setState(new LoggingInFailedLogout(getContext()));
	}
	
	@Override
	public void responseBusy() throws Exception {
		// A busy reply is acted on only when no event is pending; otherwise it is ignored and the
		// state stays, and a later trxStateBecameIdle calls actionApplicationInformation for the
		// pending event.
		if (!getContext().conditionHasPendingEvent()) {
			getContext().actionProcessResponseError();
			getContext().setState(new LoggingInFailedLogout(getContext()));
		}
	}
	
	@Override
	public void timeout() throws Exception {
		// Follows the same steps as responseError but reports a timeout error instead of
		// processing a response.
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().actionErrorTimeout();
		getContext().setState(new LoggingInFailedLogout(getContext()));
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
	
	@Override
	public void trxStateBecameIdle() throws Exception {
		// Idle triggers the application information action only when an event is pending; with
		// none pending the call does nothing.
		if (getContext().conditionHasPendingEvent()) {
			getContext().actionApplicationInformation();
		}
	}

	/**
	 * Reader, maintenance, dialog, checkout and loyalty requests from here to the end are refused
	 * in the same way as the earlier client requests.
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
