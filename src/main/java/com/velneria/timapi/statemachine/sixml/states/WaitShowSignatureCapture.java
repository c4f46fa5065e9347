/*
 * Handles events while a signature-capture request waits for the terminal's answer. On entry, the
 * pending event and cancel flags are cleared. Almost every request call is then refused with a
 * request-in-progress error, and the state does not change. The answer, an error or busy reply, or
 * a timeout all lead back to DialogMode. A disconnect or lost keep-alive ends in Disconnected, and
 * a failed connect ends in ErrorState. The context carries out every action and holds the current
 * state.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

public class WaitShowSignatureCapture extends DefaultState {

	static final String CLASS_NAME = WaitShowSignatureCapture.class.getName();

	public WaitShowSignatureCapture(AbstractContext c) {
		super(c);
	}

	/**
	 * The base entry runs before both flags are cleared, so this wait starts with no pending event
	 * or cancel from a previous state.
	 */
	@Override
	public void enterState() throws Exception {
		super.enterState();
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
	}

	/**
	 * Refused without a transition, as are the other request methods except cancel and disconnect.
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
	 * Marks a cancel as pending and then issues it, without leaving this state. The eventual
	 * answer or timeout still drives the transition.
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
	 * Order matters: the error response goes out and the flags are cleared before the connection
	 * is dropped and the state becomes Disconnected. An exception from any step leaves the state
	 * unchanged.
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
	 * Only the flags are cleared before entering ErrorState. No response is sent to the caller.
	 */
	public void connectFailed() throws Exception {
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().setState(new ErrorState(getContext()));
	}

	/**
	 * Processes the signature-capture answer and returns to DialogMode. The pending flags are left
	 * as they are, unlike in the error and busy paths.
	 */
	public void responseRequest() throws Exception {
		getContext().actionProcessResponseShowSignatureCapture();
		getContext().setState(new DialogMode(getContext()));
	}

	public void responseError() throws Exception {
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().actionProcessResponseError();
		getContext().setState(new DialogMode(getContext()));
	}

	/**
	 * Handled identically to responseError.
	 */
	public void responseBusy() throws Exception {
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().actionProcessResponseError();
		getContext().setState(new DialogMode(getContext()));
	}

	/**
	 * Reports the timeout error and returns to DialogMode without touching the pending flags.
	 */
	public void timeout() throws Exception {
		getContext().actionErrorTimeout();
		getContext().setState(new DialogMode(getContext()));
	}

	/**
	 * Any Throwable from the cleanup steps is logged at SEVERE and swallowed, and the state is
	 * still set to Disconnected. The caller therefore sees no exception from a failed cleanup.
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

	/**
	 * Starting another signature capture during this wait is refused with the same
	 * request-in-progress error.
	 */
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
