/*
 * Event handlers for the state in which a close-dialog-mode request waits for its reply, working
 * only through the shared AbstractContext. Other requests, including a second closeDialogMode, are
 * refused with actionErrorRequestInProgress, and cancel is forwarded without a transition. A
 * successful reply leads to Open, or to DeactivatingInOpen after a deactivate call when
 * auto-deactivation is on and no event is pending. An error, busy reply or timeout returns to
 * DialogMode. Disconnect and keep-alive loss end in Disconnected and a failed connect in
 * ErrorState, with setState as the final call of each transition.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

public class WaitCloseDialogMode extends DefaultState
{
	static final String CLASS_NAME = "com.velneria.timapi.statemachine.sixml.states.WaitCloseDialogMode";

	public WaitCloseDialogMode(AbstractContext context)
	{
		super(context);
	}

	/**
	 * Unlike WaitBalanceInquiry and WaitChangeSettings, entry only runs the superclass work and
	 * leaves the pending event and pending cancel flags as they were.
	 */
	public void enterState() throws Exception
	{
		super.enterState();
	}

	/**
	 * Refused with actionErrorRequestInProgress and no change of state; the other single-call
	 * handlers below follow the same rule.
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
	 * The cancel is recorded as pending, then actionCancel is called, and the machine keeps
	 * waiting for the close reply.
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
	 * The disconnect error response and the flag reset come before actionDisconnect, and
	 * Disconnected is entered last.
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
	 * Resets both pending flags and goes to ErrorState without calling actionDisconnect.
	 */
	public void connectFailed() throws Exception
	{
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().setState(new ErrorState(getContext()));
	}

	/**
	 * Both branches process the close-dialog response first. For example, with auto-deactivate
	 * enabled and no pending event, actionDeactivate runs and the state becomes
	 * DeactivatingInOpen. If auto-deactivate is off, or it is on but an event is pending, the
	 * machine goes to Open without deactivating.
	 */
	public void responseRequest() throws Exception
	{
		if (getContext().conditionIsEnabledAutoDeactivate() && !getContext().conditionHasPendingEvent())
		{
			getContext().actionProcessResponseCloseDialogMode();
			getContext().actionDeactivate();
			getContext().setState(new DeactivatingInOpen(getContext()));
		}
		else
		{
			getContext().actionProcessResponseCloseDialogMode();
			getContext().setState(new Open(getContext()));
		}
	}

	/**
	 * A failed close clears both pending flags, processes the error and returns to DialogMode
	 * rather than Open, so the dialog-mode handlers apply again.
	 */
	public void responseError() throws Exception
	{
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().actionProcessResponseError();
		getContext().setState(new DialogMode(getContext()));
	}

	/**
	 * A busy reply follows the same path as responseError and also returns to DialogMode.
	 */
	public void responseBusy() throws Exception
	{
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().actionProcessResponseError();
		getContext().setState(new DialogMode(getContext()));
	}

	/**
	 * Unlike the timeout handlers of the other two wait states, this one clears both pending flags
	 * before reporting the timeout, then returns to DialogMode.
	 */
	public void timeout() throws Exception
	{
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().actionErrorTimeout();
		getContext().setState(new DialogMode(getContext()));
	}

	/**
	 * A Throwable from any cleanup call is logged at SEVERE and not rethrown, and Disconnected is
	 * still entered from the catch block.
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

	/**
	 * Opening dialog mode while a close is still awaiting its reply is refused like any other
	 * request.
	 */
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
	 * A connected notification has no effect in this state.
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
