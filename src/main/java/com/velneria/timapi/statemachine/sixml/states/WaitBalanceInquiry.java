/*
 * Event handlers for the state the machine is in while a balance inquiry waits for its reply; each
 * method handles one event and acts only through the AbstractContext given to the constructor. New
 * requests are refused with actionErrorRequestInProgress and do not change the state. Cancel is
 * forwarded without a transition. A response, error, busy reply or timeout ends the wait in
 * CommandFinishedInOpen. A disconnect or keep-alive loss leads to Disconnected, and a failed
 * connect leads to ErrorState. Each transition passes a new state object, built on the same
 * context, to setState as its final call.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

public class WaitBalanceInquiry extends DefaultState
{
	static final String CLASS_NAME = "com.velneria.timapi.statemachine.sixml.states.WaitBalanceInquiry";

	public WaitBalanceInquiry(AbstractContext context)
	{
		super(context);
	}

	/**
	 * After the superclass entry work, both the pending event and the pending cancel are cleared,
	 * so the inquiry starts with neither set.
	 */
	public void enterState() throws Exception
	{
		super.enterState();
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
	}

	/**
	 * Refused while the inquiry is outstanding: actionErrorRequestInProgress is called and no
	 * transition follows. Every other one-line handler below that makes this call behaves the same
	 * way.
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
	 * The cancel is marked pending before actionCancel is called, and the state does not change.
	 * The wait still ends through responseRequest, responseError, responseBusy or timeout.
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
	 * The disconnect error response is sent and both pending flags are cleared before
	 * actionDisconnect runs. The switch to Disconnected comes only after all four calls.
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
	 * A failed connect clears both pending flags and moves to ErrorState. Unlike disconnect, it
	 * calls neither actionDisconnect nor an error-response action.
	 */
	public void connectFailed() throws Exception
	{
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().setState(new ErrorState(getContext()));
	}

	/**
	 * The reply is processed as a balance inquiry result, then the machine moves to
	 * CommandFinishedInOpen. This path does not clear the pending flags, unlike responseError.
	 */
	public void responseRequest() throws Exception
	{
		getContext().actionProcessResponseBalanceInquiry();
		getContext().setState(new CommandFinishedInOpen(getContext()));
	}

	/**
	 * Both pending flags are cleared before the error is processed, and the wait ends in the same
	 * CommandFinishedInOpen state as a success.
	 */
	public void responseError() throws Exception
	{
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().actionProcessResponseError();
		getContext().setState(new CommandFinishedInOpen(getContext()));
	}

	/**
	 * A busy reply takes the same three steps as responseError.
	 */
	public void responseBusy() throws Exception
	{
		getContext().actionClearPendingEvent();
		getContext().actionClearPendingCancel();
		getContext().actionProcessResponseError();
		getContext().setState(new CommandFinishedInOpen(getContext()));
	}

	/**
	 * The timeout is reported and the command ends in CommandFinishedInOpen without clearing the
	 * pending flags.
	 */
	public void timeout() throws Exception
	{
		getContext().actionErrorTimeout();
		getContext().setState(new CommandFinishedInOpen(getContext()));
	}

	/**
	 * If any of the four context calls throws, even an Error, the Throwable is logged at SEVERE
	 * and not rethrown. The machine is still set to Disconnected, so a failing cleanup step does
	 * not keep it in this state.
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
	 * A connected notification is ignored here: there is no context call and no transition.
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
