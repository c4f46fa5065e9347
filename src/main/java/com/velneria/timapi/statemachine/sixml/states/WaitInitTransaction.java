/*
 * Handles the wait for the init-transaction response: each method takes one request or event for
 * the context it was built with and may replace itself with a new state via setState. While
 * waiting, new requests get actionErrorRequestInProgress and the state stays put, and cancel is
 * recorded and forwarded rather than refused. The pending event and pending-cancel flags are reset
 * on entry and again on every failure path. Success, error, busy and timeout responses all end in
 * CommandFinishedInOpen; disconnect and keep-alive loss end in Disconnected, and a failed connect
 * ends in ErrorState.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

public class WaitInitTransaction extends DefaultState {
  static final String CLASS_NAME = WaitInitTransaction.class.getName();

  public WaitInitTransaction(AbstractContext contex) {
    super(contex);
  }

  /**
   * The inherited entry logic runs first, then both pending flags held by the context are reset,
   * so nothing set by an earlier command carries into this wait.
   */
  public void enterState() throws Exception {
    super.enterState();
    getContext().actionClearPendingEvent();
    getContext().actionClearPendingCancel();
  }

  /**
   * Like most request methods in this class, this reports actionErrorRequestInProgress and makes
   * no setState call, so the machine keeps waiting for the outstanding response.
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
   * Cancel is the one request passed on: the pending-cancel flag is set before actionCancel runs,
   * and with no setState the eventual response still arrives in this state.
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
   * The error response for the disconnect request is sent before actionDisconnect runs, and both
   * flags are cleared so that Disconnected starts without them.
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
   * A failed connection clears both pending flags and leads to ErrorState instead of
   * CommandFinishedInOpen.
   */
  public void connectFailed() throws Exception {
    getContext().actionClearPendingEvent();
    getContext().actionClearPendingCancel();
    getContext().setState(new ErrorState(getContext()));
  }

  /**
   * Only this success path calls actionProcessResponseInitTransaction, and setState runs only
   * after it returns, so an exception from processing leaves this state in place.
   */
  public void responseRequest() throws Exception {
    getContext().actionProcessResponseInitTransaction();
    getContext().setState(new CommandFinishedInOpen(getContext()));
  }

  public void responseError() throws Exception {
    getContext().actionClearPendingEvent();
    getContext().actionClearPendingCancel();
    getContext().actionProcessResponseError();
    getContext().setState(new CommandFinishedInOpen(getContext()));
  }

  /**
   * A busy response takes the same path as responseError: flags cleared,
   * actionProcessResponseError, then CommandFinishedInOpen.
   */
  public void responseBusy() throws Exception {
    getContext().actionClearPendingEvent();
    getContext().actionClearPendingCancel();
    getContext().actionProcessResponseError();
    getContext().setState(new CommandFinishedInOpen(getContext()));
  }

  /**
   * The timeout is reported through actionErrorTimeout, and the machine then moves to
   * CommandFinishedInOpen without touching the pending flags.
   */
  public void timeout() throws Exception {
    getContext().actionErrorTimeout();
    getContext().setState(new CommandFinishedInOpen(getContext()));
  }

  public void keepAliveTimeout() throws Exception {
    // Catching Throwable means a failure in any of these actions, or in this setState, is logged
    // at SEVERE through the inherited logger, and the state is still set to Disconnected.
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
   * The reader, dialog, checkout and loyalty requests from here down get the same in-progress
   * error and also leave the state unchanged.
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
