package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

/**
 * State entered while a receipt request is outstanding and the terminal session is closed; every
 * reply leads to CommandFinishedInClosed.
 */
public class WaitReceiptRequestClosed extends DefaultState {

    static final String CLASS_NAME = "com.velneria.timapi.statemachine.sixml.states.WaitReceiptRequestClosed";

    public WaitReceiptRequestClosed(AbstractContext context) {
        super(context);
        
    }

    @Override
    public void enterState() throws Exception {
        super.enterState();
        // Pending event and cancel flags are reset on entry so nothing left over from the previous
        // state is replayed here.
        getContext().actionClearPendingEvent();
        getContext().actionClearPendingCancel();
    }
    

    @Override
    public void activate() throws Exception {

        // Only one request may be outstanding, so every new command in this state is rejected with
        // a request-in-progress error.
        getContext().actionErrorRequestInProgress();
        
    }

    @Override
    public void applicationInformation() throws Exception {

        getContext().actionErrorRequestInProgress();
        
    }

    @Override
    public void balance() throws Exception {

        getContext().actionErrorRequestInProgress();
        
    }

    @Override
    public void cancel() throws Exception {

        // The pending-cancel flag is set before the cancel is sent, so the reply that arrives
        // afterwards can be matched to it.
        getContext().actionSetPendingCancel();
        getContext().actionCancel();
        
    }

    @Override
    public void changeSettings() throws Exception {

        getContext().actionErrorRequestInProgress();
        
    }

    @Override
    public void commit() throws Exception {

        getContext().actionErrorRequestInProgress();
        
    }

    @Override
    public void connect() throws Exception {

        getContext().actionErrorRequestInProgress();
        
    }

    @Override
    public void counterRequest() throws Exception {

        getContext().actionErrorRequestInProgress();
        
    }

    @Override
    public void deactivate() throws Exception {

        getContext().actionErrorRequestInProgress();
        
    }

    @Override
    public void disconnect() throws Exception {

        // The error response for the outstanding request is sent first, while the connection is
        // still up; the flags are cleared before disconnecting so no pending action survives into
        // Disconnected.
        getContext().actionSendErrorResponseDisconnect();
        getContext().actionClearPendingEvent();
        getContext().actionClearPendingCancel();
        getContext().actionDisconnect();
        getContext().setState(new Disconnected(getContext()));
        
    }

    @Override
    public void dccRates() throws Exception {

        getContext().actionErrorRequestInProgress();
        
    }

    @Override
    public void hardwareInformation() throws Exception {

        getContext().actionErrorRequestInProgress();
        
    }

    @Override
    public void initTransaction() throws Exception {

        getContext().actionErrorRequestInProgress();
        
    }

    @Override
    public void login() throws Exception {

        getContext().actionErrorRequestInProgress();
        
    }

    @Override
    public void logout() throws Exception {

        getContext().actionErrorRequestInProgress();
        
    }

    @Override
    public void reboot() throws Exception {

        getContext().actionErrorRequestInProgress();
        
    }

    @Override
    public void reconciliation() throws Exception {

        getContext().actionErrorRequestInProgress();
        
    }

    @Override
    public void receiptRequest() throws Exception {

        getContext().actionErrorRequestInProgress();
        
    }

    @Override
    public void reconfig() throws Exception {

        getContext().actionErrorRequestInProgress();
        
    }

    @Override
    public void rollback() throws Exception {

        getContext().actionErrorRequestInProgress();
        
    }

    @Override
    public void softwareUpdate() throws Exception {

        getContext().actionErrorRequestInProgress();
        
    }

    @Override
    public void systemInformation() throws Exception {

        getContext().actionErrorRequestInProgress();
        
    }

    @Override
    public void transaction() throws Exception {

        getContext().actionErrorRequestInProgress();
        
    }

    /**
     * Nothing to do: the connection already exists while a request is outstanding.
     */
    @Override
    public void connected() throws Exception {

        
    }

    @Override
    public void connectFailed() throws Exception {

        // A failed connect ends the request; pending flags are dropped so ErrorState starts clean.
        getContext().actionClearPendingEvent();
        getContext().actionClearPendingCancel();
        getContext().setState(new ErrorState(getContext()));
        
    }

    @Override
    public void responseRequest() throws Exception {

        // A normal reply is handled as a receipt-request response before moving on, so its result
        // is stored before the next state runs.
        getContext().actionProcessResponseReceiptRequest();
        getContext().setState(new CommandFinishedInClosed(getContext()));
        
    }

    @Override
    public void responseError() throws Exception {

        // Error and busy replies share one path: clear pending flags, report the error, then
        // finish in the closed state.
        getContext().actionClearPendingEvent();
        getContext().actionClearPendingCancel();
        getContext().actionProcessResponseError();
        getContext().setState(new CommandFinishedInClosed(getContext()));
        
    }

    @Override
    public void responseBusy() throws Exception {

        getContext().actionClearPendingEvent();
        getContext().actionClearPendingCancel();
        getContext().actionProcessResponseError();
        getContext().setState(new CommandFinishedInClosed(getContext()));
        
    }

    @Override
    public void timeout() throws Exception {

        // A timeout reports an error but keeps the connection, unlike keepAliveTimeout, which also
        // disconnects.
        getContext().actionErrorTimeout();
        getContext().setState(new CommandFinishedInClosed(getContext()));
        
    }

    @Override
    public void keepAliveTimeout() throws Exception {

        // Any Throwable from the cleanup steps is logged and swallowed, so the state always ends
        // in Disconnected even if disconnecting fails.
        try {
            getContext().actionClearPendingEvent();
            getContext().actionClearPendingCancel();
            getContext().actionErrorConnectionLost();
            getContext().actionDisconnect();
            getContext().setState(new Disconnected(getContext()));
        }
        catch (Throwable e) {
            logger.log(Level.SEVERE, "Exception", e);
            getContext().setState(new Disconnected(getContext()));
            }
            
        
    }

    @Override
    public void closeReader() throws Exception {
        
        getContext().actionErrorRequestInProgress();

    }

    @Override
    public void openReader() throws Exception {

        getContext().actionErrorRequestInProgress();

    }

    @Override
    public void ejectCard() throws Exception {
        
        getContext().actionErrorRequestInProgress();

    }

    @Override
    public void openMaintenanceWindow() throws Exception {
        
        getContext().actionErrorRequestInProgress();

    }

    @Override
    public void closeMaintenanceWindow() throws Exception {

        getContext().actionErrorRequestInProgress();

    }

    @Override
    public void activateServiceMenu() throws Exception {

        getContext().actionErrorRequestInProgress();        
        
    }

    @Override
    public void balanceInquiry() throws Exception {

        getContext().actionErrorRequestInProgress();        
        
    }

    @Override
    public void openDialogMode() throws Exception {

        getContext().actionErrorRequestInProgress();        
        
    }

    @Override
    public void closeDialogMode() throws Exception {

        getContext().actionErrorRequestInProgress();        
        
    }

    @Override
    public void showSignatureCapture() throws Exception {

        getContext().actionErrorRequestInProgress();        
        
    }

    @Override
    public void showDialog() throws Exception {

        getContext().actionErrorRequestInProgress();        
        
    }

    @Override
    public void sendCardCommand() throws Exception {

        getContext().actionErrorRequestInProgress();        
        
    }

    @Override
    public void printOnTerminal() throws Exception {

        getContext().actionErrorRequestInProgress();        
        
    }

	@Override
	public void loyaltyData() throws Exception {
		getContext().actionErrorRequestInProgress();
	}

	@Override
	public void startCheckout() throws Exception {
			getContext().actionErrorRequestInProgress();	
	}

	@Override
	public void finishCheckout() throws Exception {
			getContext().actionErrorRequestInProgress();        
	}

	@Override
	public void provideLoyaltyBasket() throws Exception {
			getContext().actionErrorRequestInProgress();        
	}

	@Override
	public void provideVasResult() throws Exception {
			getContext().actionErrorRequestInProgress();	
	}

}
