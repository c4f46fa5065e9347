/*
 * Handles events for the state machine while a close-reader request is outstanding, acting only
 * through the context returned by getContext() and switching states with setState. Incoming
 * requests get actionErrorRequestInProgress and leave the state unchanged, and cancel marks a
 * pending cancel and forwards it without leaving. Normal, error and busy replies and a request
 * timeout end in CommandFinishedInOpen. Disconnect and keep-alive timeout end in Disconnected, and
 * a failed connect ends in ErrorState.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

public class WaitCloseReader extends DefaultState 
{
    // Fields
    
    static final String CLASS_NAME = "com.velneria.timapi.statemachine.sixml.states.WaitCloseReader";

    // Constructors
    
    public WaitCloseReader(AbstractContext context)
    {
        // The context handed to the base class here is what getContext() returns to every handler
        // in this state.
        super(context);        
    }
    
    // Public methods
    
    public void enterState() throws Exception
    {
        // The base entry step runs before the pending event and pending cancel are cleared, so the
        // close-reader wait starts with both markers reset.
        super.enterState();
        
        getContext().actionClearPendingEvent();
        getContext().actionClearPendingCancel();
    }
    
    public void activate() throws Exception
    {
        // Refuses the request because the close-reader reply is still awaited; the state is not
        // changed, and the handlers with this same body below behave alike.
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
        // Marking the cancel as pending comes before actionCancel is called; the machine keeps
        // waiting here, and the later reply picks the next state.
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
        // Order matters here: the disconnect error response is sent, the markers are cleared, the
        // link is closed, and only then is Disconnected set as the current state.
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
        // A failed connect clears the pending markers and goes straight to ErrorState without
        // calling actionDisconnect.
        getContext().actionClearPendingEvent();
        getContext().actionClearPendingCancel();
        getContext().setState(new ErrorState(getContext()));
    }

    /**
     * Connected needs no handling in this state and is dropped without a transition.
     */
    public void connected() throws Exception
    {
    }

    public void responseRequest() throws Exception
    {
        // The reply is processed as a close-reader response; the markers are not cleared on this
        // path, and the machine then moves to CommandFinishedInOpen.
        getContext().actionProcessResponseCloseReader();
        getContext().setState(new CommandFinishedInOpen(getContext()));
    }

    public void responseError() throws Exception
    {
        getContext().actionClearPendingEvent();
        getContext().actionClearPendingCancel();
        getContext().actionProcessResponseError();
        getContext().setState(new CommandFinishedInOpen(getContext()));
    }

    public void responseBusy() throws Exception
    {
        // Busy and error replies share one path: clear both markers, process the reply as an
        // error, then finish in the open state.
        getContext().actionClearPendingEvent();
        getContext().actionClearPendingCancel();
        getContext().actionProcessResponseError();
        getContext().setState(new CommandFinishedInOpen(getContext()));
    }
    
    public void timeout() throws Exception
    {
        // The request is not repeated on timeout; the timeout error is raised and the command
        // finishes in the open state.
        getContext().actionErrorTimeout();
        getContext().setState(new CommandFinishedInOpen(getContext()));
    }

    public void keepAliveTimeout() throws Exception
    {
        // Every Throwable from the steps below is caught, logged at SEVERE and swallowed, and
        // Disconnected is set in the handler as well, so this event always leaves the state.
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
        // A second close-reader or an open-reader request while the first close is pending is
        // rejected, not stacked.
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
