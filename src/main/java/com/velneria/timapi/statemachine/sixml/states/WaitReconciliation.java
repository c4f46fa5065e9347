package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

/**
 * State entered while a reconciliation is outstanding; any reply, error or timeout ends in
 * CommandFinishedInClosed.
 */
public class WaitReconciliation extends DefaultState {

    static final String CLASS_NAME = "com.velneria.timapi.statemachine.sixml.states.WaitReconciliation";
    
    public WaitReconciliation(AbstractContext context) {
        super(context);
        
    }

    @Override
    public void enterState() throws Exception {
        super.enterState();
        // Pending event and cancel flags are reset on entry so earlier requests leave no trace
        // here.
        getContext().actionClearPendingEvent();
        getContext().actionClearPendingCancel();
    }

    @Override
    public void activate() throws Exception {

        // Only one request may be outstanding, so every new command, including another
        // reconciliation, is rejected.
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

        // The pending-cancel flag is set before the cancel goes out, so its reply can be
        // recognised.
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

        // The error response for the reconciliation is sent while still connected; flags are
        // cleared before Disconnected.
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
     * Empty on purpose: the connection is already up while the reconciliation is outstanding.
     */
    @Override
    public void connected() throws Exception {

        
    }

    @Override
    public void connectFailed() throws Exception {

        // Pending flags are cleared before ErrorState so nothing stale is replayed later.
        getContext().actionClearPendingEvent();
        getContext().actionClearPendingCancel();
        getContext().setState(new ErrorState(getContext()));
        
    }

    @Override
    public void responseRequest() throws Exception {

        // The reply is handled as a reconciliation response, not a receipt request, and always
        // returns to the closed state.
        getContext().actionProcessResponseReconciliation();
        getContext().setState(new CommandFinishedInClosed(getContext()));
        
    }

    @Override
    public void responseError() throws Exception {

        // Error and busy replies share this path: clear the flags, report the error, then finish.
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

        // Timeout only reports an error; the connection stays up, unlike keepAliveTimeout.
        getContext().actionErrorTimeout();
        getContext().setState(new CommandFinishedInClosed(getContext()));
        
    }

    @Override
    public void keepAliveTimeout() throws Exception {

        // Any Throwable is logged and swallowed so the state machine always reaches Disconnected.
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
