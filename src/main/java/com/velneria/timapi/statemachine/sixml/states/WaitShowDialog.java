/*
 * Handles events while a show-dialog request waits for its reply. enterState clears the pending
 * event and cancel flags. After that, every new request call gets a request-in-progress error and
 * the state stays the same. A reply, an error or busy reply, or a timeout returns the context to
 * DialogMode. A disconnect or keep-alive timeout leads to Disconnected, and a failed connect leads
 * to ErrorState. All work is done through action methods on the shared context, and each
 * transition passes a new state object to setState.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

public class WaitShowDialog extends DefaultState {

	static final String CLASS_NAME = WaitShowDialog.class.getName();

	public WaitShowDialog(AbstractContext c) {
		super(c);
	}

	/**
	 * Runs the base entry logic first, then drops any pending event and pending cancel, so flags
	 * left from an earlier state do not carry into this wait.
	 */
	@Override
	public void enterState() throws Exception {
		super.enterState();
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
	}

	/**
	 * Like the other request entry points here, activate is refused with a request-in-progress
	 * error and no state change while the dialog request is outstanding.
	 */
	public void activate() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	public void applicationInformation() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	public void balance() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	/**
	 * Cancel is the only request accepted. It sets the pending-cancel flag before sending the
	 * cancel and keeps the current state, so the later reply, error or timeout handler still picks
	 * the next state.
	 */
	public void cancel() throws Exception {
		getContext().actionSetPendingCancel();
		getContext().actionCancel();
	}

	public void changeSettings() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	public void commit() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	public void connect() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	public void counterRequest() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	public void deactivate() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	/**
	 * Sends a disconnect error response, clears both flags and closes the connection, and only
	 * then switches to Disconnected. If any action throws, setState is never reached.
	 */
	public void disconnect() throws Exception {
		getContext().actionSendErrorResponseDisconnect();
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().actionDisconnect();
		getContext().setState(new Disconnected(getContext()));
	}

	public void dccRates() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	public void hardwareInformation() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	public void initTransaction() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	public void login() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	public void logout() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	public void reboot() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	public void reconciliation() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	public void receiptRequest() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	public void reconfig() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	public void rollback() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	public void softwareUpdate() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	public void systemInformation() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	public void transaction() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	public void connected() throws Exception {
		// no transition -> no action
	}

	/**
	 * Clears both flags and moves to ErrorState without sending any error response.
	 */
	public void connectFailed() throws Exception {
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().setState(new ErrorState(getContext()));
	}

	/**
	 * Processes the dialog reply and returns to DialogMode. Unlike the error and busy handlers,
	 * this path does not clear the pending flags.
	 */
	public void responseRequest() throws Exception {
		getContext().actionProcessResponseShowDialog();
		getContext().setState(new DialogMode(getContext()));
	}

	public void responseError() throws Exception {
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().actionProcessResponseError();
		getContext().setState(new DialogMode(getContext()));
	}

	/**
	 * Busy takes the same path as an error reply.
	 */
	public void responseBusy() throws Exception {
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().actionProcessResponseError();
		getContext().setState(new DialogMode(getContext()));
	}

	/**
	 * Reports the timeout and goes back to DialogMode, again without clearing the pending flags.
	 */
	public void timeout() throws Exception {
		getContext().actionErrorTimeout();
		getContext().setState(new DialogMode(getContext()));
	}

	/**
	 * Catching Throwable makes the move to Disconnected happen even if clearing, reporting or
	 * disconnecting fails. The failure is logged at SEVERE and not rethrown.
	 */
	public void keepAliveTimeout() throws Exception {
		try {
			getContext().actionClearPendingEvent();
			getContext().actionClearPendingCancel();
			getContext().actionErrorConnectionLost();
			getContext().actionDisconnect();
			getContext().setState(new Disconnected(getContext()));
		} catch (Throwable e) {
			logger.log(Level.SEVERE, "Exception", e);
			getContext().setState(new Disconnected(getContext()));
		}
	}

	public void closeReader() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	public void openReader() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	public void ejectCard() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	public void openMaintenanceWindow() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	public void closeMaintenanceWindow() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	public void activateServiceMenu() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	public void balanceInquiry() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	public void openDialogMode() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	public void closeDialogMode() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	public void showSignatureCapture() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	/**
	 * A second showDialog while the first still awaits its reply is refused like any other
	 * request.
	 */
	public void showDialog() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	public void sendCardCommand() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	public void printOnTerminal() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	public void loyaltyData() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	public void startCheckout() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	public void finishCheckout() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	public void provideLoyaltyBasket() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	public void provideVasResult() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
}
