/*
 * Models the state in which a counter request has been sent and the machine waits for its reply.
 * Each event handler calls actions on the shared AbstractContext and, when the wait ends, replaces
 * this state through setState. New requests are refused and the state stays as it is, while cancel
 * only sets a flag and forwards the cancel. A normal reply, an error or busy reply and a timeout
 * all lead to CommandFinishedInOpen. Disconnect and keep-alive loss lead to Disconnected, and a
 * failed connect leads to ErrorState.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

public class WaitCounterRequest extends DefaultState {

    /**
     * Fully qualified name of this class held as a package-private static constant, so other
     * classes in the states package can read it without an instance.
     */
    static final String CLASS_NAME = "com.velneria.timapi.statemachine.sixml.states.WaitCounterRequest"; //$NON-NLS-1$

    public WaitCounterRequest(AbstractContext context) {
        super(context);
    }

    /**
     * Runs the DefaultState entry logic first, then clears the context's pending event and pending
     * cancel, so nothing left from an earlier command is acted on during this wait.
     */
    @Override
    public void enterState() throws Exception {
        super.enterState();
        this.getContext().actionClearPendingEvent();
        this.getContext().actionClearPendingCancel();
    }

    /**
     * While the reply is outstanding, every new request is answered with the request-in-progress
     * error and setState is not called, so the machine keeps waiting. Each handler below that
     * makes this single call follows the same rule.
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
     * Cancel is the only request acted on during the wait. The pending-cancel flag is set before
     * actionCancel runs, and the state does not change, so the outcome still arrives as a reply,
     * an error or a timeout handled below.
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

    /**
     * A second counter request is refused like any other, so only one can be outstanding at a
     * time.
     */
    @Override
    public void counterRequest() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }

    @Override
    public void deactivate() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }

    /**
     * The error response is sent before the flags are cleared and the link is dropped, so the
     * waiting request is answered while the connection still exists; only then does the state
     * become Disconnected.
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
     * A failed connection ends the wait without processing any reply: the pending flags are
     * cleared and the machine moves to ErrorState rather than to a command-finished state.
     */
    @Override
    public void connectFailed() throws Exception {
        this.getContext().actionClearPendingEvent();
        this.getContext().actionClearPendingCancel();
        this.getContext().setState(new ErrorState(this.getContext()));
    }

    /**
     * A successful reply is processed as a counter response, then the machine moves to
     * CommandFinishedInOpen. Unlike the error and busy paths, this path leaves the pending flags
     * as they are.
     */
    @Override
    public void responseRequest() throws Exception {
        this.getContext().actionProcessResponseCounterRequest();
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
     * A busy reply takes the same path as an error reply: the flags are cleared,
     * actionProcessResponseError runs, and the machine moves to CommandFinishedInOpen.
     */
    @Override
    public void responseBusy() throws Exception {
        this.getContext().actionClearPendingEvent();
        this.getContext().actionClearPendingCancel();
        this.getContext().actionProcessResponseError();
        this.getContext().setState(new CommandFinishedInOpen(this.getContext()));
    }

    /**
     * The timeout error is reported and the machine moves to the same CommandFinishedInOpen state
     * a reply would lead to, without clearing the pending flags.
     */
    @Override
    public void timeout() throws Exception {
        this.getContext().actionErrorTimeout();
        this.getContext().setState(new CommandFinishedInOpen(this.getContext()));
    }

    /**
     * Any Throwable from the clear, error or disconnect actions is logged as SEVERE, and the state
     * is still set to Disconnected, so a failing action cannot leave the machine in this waiting
     * state. Only an exception thrown by setState inside the catch block escapes.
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

    /**
     * The reader, maintenance, dialog, card, print, loyalty, checkout and VAS requests below are
     * refused in the same way while the counter reply is pending.
     */
    @Override
    public void closeReader() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }

    @Override
    public void openReader() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }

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
	 * Any request method not overridden in this class falls back to DefaultState, so a new request
	 * type needs its own override here to be refused during the wait.
	 */
	@Override
    public void provideVasResult() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }
}
