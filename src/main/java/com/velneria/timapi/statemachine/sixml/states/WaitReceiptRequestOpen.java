package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

/**
 * State entered while a receipt request is outstanding and the terminal session is open; every
 * reply leads to CommandFinishedInOpen, so the open session is kept.
 */
public class WaitReceiptRequestOpen extends DefaultState {
    
    static final String CLASS_NAME = "com.velneria.timapi.statemachine.sixml.states.WaitReceiptRequestOpen";
    
    public WaitReceiptRequestOpen(AbstractContext context) {
        super(context);
        
    }

    @Override
    public void enterState() throws Exception {
        super.enterState();
        // Pending event and cancel flags are reset on entry so nothing from the previous state is
        // acted on here.
        getContext().actionClearPendingEvent();
        getContext().actionClearPendingCancel();
    }

    @Override
    public void activate() throws Exception {

        // Only one request may be outstanding; every new command is rejected with a
        // request-in-progress error.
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

        // The flag is set before sending the cancel so the later reply can be told apart as a
        // cancel outcome.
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

        // The caller gets the error response before the link is closed; flags are cleared first so
        // Disconnected starts with no pending action.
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
     * Deliberately empty: an already established connection needs no action while waiting.
     */
    @Override
    public void connected() throws Exception {


    }

    @Override
    public void connectFailed() throws Exception {

        // Pending flags are dropped before moving to ErrorState so no stale cancel or event is
        // carried over.
        getContext().actionClearPendingEvent();
        getContext().actionClearPendingCancel();
        getContext().setState(new ErrorState(getContext()));

    }

    @Override
    public void responseRequest() throws Exception {

        // The response is processed as a receipt request before the state change, while this state
        // still owns the reply.
        getContext().actionProcessResponseReceiptRequest();
        getContext().setState(new CommandFinishedInOpen(getContext()));

    }

    @Override
    public void responseError() throws Exception {

        // Error and busy replies are handled alike and return to the open session, not the closed
        // one.
        getContext().actionClearPendingEvent();
        getContext().actionClearPendingCancel();
        getContext().actionProcessResponseError();
        getContext().setState(new CommandFinishedInOpen(getContext()));
        
    }

    @Override
    public void responseBusy() throws Exception {

        getContext().actionClearPendingEvent();
        getContext().actionClearPendingCancel();
        getContext().actionProcessResponseError();
        getContext().setState(new CommandFinishedInOpen(getContext()));
        
    }

    @Override
    public void timeout() throws Exception {

        // Timeout reports an error only; the connection is kept, which is unlike keepAliveTimeout.
        getContext().actionErrorTimeout();
        getContext().setState(new CommandFinishedInOpen(getContext()));
        
    }

    @Override
    public void keepAliveTimeout() throws Exception {

        // Any Throwable is logged and swallowed, so this state always ends in Disconnected even
        // when cleanup throws.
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
