/*
 * Models the state in which a DCC rates request is outstanding and the machine waits for the
 * reply. Handlers call actions on the shared AbstractContext and end the wait through setState.
 * Every other request is refused and leaves the state unchanged, and cancel only flags and
 * forwards the cancel. Every way the request can end, whether a reply, an error or busy reply, or
 * a timeout, leads to CommandFinishedInClosed rather than CommandFinishedInOpen. Disconnect and
 * keep-alive loss lead to Disconnected, and a failed connect leads to ErrorState.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

public class WaitDccRates extends DefaultState {

    /**
     * Package-private static constant holding the fully qualified name of this class.
     */
    static final String CLASS_NAME = "com.velneria.timapi.statemachine.sixml.states.WaitDccRates"; //$NON-NLS-1$

    public WaitDccRates(AbstractContext context) {
        super(context);
    }

    /**
     * DefaultState's entry logic runs before the pending event and pending cancel are cleared, so
     * a flag left from an earlier command does not affect this request.
     */
    @Override
    public void enterState() throws Exception {
        super.enterState();
        this.getContext().actionClearPendingEvent();
        this.getContext().actionClearPendingCancel();
    }

    /**
     * Every request that arrives while the rates reply is pending gets the request-in-progress
     * error without a state change. The handlers below that make only this call follow the same
     * rule.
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
     * The pending-cancel flag is set first and the cancel is then forwarded. The state stays as it
     * is, so the result still comes through the response, error or timeout handlers.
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
     * The waiting request is answered with an error response before the flags are cleared and the
     * connection is closed. The switch to Disconnected happens last.
     */
    @Override
    public void disconnect() throws Exception {
        this.getContext().actionSendErrorResponseDisconnect();
        this.getContext().actionClearPendingEvent();
        this.getContext().actionClearPendingCancel();
        this.getContext().actionDisconnect();
        this.getContext().setState(new Disconnected(this.getContext()));
    }

    /**
     * Repeating the DCC rates request while one is in flight is refused, so at most one is
     * pending.
     */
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
     * A failed connect clears both pending flags and moves to ErrorState without processing any
     * response.
     */
    @Override
    public void connectFailed() throws Exception {
        this.getContext().actionClearPendingEvent();
        this.getContext().actionClearPendingCancel();
        this.getContext().setState(new ErrorState(this.getContext()));
    }

    /**
     * The reply is processed as DCC rates, then the machine moves to CommandFinishedInClosed.
     * Unlike the error and busy handlers, the pending flags are not cleared on this path.
     */
    @Override
    public void responseRequest() throws Exception {
        this.getContext().actionProcessResponseDccRates();
        this.getContext().setState(new CommandFinishedInClosed(this.getContext()));
    }

    /**
     * Flags are cleared before the error reply is processed, and the wait ends in
     * CommandFinishedInClosed, the same target as a successful reply.
     */
    @Override
    public void responseError() throws Exception {
        this.getContext().actionClearPendingEvent();
        this.getContext().actionClearPendingCancel();
        this.getContext().actionProcessResponseError();
        this.getContext().setState(new CommandFinishedInClosed(this.getContext()));
    }

    /**
     * A busy reply is treated exactly as an error reply.
     */
    @Override
    public void responseBusy() throws Exception {
        this.getContext().actionClearPendingEvent();
        this.getContext().actionClearPendingCancel();
        this.getContext().actionProcessResponseError();
        this.getContext().setState(new CommandFinishedInClosed(this.getContext()));
    }

    /**
     * The timeout error is reported, and the machine moves to CommandFinishedInClosed with the
     * pending flags left unchanged.
     */
    @Override
    public void timeout() throws Exception {
        this.getContext().actionErrorTimeout();
        this.getContext().setState(new CommandFinishedInClosed(this.getContext()));
    }

    /**
     * If any of the clear, error or disconnect actions throws, the Throwable is logged as SEVERE
     * and the state is still set to Disconnected, so the machine never stays in this wait after
     * losing keep-alive. Only a failure of setState in the catch block propagates.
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
     * all refused while the rates reply is outstanding.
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
	 * A request type not overridden here gets DefaultState's handling, so adding one to the state
	 * interface needs an override here to keep it refused.
	 */
	@Override
    public void provideVasResult() throws Exception {
        this.getContext().actionErrorRequestInProgress();
    }
}
