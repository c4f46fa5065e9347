/*
 * Handles events while a start-checkout request is outstanding and its reply has not yet arrived.
 * Each event arrives as a method call on this state. The state acts through the shared context's
 * action methods and, for events that end the wait, installs the next state with setState. A
 * reply, error, busy reply or timeout leads to CommandFinishedInOpen. Disconnect and a lost
 * keep-alive lead to Disconnected, and a failed connect leads to ErrorState. Any other request
 * that arrives meanwhile is refused as in progress, and the wait continues.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

/**
 * Each instance is bound to the context given to its constructor and declares no instance fields
 * of its own, so a fresh one is created for every transition into this state.
 */
public class WaitStartCheckout extends DefaultState {

	/****************************************************************************
	 * STATIC FINAL FIELDS																													*
 	****************************************************************************/
	static final String CLASS_NAME = "com.velneria.timapi.statemachine.sixml.states.WaitStartCheckout";
	/****************************************************************************
	 * CONSTRUCTORS																																*
 	****************************************************************************/
	public WaitStartCheckout (final AbstractContext context) {
		super(context);
	}

	@Override
	public void enterState() throws Exception {
		// The base entry logic runs first, then both pending flags are reset so this request
		// starts with no pending event or cancel.
		super.enterState();
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
	}
	
	@Override
	public void activate() throws Exception {
		// New requests while the checkout reply is outstanding are refused through
		// actionErrorRequestInProgress with no transition, so the awaited reply can still be
		// handled here.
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
		// Cancel does not leave this state: the pending-cancel flag is set before the cancel is
		// sent, and the outcome is handled later by the response, error, busy or timeout event.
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
		// The error response for the open request goes out before the connection is dropped, and
		// the flags are cleared before actionDisconnect, so Disconnected is entered with nothing
		// pending.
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

	@Override
	public void connectFailed() throws Exception {
		// A failed connect clears both flags and moves to ErrorState without calling
		// actionDisconnect.
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().setState(new ErrorState(getContext()));
	}

	@Override
	public void responseRequest() throws Exception {
		// Success path: the start-checkout reply is processed and the state becomes
		// CommandFinishedInOpen; unlike the error paths below, the pending flags are left as they
		// are.
		getContext().actionProcessResponseStartCheckout();
		getContext().setState(new CommandFinishedInOpen(getContext()));
	}
	
	@Override
	public void responseError() throws Exception {
		// Error and busy replies take the same steps: clear both flags, process the reply as an
		// error, then move to CommandFinishedInOpen.
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().actionProcessResponseError();
		getContext().setState(new CommandFinishedInOpen(getContext()));
	}
	
	@Override
	public void responseBusy() throws Exception {
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().actionProcessResponseError();
		getContext().setState(new CommandFinishedInOpen(getContext()));
	}
	
	@Override
	public void timeout() throws Exception {
		// A timeout reports the error and moves to CommandFinishedInOpen without touching the
		// pending flags.
		getContext().actionErrorTimeout();
		getContext().setState(new CommandFinishedInOpen(getContext()));
	}
	
	@Override
	public void keepAliveTimeout() throws Exception {
		// Any Throwable from these steps is caught so the machine still lands in Disconnected; if
		// an action throws midway, the remaining actions in the block are skipped but the catch
		// still sets the state.
		try {
			getContext().actionClearPendingEvent();
			getContext().actionClearPendingCancel();
			getContext().actionErrorConnectionLost();
			getContext().actionDisconnect();
			getContext().setState(new Disconnected(getContext()));
		} catch (Throwable e) {
			// The failure is logged at SEVERE and not rethrown, so the caller of keepAliveTimeout
			// does not see it unless the second setState itself throws.
			logger.log(Level.SEVERE, "Exception", e);
			getContext().setState(new Disconnected(getContext()));
		}
	}
	
	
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
		// A second start-checkout is refused like any other request while the first one waits for
		// its reply.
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
	
	/**
	 * A connected event has no effect in this state; the empty body neither acts nor transitions.
	 */
	@Override
	public void connected() throws Exception {
	}

}
