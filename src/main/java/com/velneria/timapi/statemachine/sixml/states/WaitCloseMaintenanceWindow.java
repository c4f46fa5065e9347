/*
 * Handles events for the state machine while a close-maintenance-window request is outstanding.
 * Handlers act through the shared context from getContext() and, when they leave this state,
 * install the next one with setState. New requests are refused with actionErrorRequestInProgress
 * and the state is kept, while cancel only marks and forwards a cancel. The reply decides the
 * exit: normal, error and busy responses and a request timeout all lead to
 * CommandFinishedInClosed. A disconnect or keep-alive timeout leads to Disconnected, and a failed
 * connect leads to ErrorState.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

public class WaitCloseMaintenanceWindow extends DefaultState 
{
    // Fields
    
    static final String CLASS_NAME = "com.velneria.timapi.statemachine.sixml.states.WaitCloseMaintenanceWindow";

    // Constructors
    
    public WaitCloseMaintenanceWindow(AbstractContext context)
    {
        // Keeps no fields of its own; the context passed here is the one every handler below
        // reaches through getContext().
        super(context);        
    }
    
    // Public methods
    
    public void enterState() throws Exception
    {
        // Base-class entry work runs first, then both pending markers are cleared, so the wait
        // begins with no pending event or cancel left over from the previous state.
        super.enterState();
        
        getContext().actionClearPendingEvent();
        getContext().actionClearPendingCancel();
    }
    
    public void activate() throws Exception
    {
        // A request arriving during the close is rejected and the machine stays here; the same
        // one-call rejection is used by every handler below that has this body.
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

    public void cancel() throws Exception
    {
        // The pending-cancel marker is set before actionCancel is issued, and no transition
        // follows, so the reply to the outstanding request still decides the next state.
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

    public void disconnect() throws Exception
    {
        // The error response goes out first, while the link is still up; the markers are cleared
        // and the link dropped before Disconnected is installed, so the state change is the last
        // step.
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
    
    public void connectFailed() throws Exception
    {
        // Only the pending markers are cleared before ErrorState is installed; no disconnect
        // action is issued on this path.
        getContext().actionClearPendingEvent();
        getContext().actionClearPendingCancel();
        getContext().setState(new ErrorState(getContext()));
    }

    /**
     * A connected event is ignored here: no action and no state change.
     */
    public void connected() throws Exception
    {
    }

    public void responseRequest() throws Exception
    {
        // A normal reply is handed to the close-maintenance-window response processing; unlike the
        // error and busy paths, the pending markers are left as they are before the move to
        // CommandFinishedInClosed.
        getContext().actionProcessResponseCloseMaintenanceWindow();
        getContext().setState(new CommandFinishedInClosed(getContext()));
    }

    public void responseError() throws Exception
    {
        getContext().actionClearPendingEvent();
        getContext().actionClearPendingCancel();
        getContext().actionProcessResponseError();
        getContext().setState(new CommandFinishedInClosed(getContext()));
    }

    public void responseBusy() throws Exception
    {
        // A busy reply takes exactly the same steps as an error reply, including the shared
        // actionProcessResponseError.
        getContext().actionClearPendingEvent();
        getContext().actionClearPendingCancel();
        getContext().actionProcessResponseError();
        getContext().setState(new CommandFinishedInClosed(getContext()));
    }
    
    public void timeout() throws Exception
    {
        // No repeat is attempted for this request: a timeout is reported at once and the command
        // is finished in the closed state.
        getContext().actionErrorTimeout();
        getContext().setState(new CommandFinishedInClosed(getContext()));
    }
    
    public void keepAliveTimeout() throws Exception
    {
        // Throwable is caught so that a failure in any of these actions still ends in
        // Disconnected; the failure is logged at SEVERE and not rethrown, so the caller sees a
        // normal return.
        try
        {
            getContext().actionClearPendingEvent();
            getContext().actionClearPendingCancel();
            getContext().actionErrorConnectionLost();
            getContext().actionDisconnect();
            getContext().setState(new Disconnected(getContext()));
        }
        catch (Throwable throwable)
        {
            logger.log(Level.SEVERE, "Exception", throwable);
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
        // Asking to open or close the maintenance window again while one close is pending is
        // refused like any other request, not queued.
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
