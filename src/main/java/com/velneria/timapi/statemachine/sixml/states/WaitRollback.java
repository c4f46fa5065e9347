/*
 * Handles events while a rollback request is awaiting its reply. Request events other than cancel
 * and disconnect are refused with a request-in-progress error, and the state stays unchanged.
 * Replies, errors, busy answers and final timeouts finish in CommandFinishedInOpen. A timeout may
 * instead resend the request and keep waiting. Disconnect and keep-alive loss end in Disconnected,
 * and a failed connect ends in ErrorState; each handler runs its context actions before calling
 * setState.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

public class WaitRollback extends DefaultState {
	static final String CLASS_NAME = "com.velneria.timapi.statemachine.sixml.states.WaitRollback";
	public WaitRollback(AbstractContext context) {
		super(context);
	}

	/**
	 * Clears the pending event and pending cancel after the inherited entry logic, so a cancel
	 * raised during an earlier command does not carry into this rollback.
	 */
	public void enterState() throws Exception {
		super.enterState();
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
	}


	/**
	 * Rejected at once without leaving WaitRollback; the context reports that a request is still
	 * in progress.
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
	 * Records the cancel as pending and then issues it. The state does not change, so the rollback
	 * outcome still selects the next state.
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
	 * Answers the outstanding rollback with an error response before clearing the flags and
	 * closing the connection, then settles in Disconnected.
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

	/**
	 * A rollback issued while this one is outstanding is refused and is not merged into it.
	 */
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
	 * Clears both pending flags and goes to ErrorState without processing any rollback result.
	 */
	public void connectFailed() throws Exception {
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().setState(new ErrorState(getContext()));
	}

	public void connected() throws Exception {
	}

	/**
	 * The rollback reply is processed and the command finishes in CommandFinishedInOpen, not in
	 * the closed variant that WaitReconfig uses.
	 */
	public void responseRequest() throws Exception {
		getContext().actionProcessResponseRollback();
		getContext().setState(new CommandFinishedInOpen(getContext()));
	}

	public void responseError() throws Exception {
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().actionProcessResponseError();
		getContext().setState(new CommandFinishedInOpen(getContext()));
	}

	/**
	 * A busy answer is treated as an error: the same flag clearing, the same
	 * actionProcessResponseError call and the same target state.
	 */
	public void responseBusy() throws Exception {
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().actionProcessResponseError();
		getContext().setState(new CommandFinishedInOpen(getContext()));
	}

	/**
	 * Retries while the context allows it. When conditionCanRepeatRequest is true, the request is
	 * resent and a fresh WaitRollback is installed to keep waiting. Otherwise the timeout is
	 * reported and the command ends in CommandFinishedInOpen. For example, if the condition is
	 * true on the first timeout and false on the second, the first timeout resends the request and
	 * the second reports the error.
	 */
	public void timeout() throws Exception {
		if(getContext().conditionCanRepeatRequest()) {
			getContext().actionRepeatRequest();
			getContext().setState(new WaitRollback(getContext()));
		} else {
			getContext().actionErrorTimeout();
			getContext().setState(new CommandFinishedInOpen(getContext()));
		}
	}

	/**
	 * Throwable is caught so the state still becomes Disconnected if any action fails; the failure
	 * is logged and not rethrown.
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

	/**
	 * Like the other unsupported request events here, it is answered with a request-in-progress
	 * error while the rollback wait continues.
	 */
	public void provideVasResult() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
}
