/*
 * Handles the period after a provide-loyalty-basket command has been sent and before its answer
 * arrives. The shared context calls one handler per incoming event, and each handler runs context
 * actions and may install the next state. A basket response, an error, a busy reply or a timeout
 * all end in CommandFinishedInOpen. A failed connect leads to ErrorState, and disconnect or a
 * keep-alive timeout leads to Disconnected. Other client requests get a request-in-progress error
 * and leave the state as it is.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

public class WaitProvideLoyaltyBasket extends DefaultState {

	/**
	 * Package-visible constant holding this state's fully qualified class name.
	 */
	static final String CLASS_NAME = WaitProvideLoyaltyBasket.class.getName();

	/**
	 * The context is passed up to DefaultState and reached through getContext(); each transition
	 * below builds a new state object around the same context.
	 */
	public WaitProvideLoyaltyBasket(AbstractContext context) {
		super(context);
	}

	@Override
	public void enterState() throws Exception {
		// The superclass entry work runs first, and then the pending event and pending cancel are
		// cleared, so the wait starts with no flag left over from an earlier command.
		super.enterState();
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
	}

	@Override
	public void activate() throws Exception {
		// A second command while this one is outstanding is refused with the context's
		// request-in-progress error. There is no transition, so the state keeps waiting for the
		// basket answer; the same pattern repeats in the handlers below.
		getContext().actionErrorRequestInProgress();
	}

	@Override
	public void connected() throws Exception {
		// Ignore
	}

	@Override
	public void closeMaintenanceWindow() throws Exception {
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
		// The cancel flag is set before the cancel is issued, and the state is not changed, so the
		// later response, error or timeout still arrives here and picks the next state.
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
		// The error response for the outstanding command goes out while the link still exists. The
		// flags are then cleared, and only after that is the link closed and Disconnected
		// installed.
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
		// No error response is sent and no explicit disconnect is made here; the flags are cleared
		// and the context moves to ErrorState.
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().setState(new ErrorState(getContext()));
	}

	@Override
	public void responseRequest() throws Exception {
		// The basket answer is processed before the transition. If processing throws, setState is
		// never reached and the context stays in this state.
		getContext().actionProcessResponseProvideLoyaltyBasket();
		getContext().setState(new CommandFinishedInOpen(getContext()));
	}

	@Override
	public void responseError() throws Exception {
		// Error and busy replies are handled the same way: the flags are cleared, the error is
		// reported through the shared error action, and the command finishes with the connection
		// left open.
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
		// Only the timeout error is raised before the transition; the pending flags are left as
		// they are.
		getContext().actionErrorTimeout();
		getContext().setState(new CommandFinishedInOpen(getContext()));
	}

	@Override
	public void keepAliveTimeout() throws Exception {
		// A Throwable catch guards the whole sequence, so a failure in any step, the disconnect
		// included, still ends in Disconnected. The exception is logged at SEVERE through the
		// inherited logger and is not rethrown.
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
		// A new basket request is refused as well, because the previous one is still waiting for
		// its answer.
		getContext().actionErrorRequestInProgress();
	}

	@Override
	public void provideVasResult() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

}
