/*
 * Handles the events that arrive while a balance request awaits its reply. New requests are
 * answered with actionErrorRequestInProgress and leave the state unchanged; a cancel is marked and
 * forwarded without leaving. The reply, an error or busy reply, or a timeout moves to
 * CommandFinishedInClosed; a disconnect or lost keep-alive moves to Disconnected; a failed connect
 * moves to ErrorState. Every transition gives a new state object to the context's setState after
 * the context actions have completed.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

public class WaitBalance extends DefaultState {
	static final String CLASS_NAME = WaitBalance.class.getName();
	public WaitBalance(AbstractContext context) 
	{
 		super(context);
 	}
	/**
	 * The base entry steps come first; clearing the pending event and pending cancel afterwards
	 * makes this wait start with neither marker set.
	 */
	public void enterState() throws Exception
	{
		super.enterState();
 		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
	}
	/**
	 * Refused with the request-in-progress error without changing state; every handler below that
	 * makes only this call works the same way.
	 */
	public void activate() throws Exception  {
		getContext().actionErrorRequestInProgress();
	}
	public void applicationInformation() throws Exception  {
		getContext().actionErrorRequestInProgress();
	}
	public void balance() throws Exception  {
		getContext().actionErrorRequestInProgress();
	}
	/**
	 * Marks the cancel as pending, then requests it, and stays in this state, so the wait still
	 * ends only through one of the transitions below.
	 */
	public void cancel() throws Exception  {
		getContext().actionSetPendingCancel();
		getContext().actionCancel();
	}
	public void changeSettings() throws Exception  {
		getContext().actionErrorRequestInProgress();
	}
	public void commit() throws Exception  {
		getContext().actionErrorRequestInProgress();
	}
	public void connect() throws Exception  {
		getContext().actionErrorRequestInProgress();
	}
	/**
	 * A connected notice is ignored while waiting, and the state does not change.
	 */
	public void connected() throws Exception  {
	}
	public void counterRequest() throws Exception  {
		getContext().actionErrorRequestInProgress();
	}
	public void deactivate() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
	/**
	 * The outstanding request is answered with an error before both markers are cleared and the
	 * connection is dropped. Disconnected is set only at the end, so this state remains current
	 * throughout those actions.
	 */
	public void disconnect() throws Exception  {
		getContext().actionSendErrorResponseDisconnect();
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().actionDisconnect();
		getContext().setState(new Disconnected(getContext()));
	}
	public void dccRates() throws Exception  {
		getContext().actionErrorRequestInProgress();
	}
	public void hardwareInformation() throws Exception  {
		getContext().actionErrorRequestInProgress();
	}
	public void initTransaction() throws Exception  {
		getContext().actionErrorRequestInProgress();
	}
	public void login() throws Exception  {
		getContext().actionErrorRequestInProgress();
	}
	public void logout() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
	public void reboot() throws Exception  {
		getContext().actionErrorRequestInProgress();
	}
	public void reconciliation() throws Exception  {
		getContext().actionErrorRequestInProgress();
	}
	public void receiptRequest() throws Exception  {
		getContext().actionErrorRequestInProgress();
	}
	public void reconfig() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
	public void rollback() throws Exception  {
		getContext().actionErrorRequestInProgress();
	}
	public void softwareUpdate() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
	public void systemInformation() throws Exception  {
		getContext().actionErrorRequestInProgress();
	}
	public void transaction() throws Exception  {
		getContext().actionErrorRequestInProgress();
	}
	/**
	 * Clears the pending markers and moves to ErrorState; no error response and no
	 * actionDisconnect call are made, unlike in disconnect.
	 */
	public void connectFailed() throws Exception  {
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().setState(new ErrorState(getContext()));
	}
	/**
	 * A normal reply is handed to the balance response processing, then the command is marked
	 * finished. The pending markers are not cleared here, unlike the error and busy paths.
	 */
	public void responseRequest() throws Exception  {
		getContext().actionProcessResponseBalance();
		getContext().setState(new CommandFinishedInClosed(getContext()));
	}
	/**
	 * Both pending markers are cleared first, then the error reply is processed and the command
	 * finished.
	 */
	public void responseError() throws Exception  {
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().actionProcessResponseError();
		getContext().setState(new CommandFinishedInClosed(getContext()));
	}
	/**
	 * A busy reply runs the same steps as an error reply, actionProcessResponseError included, and
	 * ends in the same state.
	 */
	public void responseBusy() throws Exception  {
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().actionProcessResponseError();
		getContext().setState(new CommandFinishedInClosed(getContext()));
	}
	/**
	 * Reports the timeout and finishes the command without clearing the pending markers.
	 */
	public void timeout() throws Exception  {
		getContext().actionErrorTimeout();
		getContext().setState(new CommandFinishedInClosed(getContext()));
	}
	/**
	 * If a cleanup step throws, the Throwable is logged at SEVERE through the inherited logger and
	 * setState(Disconnected) is still called. The machine is thus still moved to Disconnected
	 * after a failure, and the exception is swallowed instead of rethrown.
	 */
	public void keepAliveTimeout() throws Exception {
		try {
			getContext().actionClearPendingEvent();
			getContext().actionClearPendingCancel();
			getContext().actionErrorConnectionLost();
			getContext().actionDisconnect();
			getContext().setState(new Disconnected(getContext()));
		}
		catch (java.lang.Throwable e)
		{
			logger.log(Level.SEVERE, "Exception", e);
			getContext().setState(new Disconnected(getContext()));
		}
	}
	public void closeReader() throws Exception  {
		getContext().actionErrorRequestInProgress();
	}
	public void openReader() throws Exception  {
		getContext().actionErrorRequestInProgress();
	}
	public void ejectCard() throws Exception  {
		getContext().actionErrorRequestInProgress();
	}
	public void openMaintenanceWindow() throws Exception  {
		getContext().actionErrorRequestInProgress();
	}
	public void closeMaintenanceWindow() throws Exception  {
		getContext().actionErrorRequestInProgress();
	}
	public void activateServiceMenu() throws Exception  {
		getContext().actionErrorRequestInProgress();
	}
	public void balanceInquiry() throws Exception  {
		getContext().actionErrorRequestInProgress();
	}
	public void openDialogMode() throws Exception  {
		getContext().actionErrorRequestInProgress();
	}
	public void closeDialogMode() throws Exception {
		getContext().actionErrorRequestInProgress();
	}
	public void showSignatureCapture() throws Exception  {
		getContext().actionErrorRequestInProgress();
	}
	public void showDialog() throws Exception  {
		getContext().actionErrorRequestInProgress();
	}
	public void sendCardCommand() throws Exception  {
		getContext().actionErrorRequestInProgress();
	}
	public void printOnTerminal() throws Exception  {
		getContext().actionErrorRequestInProgress();
	}
	public void loyaltyData() throws Exception  {
		getContext().actionErrorRequestInProgress();
	}
	public void startCheckout() throws Exception  {
		getContext().actionErrorRequestInProgress();
	}
	public void finishCheckout() throws Exception  {
		getContext().actionErrorRequestInProgress();
	}
	public void provideLoyaltyBasket() throws Exception  {
		getContext().actionErrorRequestInProgress();
	}
	public void provideVasResult() throws Exception  {
		getContext().actionErrorRequestInProgress();
	}
}
