/*
 * Waits for the reply to an open-dialog-mode request and differs from the other wait states in
 * where it goes next. Success, processed by actionProcessResponseOpenDialogMode, leads to
 * DialogMode; error, busy and timeout return to Open instead of CommandFinishedInOpen. Requests
 * arriving meanwhile get actionErrorRequestInProgress with no state change, and cancel is recorded
 * and forwarded. Disconnect and keep-alive loss go to Disconnected, and a failed connect goes to
 * ErrorState.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

public class WaitOpenDialogMode extends DefaultState {
  static final String CLASS_NAME = WaitOpenDialogMode.class.getName();

  public WaitOpenDialogMode(AbstractContext contex) {
    super(contex);
  }

  /**
   * Only the inherited entry logic runs; unlike WaitInitTransaction and WaitLoyaltyData, the
   * pending event and cancel flags are not reset on entry.
   */
  public void enterState() throws Exception {
    super.enterState();
  }

  /**
   * As with most requests here, the in-progress error is reported and no setState is made, so the
   * dialog-mode reply is still awaited in this state.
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
   * The cancel is recorded with actionSetPendingCancel before actionCancel runs, and the state
   * does not change, so the reply to the open request still lands here.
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
   * The disconnect error response goes out before actionDisconnect, and the flags are cleared so
   * that Disconnected starts without a pending event or cancel.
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
   * A failed connection clears both flags and moves to ErrorState, the same as in the other wait
   * states.
   */
  public void connectFailed() throws Exception {
    getContext().actionClearPendingEvent();
    getContext().actionClearPendingCancel();
    getContext().setState(new ErrorState(getContext()));
  }

  /**
   * Only a successful reply leads to DialogMode, after actionProcessResponseOpenDialogMode
   * returns; if processing throws, the state stays as it is.
   */
  public void responseRequest() throws Exception {
    getContext().actionProcessResponseOpenDialogMode();
    getContext().setState(new DialogMode(getContext()));
  }

  /**
   * A rejected open-dialog request returns to Open, not CommandFinishedInOpen, after both flags
   * are cleared and the error is processed.
   */
  public void responseError() throws Exception {
    getContext().actionClearPendingEvent();
    getContext().actionClearPendingCancel();
    getContext().actionProcessResponseError();
    getContext().setState(new Open(getContext()));
  }

  /**
   * Busy is handled exactly like responseError, ending in Open.
   */
  public void responseBusy() throws Exception {
    getContext().actionClearPendingEvent();
    getContext().actionClearPendingCancel();
    getContext().actionProcessResponseError();
    getContext().setState(new Open(getContext()));
  }

  public void timeout() throws Exception {
    // Report the timeout and return to open state.
    getContext().actionClearPendingEvent();
    getContext().actionClearPendingCancel();
    // Both flags are cleared before actionErrorTimeout, matching the error paths of this state
    // rather than the timeout path of the other two wait states.
    getContext().actionErrorTimeout();
    getContext().setState(new Open(getContext()));
  }

  public void keepAliveTimeout() throws Exception {
    // Catching Throwable means any failing step is logged at SEVERE through the inherited logger,
    // and the state is still set to Disconnected.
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
   * Reader, dialog, checkout and loyalty requests below also get the in-progress error and do not
   * change state.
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
