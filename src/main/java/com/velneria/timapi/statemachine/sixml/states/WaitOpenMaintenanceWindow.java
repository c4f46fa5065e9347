/*
 * Waits for the terminal's reply to an open-maintenance-window request; the state machine's
 * context carries out every action and holds the current state. Commands that would start new work
 * only produce a request-in-progress error, so a second command cannot start while this one is
 * outstanding. Cancel is passed on while the wait continues. A normal reply, an error or busy
 * reply, or a timeout each end in CommandFinishedInClosed. Connection failures lead to ErrorState
 * or Disconnected. Each handler runs its context actions first and calls setState last.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

public class WaitOpenMaintenanceWindow extends DefaultState {
  /**
   * Fully qualified name of this class, kept as a package-visible constant.
   */
  static final String CLASS_NAME = WaitOpenMaintenanceWindow.class
      .getName();

  public WaitOpenMaintenanceWindow(AbstractContext context) {
    super(context);
  }

  /**
   * The base entry logic runs first, then any pending event and pending cancel are cleared, so
   * that flags left by an earlier command do not apply to this request.
   */
  @Override
  public void enterState() throws Exception {
    super.enterState();
    this.getContext().actionClearPendingEvent();
    this.getContext().actionClearPendingCancel();
  }

  @Override
  public void activate() throws Exception {
    // Rejected with a request-in-progress error and no state change, so the awaited reply still
    // arrives here; the other handlers below that only call this action behave the same way.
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
   * The cancel is recorded as pending and then sent on, but the state does not change: the outcome
   * still arrives through one of the response handlers or timeout.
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
   * The error response for the outstanding request is sent before the flags are cleared and the
   * link is closed, so the caller still gets an answer. If any action throws, setState is not
   * reached and the state stays as it is.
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

  /**
   * Pending flags are cleared and the machine moves to ErrorState; no error response is sent from
   * this handler.
   */
  @Override
  public void connectFailed() throws Exception {
    this.getContext().actionClearPendingEvent();
    this.getContext().actionClearPendingCancel();
    this.getContext().setState(new ErrorState(this.getContext()));
  }

  /**
   * The reply goes to the maintenance-window handler before the state change; unlike the error and
   * busy paths, the pending flags are not cleared here.
   */
  @Override
  public void responseRequest() throws Exception {
    this.getContext().actionProcessResponseOpenMaintenanceWindow();
    this.getContext().setState(new CommandFinishedInClosed(this.getContext()));
  }

  /**
   * Error and busy replies are handled identically: the flags are cleared, then the generic error
   * handler processes the reply instead of the maintenance-window one.
   */
  @Override
  public void responseError() throws Exception {
    this.getContext().actionClearPendingEvent();
    this.getContext().actionClearPendingCancel();
    this.getContext().actionProcessResponseError();
    this.getContext().setState(new CommandFinishedInClosed(this.getContext()));
  }

  @Override
  public void responseBusy() throws Exception {
    this.getContext().actionClearPendingEvent();
    this.getContext().actionClearPendingCancel();
    this.getContext().actionProcessResponseError();
    this.getContext().setState(new CommandFinishedInClosed(this.getContext()));
  }

  /**
   * A timeout ends in the same state as a reply, and the pending flags are left as they are.
   */
  @Override
  public void timeout() throws Exception {
    this.getContext().actionErrorTimeout();
    this.getContext().setState(new CommandFinishedInClosed(this.getContext()));
  }

  /**
   * Any Throwable from these steps is logged at SEVERE and not rethrown, and both paths call
   * setState with Disconnected, so a failing action does not leave the machine waiting on a
   * dropped link.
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
      logger.log(Level.SEVERE, "Exception", e);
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

  /**
   * A connect notification has no effect while the reply is awaited.
   */
  @Override
  public void connected() throws Exception {
    // Ignored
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

  @Override
  public void provideVasResult() throws Exception {
    this.getContext().actionErrorRequestInProgress();
  }

}
