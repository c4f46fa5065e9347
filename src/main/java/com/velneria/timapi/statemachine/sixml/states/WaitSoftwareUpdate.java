/*
 * Handles events while a software-update request waits for the terminal's answer. enterState
 * clears the pending event and cancel flags. Any further request except cancel and disconnect is
 * answered with a request-in-progress error. Unlike the dialog waits, the answer, an error or busy
 * reply, and a timeout all move the context to CommandFinishedInClosed. A disconnect or keep-alive
 * timeout leads to Disconnected, and a failed connect leads to ErrorState. Each step is an action
 * call on the shared context followed by setState with a new state object.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

public class WaitSoftwareUpdate extends DefaultState {

	static final String CLASS_NAME = WaitSoftwareUpdate.class.getName();

	public WaitSoftwareUpdate(AbstractContext c) {
		super(c);
	}

	/**
	 * The base entry logic runs first, then both flags are reset so nothing pending from an
	 * earlier state is seen by this wait's handlers.
	 */
	@Override
	public void enterState() throws Exception {
		super.enterState();
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
	}

	/**
	 * Refused with a request-in-progress error, leaving the state unchanged while the update is
	 * outstanding.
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
	 * Sets the pending-cancel flag and sends the cancel, staying in this state. The later answer,
	 * error or timeout still moves the context to CommandFinishedInClosed.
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
	 * Sends the disconnect error response, clears both flags and disconnects before switching to
	 * Disconnected. If any action throws, no transition happens.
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

	/**
	 * A second softwareUpdate during the wait is refused like every other request.
	 */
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
	 * Clears the flags and enters ErrorState without sending any response.
	 */
	public void connectFailed() throws Exception {
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().setState(new ErrorState(getContext()));
	}

	/**
	 * Processes the update answer and moves to CommandFinishedInClosed rather than DialogMode. The
	 * pending flags are not cleared on this path.
	 */
	public void responseRequest() throws Exception {
		getContext().actionProcessResponseSoftwareUpdate();
		getContext().setState(new CommandFinishedInClosed(getContext()));
	}

	public void responseError() throws Exception {
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().actionProcessResponseError();
		getContext().setState(new CommandFinishedInClosed(getContext()));
	}

	/**
	 * Busy is treated exactly like an error reply.
	 */
	public void responseBusy() throws Exception {
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().actionProcessResponseError();
		getContext().setState(new CommandFinishedInClosed(getContext()));
	}

	/**
	 * Reports the timeout and ends in CommandFinishedInClosed, leaving the pending flags
	 * untouched.
	 */
	public void timeout() throws Exception {
		getContext().actionErrorTimeout();
		getContext().setState(new CommandFinishedInClosed(getContext()));
	}

	/**
	 * The catch on Throwable guarantees the switch to Disconnected even if clearing, reporting or
	 * disconnecting throws. The error is logged at SEVERE and not passed to the caller.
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
