/*
 * Handles events while a card command awaits its reply from the terminal. Request events other
 * than cancel and disconnect, including another card command, are refused with a
 * request-in-progress error, and the state is left as it is. A reply, an error, a busy answer or a
 * timeout is processed, and the context then returns to DialogMode rather than to a
 * command-finished state. Disconnect and keep-alive loss end in Disconnected, and a failed connect
 * ends in ErrorState, each after its context actions run.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

public class WaitSendCardCommand extends DefaultState {
	static final String CLASS_NAME = "com.velneria.timapi.statemachine.sixml.states.WaitSendCardCommand";
	public WaitSendCardCommand(AbstractContext context) {
		super(context);
	}

	/**
	 * After the inherited entry logic, clears the pending event and pending cancel so that earlier
	 * flags do not apply to this card command.
	 */
	public void enterState() throws Exception {
		super.enterState();
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
	}


	/**
	 * Refused without a state change, so the card command is still the request being waited on.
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
	 * Sets the pending cancel and issues it but keeps waiting; the next reply, error or timeout
	 * still moves the context back to DialogMode.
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
	 * The outstanding card command is answered with an error response before the flags are cleared
	 * and the connection is closed, ending in Disconnected.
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

	/**
	 * Clears both pending flags and enters ErrorState without processing a card command result.
	 */
	public void connectFailed() throws Exception {
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().setState(new ErrorState(getContext()));
	}

	/**
	 * Connected notifications are ignored here: they cause no action and no state change.
	 */
	public void connected() throws Exception {
	}

	/**
	 * The card command reply is processed and control returns to DialogMode; the pending flags are
	 * not cleared on this path, unlike on the error and busy paths.
	 */
	public void responseRequest() throws Exception {
		getContext().actionProcessResponseSendCardCommand();
		getContext().setState(new DialogMode(getContext()));
	}

	public void responseError() throws Exception {
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().actionProcessResponseError();
		getContext().setState(new DialogMode(getContext()));
	}

	/**
	 * A busy answer takes the same route as an error response, back to DialogMode.
	 */
	public void responseBusy() throws Exception {
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().actionProcessResponseError();
		getContext().setState(new DialogMode(getContext()));
	}

	/**
	 * There is no repeat attempt: the timeout error is reported once and the context returns to
	 * DialogMode.
	 */
	public void timeout() throws Exception {
		getContext().actionErrorTimeout();
		getContext().setState(new DialogMode(getContext()));
	}

	/**
	 * Throwable is caught so the move to Disconnected still happens when an action throws; the
	 * failure is logged and not propagated.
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

	/**
	 * A second card command sent while one is outstanding is refused, not queued.
	 */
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

	/**
	 * Refused like the other request events, and the state is left unchanged.
	 */
	public void provideVasResult() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
}
