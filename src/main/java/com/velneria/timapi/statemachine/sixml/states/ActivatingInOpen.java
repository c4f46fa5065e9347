/*
 * Handles events while an activation started from the open state waits for its response, working
 * only through the shared context, which holds the pending-event and pending-cancel flags and
 * performs every action. The request events overridden here are answered with a
 * request-in-progress error and leave the state unchanged, while cancel only records a pending
 * cancel and forwards it. Responses, errors and timeouts end in Open, disconnect and keep-alive
 * timeout end in Disconnected, and a failed connect ends in ErrorState. Each handler that leaves
 * the state on a failure path clears the flags before calling setState, so the next state starts
 * without a stale request or cancel.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

public class ActivatingInOpen extends DefaultState
{
    static final String CLASS_NAME = ActivatingInOpen.class.getName();

    public ActivatingInOpen(AbstractContext context)
    {
        super(context);
    }

    @Override
    public void enterState() throws Exception
    {
        super.enterState();

        // Checked after the base entry logic so that a cancel recorded before this state was
        // entered ends the activation at once: both flags are cleared, the cancelled-by-ECR error
        // is reported and the machine goes back to Open without waiting for a response.
        if (getContext().conditionHasPendingCancel())
        {
            getContext().actionClearPendingCancel();
            getContext().actionClearPendingEvent();
            getContext().actionErrorCancelledByEcr();
            getContext().setState(new Open(getContext()));
        }
    }

    @Override
    public void activate() throws Exception
    {
        // A second activate while one is outstanding is refused; the outstanding activation is
        // left as it is and the state does not change.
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
        // The cancel flag is set before actionCancel runs and no state change follows, so the
        // machine keeps waiting here; the flag stays set until a response, timeout, failure or
        // disconnect handler clears it.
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
        // The error response is sent while the flags are still set, then both flags are cleared
        // before the link is dropped, so nothing pending is carried into Disconnected.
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
    public void connected() throws Exception
    {
        // Ignored while activating.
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
        // Unlike the timeout and response paths, no error is reported to the caller here; the
        // flags are cleared and the machine moves to ErrorState rather than Open.
        getContext().actionClearPendingEvent();
        getContext().actionClearPendingCancel();
        getContext().setState(new ErrorState(getContext()));
    }

    @Override
    public void responseRequest() throws Exception
    {
        // If actionProcessResponseActivate throws, setState is not reached and the machine stays
        // in this state; the pending flags are not touched on this path.
        getContext().actionProcessResponseActivate();
        getContext().setState(new Open(getContext()));
    }

    @Override
    public void responseError() throws Exception
    {
        // Flags are cleared before the error is processed, so the move to Open starts with no
        // pending request or cancel.
        getContext().actionClearPendingEvent();
        getContext().actionClearPendingCancel();
        getContext().actionProcessResponseError();
        getContext().setState(new Open(getContext()));
    }

    @Override
    public void responseBusy() throws Exception
    {
        // With no pending event the busy reply is treated as a failure and the machine returns to
        // Open; with one pending it stays here, and trxStateBecameIdle later re-sends the
        // activation.
        if (!getContext().conditionHasPendingEvent())
        {
            getContext().actionProcessResponseError();
            getContext().setState(new Open(getContext()));
        }
    }

    @Override
    public void timeout() throws Exception
    {
        getContext().actionClearPendingEvent();
        getContext().actionClearPendingCancel();
        // Same cleanup order as responseError, but the caller gets a timeout error instead of the
        // processed response.
        getContext().actionErrorTimeout();
        getContext().setState(new Open(getContext()));
    }

    @Override
    public void keepAliveTimeout() throws Exception
    {
        // Any Throwable from the cleanup steps is caught and logged so the machine still reaches
        // Disconnected; the steps after the one that failed, such as actionDisconnect, are skipped
        // in that case.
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

    @Override
    public void trxStateBecameIdle() throws Exception
    {
        // Only a pending event triggers a new activate, which is the retry for a busy response
        // that left the machine in this state; without one the event does nothing.
        if (getContext().conditionHasPendingEvent())
        {
            getContext().actionActivate();
        }
    }

    @Override
    public void closeReader() throws Exception
    {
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
