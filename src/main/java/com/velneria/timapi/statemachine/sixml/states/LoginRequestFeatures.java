/*
 * Handles the state in which a feature request is outstanding, between connecting and logging in.
 * Entering the state arms the request timeout. A feature response triggers login and a move to
 * LoggingIn. Error, busy and failure responses lead to LoggingInFailed, and a timeout or
 * disconnect leads to Disconnected. Most application requests are refused with a
 * request-in-progress error and leave the state unchanged. If a pending event exists when the
 * transaction state becomes idle, the feature request is sent again and the timeout re-armed.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

public class LoginRequestFeatures extends DefaultState {

  static final String CLASS_NAME = "com.velneria.timapi.statemachine.sixml.states.LoginRequestFeatures";

  public LoginRequestFeatures(AbstractContext context) {
    super(context);
  }

  @Override
  public void enterState() throws Exception {
    // The base entry logic runs before the timeout is armed, so the timeout starts only after
    // DefaultState has finished entering.
    super.enterState();

    // Arming here bounds the wait for the feature response; if nothing arrives, timeout() below
    // drops the connection.
    getContext().actionArmTimeoutRequest();
  }

  @Override
  public void activate() throws Exception {
    // Like most request handlers in this state, activate only reports that a request is in
    // progress; the state and any pending markers stay as they are.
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
    // Cancel is the one application request accepted here. It records a pending cancel before
    // forwarding the cancel, and the state does not change. The later disconnect, error, timeout
    // and connect-failure paths clear that marker again.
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
    // The caller gets its error response before the pending markers are cleared and the connection
    // is closed. Only then is Disconnected installed.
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
    // A failed connect sends nothing and disconnects nothing. It drops both pending markers and
    // enters ErrorState.
    getContext().actionClearPendingEvent();
    getContext().actionClearPendingCancel();
    getContext().setState(new ErrorState(getContext()));
  }

  @Override
  public void responseRequest() throws Exception {
    try {
      // The feature response must be processed before login is sent. Any Throwable from
      // processing, login or the state change is logged at SEVERE and turned into LoggingInFailed
      // instead of being propagated. Unlike responseError, this path leaves the pending event and
      // cancel markers untouched.
      getContext().actionProcessResponseFeatureRequest();
      getContext().actionLogin();
      getContext().setState(new LoggingIn(getContext()));
    } catch (final Throwable e) {
      logger.log(Level.SEVERE, "Exception", e);
      getContext().setState(new LoggingInFailed(getContext()));
    }
  }

  @Override
  public void responseError() throws Exception {
    // Pending markers are cleared before the error response is processed, so nothing queued
    // survives into LoggingInFailed.
    getContext().actionClearPendingEvent();
    getContext().actionClearPendingCancel();
    getContext().actionProcessResponseError();
    getContext().setState(new LoggingInFailed(getContext()));
  }

  @Override
  public void responseBusy() throws Exception {
    // A busy response counts as a failure only when no event is pending. With a pending event the
    // busy reply is ignored and the state stays put. trxStateBecameIdle can then resend the
    // feature request once the transaction state goes idle.
    if (!getContext().conditionHasPendingEvent()) {
      getContext().actionProcessResponseError();
      getContext().setState(new LoggingInFailed(getContext()));
    }
  }

  @Override
  public void timeout() throws Exception {
    // A timeout is reported as a lost connection, and the connection is closed after the markers
    // are cleared. The state always becomes Disconnected.
    getContext().actionClearPendingEvent();
    getContext().actionClearPendingCancel();
    getContext().actionErrorConnectionLost();
    getContext().actionDisconnect();
    getContext().setState(new Disconnected(getContext()));
  }

  @Override
  public void trxStateBecameIdle() throws Exception {
    // This is the retry path for a busy reply. The request is resent and the timeout armed again
    // only while an event is pending; otherwise idle notifications are ignored.
    if (getContext().conditionHasPendingEvent()) {
      getContext().actionRequestFeatures();
      getContext().actionArmTimeoutRequest();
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

  @Override
  public void connected() throws Exception {
    // nothing to do
  }

  @Override
  public void keepAliveTimeout() throws Exception {
    // nothing to do
  }

  @Override
  public void keepAliveTimer() throws Exception {
    // nothing to do
  }

  @Override
  public void notificationKeepAlive() throws Exception {
    // nothing to do
  }

}
