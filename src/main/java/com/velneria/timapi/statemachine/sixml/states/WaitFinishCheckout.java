/*
 * Handles events while a finish-checkout request is outstanding. On entry it clears any pending
 * event and pending cancel, then waits for the terminal's reply. A successful reply is processed
 * and the context moves to CommandFinishedInOpen, and error, busy and timeout outcomes lead there
 * too, so the machine stays in its open branch afterwards. The listed requests are refused with a
 * request-in-progress error, and cancel is forwarded without leaving this state. Disconnect and
 * keep-alive loss go to Disconnected, a failed connect goes to ErrorState, and all work goes
 * through the shared AbstractContext, whose actions and setState carry the state kept between
 * events.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

public class WaitFinishCheckout extends DefaultState {
    
    static final String CLASS_NAME = WaitFinishCheckout.class.getName();
    
    public WaitFinishCheckout(final AbstractContext context) {
        super(context);
    }

    @Override
    public void enterState() throws Exception {
        // The inherited entry logic runs first, then the pending event and pending cancel flags
        // are cleared, so this state starts with neither flag set, whatever the previous state
        // left behind.
        super.enterState();
        getContext().actionClearPendingEvent();
        getContext().actionClearPendingCancel();
    }

    @Override
    public void activate() throws Exception {
        // Refused while the checkout is outstanding: the context reports a request-in-progress
        // error and the current state is kept. Every handler below that makes only this one call
        // behaves the same way.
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
        // Cancel does not change state. It marks a cancel as pending and then sends it, and
        // whatever reply or timeout follows is still handled by the methods of this class.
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
    public void connected() throws Exception {
        // ignore event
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
        // The error response for the open request is sent first, then both pending flags are
        // cleared and the link is dropped. Only after actionDisconnect has been called does the
        // context switch to Disconnected.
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

    @Override
    public void connectFailed() throws Exception {
        // A failed connect clears both pending flags and goes to ErrorState without sending any
        // response from here.
        getContext().actionClearPendingEvent();
        getContext().actionClearPendingCancel();
        getContext().setState(new ErrorState(getContext()));
    }

    @Override
    public void responseRequest() throws Exception {
        // The checkout reply is processed before the transition, so CommandFinishedInOpen is
        // entered with the result already handled. The pending flags were cleared on entry and are
        // not touched again on this path.
        getContext().actionProcessResponseFinishCheckout();
        getContext().setState(new CommandFinishedInOpen(getContext()));
    }

    @Override
    public void responseError() throws Exception {
        // Error and busy replies share one sequence: both flags are cleared, the reply is
        // processed as an error, and the target is the same CommandFinishedInOpen used for a
        // success.
        getContext().actionClearPendingEvent();
        getContext().actionClearPendingCancel();
        getContext().actionProcessResponseError();
        getContext().setState(new CommandFinishedInOpen(getContext()));
    }

    @Override
    public void responseBusy() throws Exception {
        // This runs the same steps as responseError, including actionProcessResponseError, so a
        // busy terminal ends the checkout with an error result.
        getContext().actionClearPendingEvent();
        getContext().actionClearPendingCancel();
        getContext().actionProcessResponseError();
        getContext().setState(new CommandFinishedInOpen(getContext()));
    }

    @Override
    public void timeout() throws Exception {
        // A timeout reports an error and returns to CommandFinishedInOpen. Unlike the error
        // replies, it does not clear the pending flags first.
        getContext().actionErrorTimeout();
        getContext().setState(new CommandFinishedInOpen(getContext()));
    }

    @Override
    public void keepAliveTimeout() throws Exception {
        // The order is fixed: the flags are cleared, a connection-lost error is reported, a
        // disconnect is issued, and then the state is set.
        try {
            getContext().actionClearPendingEvent();
            getContext().actionClearPendingCancel();
            getContext().actionErrorConnectionLost();
            getContext().actionDisconnect();
            getContext().setState(new Disconnected(getContext()));
        } catch (final Throwable e) {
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
        // A second finish-checkout arriving while one is outstanding is refused like any other
        // request.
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
