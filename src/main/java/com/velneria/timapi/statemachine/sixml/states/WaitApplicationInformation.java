/*
 * Handles the events that arrive while an application-information request awaits its reply. Any
 * new request gets actionErrorRequestInProgress and leaves the state unchanged, and a cancel is
 * marked and forwarded without leaving. The reply, an error or busy reply, or a timeout moves to
 * CommandFinishedInClosed; a disconnect or lost keep-alive moves to Disconnected; a failed connect
 * moves to ErrorState. Each move creates a new state object and passes it to the context's
 * setState once the context actions are done.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

public class WaitApplicationInformation extends DefaultState {
	static final String CLASS_NAME = WaitApplicationInformation.class.getName();
	public WaitApplicationInformation(AbstractContext context) 
	{
 		super(context);
 	}
	/**
	 * Base entry steps run first; clearing the pending event and pending cancel afterwards means
	 * this wait begins with neither marker set.
	 */
	public void enterState() throws Exception
	{
		super.enterState();
 		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
	}
	/**
	 * Refused with the request-in-progress error and no state change; each handler below that
	 * makes only this call follows the same rule.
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
	 * Sets the pending-cancel marker before requesting the cancel and remains in this state, so
	 * the wait ends only through one of the transitions below.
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
	 * Nothing to do on a connected notice while waiting, so it is ignored and the state is kept.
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
	 * Sends the error response for the outstanding request first, then clears both markers and
	 * drops the connection. Setting Disconnected last keeps this state current while those actions
	 * run.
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
	 * Clears the markers and moves to ErrorState; no error response is sent and actionDisconnect
	 * is not called on this path, unlike disconnect.
	 */
	public void connectFailed() throws Exception  {
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().setState(new ErrorState(getContext()));
	}
	/**
	 * A normal reply is passed to the application-information response processing, and then the
	 * command is marked finished. The pending markers are left as they are, unlike the error and
	 * busy paths.
	 */
	public void responseRequest() throws Exception  {
		getContext().actionProcessResponseApplicationInformation();
		getContext().setState(new CommandFinishedInClosed(getContext()));
	}
	/**
	 * Clears both pending markers, processes the error reply and then finishes the command.
	 */
	public void responseError() throws Exception  {
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().actionProcessResponseError();
		getContext().setState(new CommandFinishedInClosed(getContext()));
	}
	/**
	 * A busy reply follows exactly the error-reply steps, including actionProcessResponseError,
	 * and reaches the same state.
	 */
	public void responseBusy() throws Exception  {
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().actionProcessResponseError();
		getContext().setState(new CommandFinishedInClosed(getContext()));
	}
	/**
	 * Reports the timeout and finishes the command; the pending markers are not cleared here.
	 */
	public void timeout() throws Exception  {
		getContext().actionErrorTimeout();
		getContext().setState(new CommandFinishedInClosed(getContext()));
	}
	/**
	 * A Throwable from any cleanup step is logged at SEVERE through the inherited logger, and
	 * setState(Disconnected) is still called. The move to Disconnected is therefore attempted even
	 * after a failure, and the exception does not propagate from the catch.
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
