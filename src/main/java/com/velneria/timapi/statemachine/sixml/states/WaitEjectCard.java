/*
 * Models the state in which an eject-card command has been sent and the machine waits for the
 * terminal's reply. Each handler acts through the shared AbstractContext and ends the wait by
 * installing the next state with setState. Other requests are refused and leave the state
 * unchanged, and cancel is flagged and forwarded without leaving the state. A reply, an error or
 * busy reply, or a timeout leads to CommandFinishedInOpen. Disconnect and keep-alive loss lead to
 * Disconnected, and a failed connect leads to ErrorState.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

public class WaitEjectCard extends DefaultState {

    /**
     * Package-private static constant with the fully qualified name of this class.
     */
    static final String CLASS_NAME = "com.velneria.timapi.statemachine.sixml.states.WaitEjectCard"; //$NON-NLS-1$

    public WaitEjectCard(AbstractContext context) {
        super(context);
    }

    /**
     * After DefaultState's entry logic, the pending event and pending cancel are cleared so that
     * leftovers from a previous command are not seen during this wait.
     */
    @Override
    public void enterState() throws Exception {
        super.enterState();
        this.getContext().actionClearPendingEvent();
        this.getContext().actionClearPendingCancel();
    }

    /**
     * The request-in-progress error is returned and setState is not called, keeping the machine in
     * this wait. The handlers below that make only this call refuse their requests in the same
     * way.
     */
    @Override
    public void activate() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }

    @Override
    public void applicationInformation() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }

    @Override
    public void balance() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }

    /**
     * Only cancel is acted on while waiting. The pending-cancel flag is recorded before
     * actionCancel runs, and the machine stays here until a reply, an error or a timeout arrives.
     */
    @Override
    public void cancel() throws Exception {
        this.getContext().actionSetPendingCancel();
        this.getContext().actionCancel();
    }

    @Override
    public void changeSettings() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }

    @Override
    public void commit() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }

    @Override
    public void connect() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }

    @Override
    public void counterRequest() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }

    @Override
    public void deactivate() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }

    /**
     * The error response goes out first, while the connection still exists. The flags are then
     * cleared, the link is closed, and the state becomes Disconnected.
     */
    @Override
    public void disconnect() throws Exception {
        this.getContext().actionSendErrorResponseDisconnect();
        this.getContext().actionClearPendingEvent();
        this.getContext().actionClearPendingCancel();
        this.getContext().actionDisconnect();
        this.getContext().setState(new Disconnected(this.getContext()));
    }

    @Override
    public void dccRates() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }

    @Override
    public void hardwareInformation() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }

    @Override
    public void initTransaction() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }

    @Override
    public void login() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }

    @Override
    public void logout() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }

    @Override
    public void reboot() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }

    @Override
    public void reconciliation() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }

    @Override
    public void receiptRequest() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }

    @Override
    public void reconfig() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }

    @Override
    public void rollback() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }

    @Override
    public void softwareUpdate() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }

    @Override
    public void systemInformation() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }

    @Override
    public void transaction() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }

    @Override
    public void connected() throws Exception {
        // NOP
    }

    /**
     * The connection failed, so no response is processed. Both flags are cleared and the machine
     * moves to ErrorState.
     */
    @Override
    public void connectFailed() throws Exception {
        this.getContext().actionClearPendingEvent();
        this.getContext().actionClearPendingCancel();
        this.getContext().setState(new ErrorState(this.getContext()));
    }

    /**
     * The reply is processed as an eject-card response before moving to CommandFinishedInOpen. The
     * pending flags are left as they are here, whereas the error and busy handlers clear them.
     */
    @Override
    public void responseRequest() throws Exception {
        this.getContext().actionProcessResponseEjectCard();
        this.getContext().setState(new CommandFinishedInOpen(this.getContext()));
    }

    @Override
    public void responseError() throws Exception {
        this.getContext().actionClearPendingEvent();
        this.getContext().actionClearPendingCancel();
        this.getContext().actionProcessResponseError();
        this.getContext().setState(new CommandFinishedInOpen(this.getContext()));
    }

    /**
     * A busy reply follows the error-reply path: the flags are cleared, the reply is processed as
     * an error, and the machine moves to CommandFinishedInOpen.
     */
    @Override
    public void responseBusy() throws Exception {
        this.getContext().actionClearPendingEvent();
        this.getContext().actionClearPendingCancel();
        this.getContext().actionProcessResponseError();
        this.getContext().setState(new CommandFinishedInOpen(this.getContext()));
    }

    /**
     * The timeout error is reported and the wait ends in CommandFinishedInOpen, the same state a
     * reply leads to. The pending flags are not cleared.
     */
    @Override
    public void timeout() throws Exception {
        this.getContext().actionErrorTimeout();
        this.getContext().setState(new CommandFinishedInOpen(this.getContext()));
    }

    /**
     * The catch block logs any Throwable from the clear, error or disconnect actions as SEVERE and
     * still installs Disconnected, so a failing action does not leave the machine waiting. An
     * exception from that second setState propagates.
     */
    @Override
    public void keepAliveTimeout() throws Exception {
        try {
            this.getContext().actionClearPendingEvent();
            this.getContext().actionClearPendingCancel();
            this.getContext().actionErrorConnectionLost();
            this.getContext().actionDisconnect();
            this.getContext().setState(new Disconnected(this.getContext()));
        } catch (Throwable e) {
            this.logger.log(Level.SEVERE, "Exception", e); //$NON-NLS-1$
            this.getContext().setState(new Disconnected(this.getContext()));
        }
    }

    @Override
    public void closeReader() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }

    @Override
    public void openReader() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }

    /**
     * A second eject request is refused while the first is pending, so only one eject can be in
     * flight.
     */
    @Override
    public void ejectCard() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }
    
    @Override
    public void openMaintenanceWindow() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }
    
    @Override
    public void closeMaintenanceWindow() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }
    
    @Override
    public void activateServiceMenu() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }

    /**
     * The balance-inquiry, dialog, signature, card-command, print, loyalty, checkout and VAS
     * requests below are likewise refused during the wait.
     */
    @Override
    public void balanceInquiry() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }

    @Override
    public void openDialogMode() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }

    @Override
    public void closeDialogMode() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }

    @Override
    public void showSignatureCapture() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }

    @Override
    public void showDialog() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }

    @Override
    public void sendCardCommand() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }

    @Override
    public void printOnTerminal() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }

    @Override
    public void loyaltyData() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }
    
    @Override
    public void startCheckout() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }

    @Override
    public void finishCheckout() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }

    @Override
    public void provideLoyaltyBasket() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }

	/**
	 * A request method not overridden in this class falls back to DefaultState's handling, so a
	 * new request type must be added here to be refused during the wait.
	 */
	@Override
    public void provideVasResult() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }
}
