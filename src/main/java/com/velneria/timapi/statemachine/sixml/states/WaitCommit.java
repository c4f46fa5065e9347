/*
 * Handles events for the state machine while a commit request is outstanding. Entry clears the
 * pending event and cancel markers and arms the request timeout. While waiting, requests are
 * refused through actionErrorRequestInProgress and cancel is marked and forwarded without a state
 * change. Normal, error and busy replies lead to CommandFinishedInOpen. A timeout either repeats
 * the request and re-enters this state when the context allows it, or reports a timeout and
 * finishes in CommandFinishedInOpen. Disconnect and keep-alive timeout lead to Disconnected, and a
 * failed connect leads to ErrorState.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

public class WaitCommit extends DefaultState
{
    // Fields
    
    static final String CLASS_NAME = "com.velneria.timapi.statemachine.sixml.states.WaitCommit";

    // Constructors
    
    public WaitCommit(AbstractContext context)
    {
        // All handlers read the context given here back through getContext(); the class adds no
        // state of its own.
        super(context);        
    }
    
    // Public methods
    
    public void enterState() throws Exception
    {
        // The base entry work comes first, then the pending markers are reset and the request
        // timeout is armed last, once the state is otherwise set up for waiting.
        super.enterState();
        
        getContext().actionClearPendingEvent();
        getContext().actionClearPendingCancel();
        getContext().actionArmTimeoutRequest();
    }
    
    public void activate() throws Exception
    {
        // Rejects the request while the commit is pending and stays in this state; handlers below
        // with the same single call work the same way.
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
        // Cancel is recorded as pending and then passed on with actionCancel, but the machine
        // stays in WaitCommit until a reply, timeout or disconnect moves it.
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
        // The error response for the pending commit is sent before the markers are cleared and the
        // link is closed; Disconnected is installed only after all of these.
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
        // On a failed connect, only the pending markers are cleared before the move to ErrorState;
        // no disconnect is issued.
        getContext().actionClearPendingEvent();
        getContext().actionClearPendingCancel();
        getContext().setState(new ErrorState(getContext()));
    }
    
    /**
     * Connected is ignored while the commit is pending.
     */
    public void connected() throws Exception
    {
    }
    
    public void responseRequest() throws Exception
    {
        // A normal reply runs the commit response processing, without clearing the markers, and
        // then finishes in the open state.
        getContext().actionProcessResponseCommit();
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
        // A busy reply is treated the same as an error reply: markers cleared, error processing,
        // then CommandFinishedInOpen.
        getContext().actionClearPendingEvent();
        getContext().actionClearPendingCancel();
        getContext().actionProcessResponseError();
        getContext().setState(new CommandFinishedInOpen(getContext()));
    }
    
    public void timeout() throws Exception
    {
        // The context decides whether another attempt is allowed; the condition is checked on each
        // timeout, so the count of repeats is bounded only by what conditionCanRepeatRequest
        // reports.
        if ( getContext().conditionCanRepeatRequest() )
        {
            // A fresh WaitCommit is installed after the repeat is sent, and its enterState is
            // where the markers are cleared and the request timeout is armed, so each attempt
            // waits on its own timeout whenever that entry step runs.
            getContext().actionRepeatRequest();
            getContext().setState(new WaitCommit(getContext()));
        }
        else
        {
            // With no repeat left, the timeout is reported and the commit ends in the open state.
            getContext().actionErrorTimeout();
            getContext().setState(new CommandFinishedInOpen(getContext()));
        }
    }
    
    public void keepAliveTimeout() throws Exception
    {
        // Catching Throwable keeps the move to Disconnected even if one of these actions fails;
        // the failure is logged at SEVERE and not passed on to the caller.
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
        // Reader, window and dialog requests during a pending commit are refused with the same
        // in-progress error, down to the last handler.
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
