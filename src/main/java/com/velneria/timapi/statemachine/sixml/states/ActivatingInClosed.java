/*
 * Waits for the answer to an activation request, and may hold that request as a pending event
 * until trxStateBecameIdle arrives. A successful response moves to Open. An error response, a
 * timeout, or a cancel found on entry returns to LoggedIn. A failed connect moves to ErrorState,
 * and a keep-alive loss or a disconnect request moves to Disconnected. Each of those exits clears
 * the pending event and cancel flags before leaving. A cancel request is recorded and forwarded,
 * while the other requests are refused with a request-in-progress error.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

public class ActivatingInClosed extends DefaultState
{
	/**
	 * Fully qualified class name held as a literal; it must be changed by hand on a rename or
	 * move.
	 */
	static final String CLASS_NAME = "com.velneria.timapi.statemachine.sixml.states.ActivatingInClosed";

    public ActivatingInClosed(AbstractContext context)
    {
        super(context);
    }

    @Override
    public void enterState() throws Exception
    {
        // The inherited entry work runs first. After that, a cancel already recorded on entry
        // aborts the activation at once: both pending flags are cleared, a cancelled-by-ECR error
        // is raised and the state drops back to LoggedIn without waiting for any response.
        super.enterState();

        if (getContext().conditionHasPendingCancel())
        {
            // -- Pending cancel
            getContext().actionClearPendingCancel();
            getContext().actionClearPendingEvent();
            getContext().actionErrorCancelledByEcr();
            getContext().setState(new LoggedIn(getContext()));
        }
    }

    /**
     * A second activation while this one is outstanding is refused and the state does not change;
     * most of the requests that follow are handled the same way.
     */
    @Override
    public void activate() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void applicationInformation() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void balance() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void cancel() throws Exception
    {
        // Cancel is not refused here. The pending flag is set before the cancel is sent, and the
        // state stays ActivatingInClosed to wait for the terminal's answer. This is the flag that
        // enterState checks whenever this state is entered.
        getContext().actionSetPendingCancel();
        getContext().actionCancel();
    }

    @Override
    public void changeSettings() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void commit() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void connect() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void counterRequest() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void deactivate() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void disconnect() throws Exception
    {
        // The outstanding request is answered with a disconnect error first. Then both pending
        // flags are cleared and the connection is closed, before the move to Disconnected.
        getContext().actionSendErrorResponseDisconnect();
        getContext().actionClearPendingEvent();
        getContext().actionClearPendingCancel();
        getContext().actionDisconnect();
        getContext().setState(new Disconnected(getContext()));
    }

    @Override
    public void dccRates() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void hardwareInformation() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void initTransaction() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void login() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void logout() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void reboot() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void reconciliation() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void receiptRequest() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void reconfig() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void rollback() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void softwareUpdate() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void systemInformation() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void transaction() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void connectFailed() throws Exception
    {
        // A failed connection leads to ErrorState rather than to Disconnected, after both pending
        // flags are cleared.
        getContext().actionClearPendingEvent();
        getContext().actionClearPendingCancel();
        getContext().setState(new ErrorState(getContext()));
    }

    @Override
    public void connected() throws Exception
    {
        // -- Not used in this state
    }

    @Override
    public void responseRequest() throws Exception
    {
        getContext().actionProcessResponseActivate();
        getContext().setState(new Open(getContext()));
    }

    @Override
    public void responseError() throws Exception
    {
        // The flags are cleared before the error is processed, so the context no longer holds a
        // pending activation or cancel when it reports the failure.
        getContext().actionClearPendingEvent();
        getContext().actionClearPendingCancel();
        getContext().actionProcessResponseError();
        getContext().setState(new LoggedIn(getContext()));
    }

    @Override
    public void responseBusy() throws Exception
    {
        // -- Busy is only reported when no activation is pending
        if (!getContext().conditionHasPendingEvent())
        {
            getContext().actionProcessResponseError();
            getContext().setState(new LoggedIn(getContext()));
        }
    }

    @Override
    public void timeout() throws Exception
    {
        // This is the same cleanup as an error response but reported as a timeout. The state
        // returns to LoggedIn and the connection is not closed.
        getContext().actionClearPendingEvent();
        getContext().actionClearPendingCancel();
        getContext().actionErrorTimeout();
        getContext().setState(new LoggedIn(getContext()));
    }

    @Override
    public void keepAliveTimeout() throws Exception
    {
        // Each cleanup step sits inside the try, so if any of them fails the catch still moves the
        // state to Disconnected. Catching Throwable means errors as well as exceptions are logged
        // through the inherited logger and swallowed; only a failure of the second setState
        // propagates.
        try
        {
            // -- Missing keep-alive notification treatment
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

    @Override
    public void trxStateBecameIdle() throws Exception
    {
        // -- Send the pending activation once the transaction state is idle
        if (getContext().conditionHasPendingEvent())
        {
            // actionActivate sends the held activation; this method does not clear the
            // pending-event flag itself.
            getContext().actionActivate();
        }
    }

    @Override
    public void closeReader() throws Exception
    {
        // Card reader, maintenance, dialog and terminal output requests are all refused while the
        // activation is outstanding.
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void openReader() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void ejectCard() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void openMaintenanceWindow() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void closeMaintenanceWindow() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void activateServiceMenu() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void balanceInquiry() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void openDialogMode() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void closeDialogMode() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void showSignatureCapture() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void showDialog() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void sendCardCommand() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void printOnTerminal() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void loyaltyData() throws Exception
    {
        // Checkout and loyalty requests are refused too; holdCommit has no override here, so it
        // keeps the behaviour it inherits.
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void startCheckout() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void finishCheckout() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void provideLoyaltyBasket() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void provideVasResult() throws Exception
    {
        getContext().actionErrorRequestInProgress();
    }
}
