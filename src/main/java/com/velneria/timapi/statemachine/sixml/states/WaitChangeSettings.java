/*
 * Event handlers for the state in which a change-settings request waits for its reply, working
 * only through the shared AbstractContext. Requests that arrive meanwhile are answered with
 * actionErrorRequestInProgress and cause no transition, and a cancel is passed on while the state
 * stays the same. Success, an error reply, a busy reply or a timeout finishes the command in
 * CommandFinishedInClosed. Disconnect and keep-alive loss go to Disconnected, and a failed connect
 * goes to ErrorState. Each handler that changes state does so last, through setState with a fresh
 * state object on the same context.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

public class WaitChangeSettings extends DefaultState
{
	static final String CLASS_NAME = "com.velneria.timapi.statemachine.sixml.states.WaitChangeSettings";

	public WaitChangeSettings(AbstractContext context)
	{
		super(context);
	}

	/**
	 * The superclass entry runs first, then the pending event and pending cancel flags are both
	 * reset for this request.
	 */
	public void enterState() throws Exception
	{
		super.enterState();
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
	}

	/**
	 * While settings are being changed, this request only triggers actionErrorRequestInProgress
	 * and the state is kept. The later handlers with the same single call work identically.
	 */
	public void activate() throws Exception
	{
		getContext().actionErrorRequestInProgress();
	}

	public void applicationInformation() throws Exception
	{
		getContext().actionErrorRequestInProgress();
	}

	public void balance() throws Exception
	{
		getContext().actionErrorRequestInProgress();
	}

	/**
	 * actionSetPendingCancel precedes actionCancel. Because no transition is made, the request
	 * still completes through a reply or timeout handler.
	 */
	public void cancel() throws Exception
	{
		getContext().actionSetPendingCancel();
		getContext().actionCancel();
	}

	public void changeSettings() throws Exception
	{
		getContext().actionErrorRequestInProgress();
	}

	public void commit() throws Exception
	{
		getContext().actionErrorRequestInProgress();
	}

	public void connect() throws Exception
	{
		getContext().actionErrorRequestInProgress();
	}

	public void counterRequest() throws Exception
	{
		getContext().actionErrorRequestInProgress();
	}

	public void deactivate() throws Exception
	{
		getContext().actionErrorRequestInProgress();
	}

	/**
	 * The error response for the disconnect goes out and the flags are reset before
	 * actionDisconnect, and only then does the machine enter Disconnected.
	 */
	public void disconnect() throws Exception
	{
		getContext().actionSendErrorResponseDisconnect();
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().actionDisconnect();
		getContext().setState(new Disconnected(getContext()));
	}

	public void dccRates() throws Exception
	{
		getContext().actionErrorRequestInProgress();
	}

	public void hardwareInformation() throws Exception
	{
		getContext().actionErrorRequestInProgress();
	}

	public void initTransaction() throws Exception
	{
		getContext().actionErrorRequestInProgress();
	}

	public void login() throws Exception
	{
		getContext().actionErrorRequestInProgress();
	}

	public void logout() throws Exception
	{
		getContext().actionErrorRequestInProgress();
	}

	public void reboot() throws Exception
	{
		getContext().actionErrorRequestInProgress();
	}

	public void reconciliation() throws Exception
	{
		getContext().actionErrorRequestInProgress();
	}

	public void receiptRequest() throws Exception
	{
		getContext().actionErrorRequestInProgress();
	}

	public void reconfig() throws Exception
	{
		getContext().actionErrorRequestInProgress();
	}

	public void rollback() throws Exception
	{
		getContext().actionErrorRequestInProgress();
	}

	public void softwareUpdate() throws Exception
	{
		getContext().actionErrorRequestInProgress();
	}

	public void systemInformation() throws Exception
	{
		getContext().actionErrorRequestInProgress();
	}

	public void transaction() throws Exception
	{
		getContext().actionErrorRequestInProgress();
	}

	/**
	 * Only the two pending flags are reset before entering ErrorState; no disconnect or error
	 * report is issued from here.
	 */
	public void connectFailed() throws Exception
	{
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().setState(new ErrorState(getContext()));
	}

	/**
	 * The reply is handled as a change-settings result and the command finishes in
	 * CommandFinishedInClosed, not the Open variant used by WaitBalanceInquiry. The pending flags
	 * are not touched on this path.
	 */
	public void responseRequest() throws Exception
	{
		getContext().actionProcessResponseChangeSettings();
		getContext().setState(new CommandFinishedInClosed(getContext()));
	}

	/**
	 * Resets both flags, then processes the error reply, reaching the same CommandFinishedInClosed
	 * state as a success.
	 */
	public void responseError() throws Exception
	{
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().actionProcessResponseError();
		getContext().setState(new CommandFinishedInClosed(getContext()));
	}

	/**
	 * Identical to responseError: the flags are reset, the reply is processed as an error, and the
	 * command finishes.
	 */
	public void responseBusy() throws Exception
	{
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().actionProcessResponseError();
		getContext().setState(new CommandFinishedInClosed(getContext()));
	}

	/**
	 * Reports the timeout and finishes in CommandFinishedInClosed while leaving the pending flags
	 * set as they were.
	 */
	public void timeout() throws Exception
	{
		getContext().actionErrorTimeout();
		getContext().setState(new CommandFinishedInClosed(getContext()));
	}

	/**
	 * Any Throwable from the cleanup calls is logged at SEVERE and swallowed, and the catch block
	 * still enters Disconnected. The caller therefore sees no exception from those steps.
	 */
	public void keepAliveTimeout() throws Exception
	{
		try
		{
			getContext().actionClearPendingEvent();
			getContext().actionClearPendingCancel();
			getContext().actionErrorConnectionLost();
			getContext().actionDisconnect();
			getContext().setState(new Disconnected(getContext()));
		}
		catch (Throwable e)
		{
			logger.log(Level.SEVERE, "Exception", e);
			getContext().setState(new Disconnected(getContext()));
		}
	}

	public void closeReader() throws Exception
	{
		getContext().actionErrorRequestInProgress();
	}

	public void openReader() throws Exception
	{
		getContext().actionErrorRequestInProgress();
	}

	public void ejectCard() throws Exception
	{
		getContext().actionErrorRequestInProgress();
	}

	public void openMaintenanceWindow() throws Exception
	{
		getContext().actionErrorRequestInProgress();
	}

	public void closeMaintenanceWindow() throws Exception
	{
		getContext().actionErrorRequestInProgress();
	}

	public void activateServiceMenu() throws Exception
	{
		getContext().actionErrorRequestInProgress();
	}

	public void balanceInquiry() throws Exception
	{
		getContext().actionErrorRequestInProgress();
	}

	public void openDialogMode() throws Exception
	{
		getContext().actionErrorRequestInProgress();
	}

	public void closeDialogMode() throws Exception
	{
		getContext().actionErrorRequestInProgress();
	}

	public void showSignatureCapture() throws Exception
	{
		getContext().actionErrorRequestInProgress();
	}

	public void showDialog() throws Exception
	{
		getContext().actionErrorRequestInProgress();
	}

	public void sendCardCommand() throws Exception
	{
		getContext().actionErrorRequestInProgress();
	}

	public void printOnTerminal() throws Exception
	{
		getContext().actionErrorRequestInProgress();
	}

	public void loyaltyData() throws Exception
	{
		getContext().actionErrorRequestInProgress();
	}

	/**
	 * Nothing happens on a connected notification in this state.
	 */
	public void connected() throws Exception
	{
	}

	public void startCheckout() throws Exception
	{
		getContext().actionErrorRequestInProgress();
	}

	public void finishCheckout() throws Exception
	{
		getContext().actionErrorRequestInProgress();
	}

	public void provideLoyaltyBasket() throws Exception
	{
		getContext().actionErrorRequestInProgress();
	}

	public void provideVasResult() throws Exception
	{
		getContext().actionErrorRequestInProgress();
	}

}
