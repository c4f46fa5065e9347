/*
 * Handles events while a transaction request is outstanding. Entering the state clears the pending
 * event and pending cancel, then arms the long-request timeout. A successful reply is processed,
 * and the context's no-commit condition then picks the next state: CommandFinishedInOpen, or
 * WaitForCommit. Error, busy and timeout replies lead to CommandFinishedInOpen. Disconnect and a
 * lost keep-alive lead to Disconnected, and a failed connect leads to ErrorState. Most other
 * requests are refused as in progress, but an amount adjustment may run during the wait when
 * either guide condition holds.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

/**
 * Holds no instance fields of its own; each instance acts on the context passed to its
 * constructor.
 */
public class WaitTransaction extends DefaultState {

	/****************************************************************************
	 * STATIC FINAL FIELDS																													*
 	****************************************************************************/
	static final String CLASS_NAME = "com.velneria.timapi.statemachine.sixml.states.WaitTransaction";
	/****************************************************************************
	 * CONSTRUCTORS																																*
 	****************************************************************************/
	public WaitTransaction (final AbstractContext context) {
		super(context);
	}

	@Override
	public void enterState() throws Exception {
		super.enterState();
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		// The long-request timeout is armed after the flags are cleared; the start-checkout and
		// system-information wait states do not arm it on entry.
		getContext().actionArmTimeoutLongRequest();
	}
	
	@Override
	public void activate() throws Exception {
		// Requests that arrive during the transaction are refused through
		// actionErrorRequestInProgress and do not change state.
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
		// The cancel flag is recorded before the cancel is sent; the state stays, and the result
		// comes back through the response, error, busy or timeout handlers.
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
		// The error response is sent first while the link is up, both flags are cleared, the link
		// is dropped, and Disconnected is installed last.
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
		// A second transaction is refused while the first one is still waiting for its reply.
		getContext().actionErrorRequestInProgress();
	}

	@Override
	public void connectFailed() throws Exception {
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		// A failed connect clears both flags and moves to ErrorState with no actionDisconnect
		// call.
		getContext().setState(new ErrorState(getContext()));
	}

	@Override
	public void responseRequest() throws Exception {
		
		// Both branches process the reply the same way; the condition only picks the target. If
		// conditionTransactionNoCommit is true, the flow ends in CommandFinishedInOpen; if false,
		// it waits in WaitForCommit for a commit or rollback.
		if (getContext().conditionTransactionNoCommit()) {
			getContext().actionProcessResponseTransaction();
			getContext().setState(new CommandFinishedInOpen(getContext()));
		} else {
			// The reply is processed before the transition so the WaitForCommit state is entered
			// after the transaction result has been handled.
			getContext().actionProcessResponseTransaction();
			getContext().setState(new WaitForCommit(getContext()));
		}
	}
	
	@Override
	public void responseError() throws Exception {
		// Error and busy replies share this path: flags cleared, reply processed as an error, then
		// CommandFinishedInOpen with no commit step.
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
		// A timeout reports the error and goes straight to CommandFinishedInOpen; the pending
		// flags are not cleared here.
		getContext().actionErrorTimeout();
		getContext().setState(new CommandFinishedInOpen(getContext()));
	}
	
	@Override
	public void keepAliveTimeout() throws Exception {
		// Catching Throwable keeps the state change to Disconnected even if one of the actions
		// fails; any actions after the failing one are skipped.
		try {
			getContext().actionClearPendingEvent();
			getContext().actionClearPendingCancel();
			getContext().actionErrorConnectionLost();
			getContext().actionDisconnect();
			getContext().setState(new Disconnected(getContext()));
		} catch (Throwable e) {
			// The exception is logged at SEVERE and not rethrown, so only a failure of the
			// setState inside the catch reaches the caller.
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
	public void amtAdjustment() throws Exception {
		// Among the three wait states shown, only this one overrides amtAdjustment. Either
		// condition alone is enough: with conditionHasGuideUnattended false and
		// conditionHasGuideValueAddedServices true, actionAmtAdjustment runs.
		if (getContext().conditionHasGuideUnattended() || getContext().conditionHasGuideValueAddedServices()) {
			getContext().actionAmtAdjustment();
		} else {
			// With neither guide condition set, the adjustment is refused as a disabled feature,
			// not as a request in progress; the state stays either way.
			getContext().actionErrorDisabledFeature();
		}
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
	
	/**
	 * A connected event is ignored in this state; the empty body neither acts nor transitions.
	 */
	@Override
	public void connected() throws Exception {
	}
}
