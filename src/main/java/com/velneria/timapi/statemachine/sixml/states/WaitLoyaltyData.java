/*
 * Waits for the answer that actionProcessResponseLoyaltyData consumes, with the same transitions
 * as WaitInitTransaction apart from that processing call. Requests that arrive meanwhile are
 * answered with actionErrorRequestInProgress while the state stays put, and cancel sets the
 * pending-cancel flag and calls actionCancel. The pending flags are cleared on entry and on each
 * failure path. Responses and timeouts lead to CommandFinishedInOpen, disconnect and keep-alive
 * loss to Disconnected, and connect failure to ErrorState.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

public class WaitLoyaltyData extends DefaultState {
  static final String CLASS_NAME = WaitLoyaltyData.class.getName();

  public WaitLoyaltyData(AbstractContext contex) {
    super(contex);
  }

  /**
   * Superclass entry logic runs before the two flag resets, so a pending event or cancel left over
   * from the previous state is dropped here.
   */
  public void enterState() throws Exception {
    super.enterState();
    getContext().actionClearPendingEvent();
    getContext().actionClearPendingCancel();
  }

  /**
   * No setState follows the error call, so the loyalty-data request stays outstanding and this
   * state keeps handling its response.
   */
  public void activate() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  public void applicationInformation() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  public void balance() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  /**
   * The pending-cancel flag is set before actionCancel is called, so it is already in place when
   * the cancel action runs, and the machine stays here for the reply.
   */
  public void cancel() throws Exception {
    getContext().actionSetPendingCancel();
    getContext().actionCancel();
  }

  public void changeSettings() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  public void commit() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  public void connect() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  public void counterRequest() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  public void deactivate() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  /**
   * The disconnect request receives its error response first, then the flags are cleared, the
   * connection action runs, and Disconnected replaces this state.
   */
  public void disconnect() throws Exception {
    getContext().actionSendErrorResponseDisconnect();

    getContext().actionClearPendingEvent();
    getContext().actionClearPendingCancel();

    getContext().actionDisconnect();
    getContext().setState(new Disconnected(getContext()));
  }

  public void dccRates() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  public void hardwareInformation() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  public void initTransaction() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  public void login() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  public void logout() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  public void reboot() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  public void reconciliation() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  public void receiptRequest() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  public void reconfig() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  public void rollback() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  public void softwareUpdate() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  public void systemInformation() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  public void transaction() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  public void connected() throws Exception {
    // Nothing todo
  }

  /**
   * Connect failure is the only path here that leads to ErrorState; both flags are dropped first.
   */
  public void connectFailed() throws Exception {
    getContext().actionClearPendingEvent();
    getContext().actionClearPendingCancel();
    getContext().setState(new ErrorState(getContext()));
  }

  /**
   * actionProcessResponseLoyaltyData is the only step that differs from the init-transaction wait,
   * and the move to CommandFinishedInOpen happens only if it returns normally.
   */
  public void responseRequest() throws Exception {
    getContext().actionProcessResponseLoyaltyData();
    getContext().setState(new CommandFinishedInOpen(getContext()));
  }

  public void responseError() throws Exception {
    getContext().actionClearPendingEvent();
    getContext().actionClearPendingCancel();
    getContext().actionProcessResponseError();
    getContext().setState(new CommandFinishedInOpen(getContext()));
  }

  /**
   * Busy and error responses share one path: clear both flags, process the error, then finish in
   * CommandFinishedInOpen.
   */
  public void responseBusy() throws Exception {
    getContext().actionClearPendingEvent();
    getContext().actionClearPendingCancel();
    getContext().actionProcessResponseError();
    getContext().setState(new CommandFinishedInOpen(getContext()));
  }

  /**
   * actionErrorTimeout is reported before the move to CommandFinishedInOpen, and the pending flags
   * stay as they are.
   */
  public void timeout() throws Exception {
    getContext().actionErrorTimeout();
    getContext().setState(new CommandFinishedInOpen(getContext()));
  }

  public void keepAliveTimeout() throws Exception {
    // Any Throwable from these steps is logged at SEVERE and the state is still set to
    // Disconnected, so a failing action cannot leave the machine stuck in this wait.
    try {
      getContext().actionClearPendingEvent();
      getContext().actionClearPendingCancel();

      getContext().actionErrorConnectionLost();

      getContext().actionDisconnect();
      getContext().setState(new Disconnected(getContext()));
    } catch (Throwable th) {
      logger.log(Level.SEVERE, "Exception", th);
      getContext().setState(new Disconnected(getContext()));
    }

  }

  /**
   * The requests from here on are answered with actionErrorRequestInProgress in the same way, with
   * no state change.
   */
  public void closeReader() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  public void openReader() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  public void ejectCard() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  public void openMaintenanceWindow() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  public void closeMaintenanceWindow() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  public void activateServiceMenu() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  public void balanceInquiry() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  public void openDialogMode() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  public void closeDialogMode() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  public void showSignatureCapture() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  public void showDialog() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  public void sendCardCommand() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  public void printOnTerminal() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  public void loyaltyData() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  public void startCheckout() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  public void finishCheckout() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  public void provideLoyaltyBasket() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  public void provideVasResult() throws Exception {
    getContext().actionErrorRequestInProgress();
  }
}
