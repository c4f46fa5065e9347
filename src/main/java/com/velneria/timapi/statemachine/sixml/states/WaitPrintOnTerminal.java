/*
 * Waits for the terminal's reply to a print-on-terminal request sent during dialog mode, with the
 * context carrying out every action. Commands that would start new work are refused with a
 * request-in-progress error and the state is kept. A normal, error or busy reply, or a timeout,
 * returns the machine to DialogMode, so further dialog commands can follow once the print
 * finishes. A failed connect goes to ErrorState, and disconnect or a lost keep-alive goes to
 * Disconnected.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

public class WaitPrintOnTerminal extends DefaultState {
  /**
   * Fully qualified class name as a package-visible constant.
   */
  static final String CLASS_NAME = WaitPrintOnTerminal.class.getName();

  public WaitPrintOnTerminal(AbstractContext context) {
    super(context);
  }

  /**
   * After the base entry logic, any pending event and pending cancel are cleared, so a cancel
   * recorded before this print request does not affect it.
   */
  @Override
  public void enterState() throws Exception {
    super.enterState();
    this.getContext().actionClearPendingEvent();
    this.getContext().actionClearPendingCancel();
  }

  @Override
  public void activate() throws Exception {
    // Refused with a request-in-progress error while the print reply is outstanding; the state
    // stays, as in the other handlers that only call this action.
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
   * The cancel is marked pending and then sent, but this state keeps waiting; the result still
   * arrives as a reply or a timeout and leads back to DialogMode.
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
   * The outstanding print request is answered with an error before the flags are cleared and the
   * link is closed; Disconnected is set only after all actions succeed, since none of them is
   * guarded.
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
   * Pending flags are cleared and the machine goes to ErrorState; this handler sends no response.
   */
  @Override
  public void connectFailed() throws Exception {
    this.getContext().actionClearPendingEvent();
    this.getContext().actionClearPendingCancel();
    this.getContext().setState(new ErrorState(this.getContext()));
  }

  /**
   * The reply is handled by the print-on-terminal action and the machine returns to DialogMode;
   * the pending flags are not cleared on this path.
   */
  @Override
  public void responseRequest() throws Exception {
    this.getContext().actionProcessResponsePrintOnTerminal();
    this.getContext().setState(new DialogMode(this.getContext()));
  }

  /**
   * Error and busy replies take the same steps: flags cleared, then the generic error handler,
   * then DialogMode.
   */
  @Override
  public void responseError() throws Exception {
    this.getContext().actionClearPendingEvent();
    this.getContext().actionClearPendingCancel();
    this.getContext().actionProcessResponseError();
    this.getContext().setState(new DialogMode(this.getContext()));
  }

  @Override
  public void responseBusy() throws Exception {
    this.getContext().actionClearPendingEvent();
    this.getContext().actionClearPendingCancel();
    this.getContext().actionProcessResponseError();
    this.getContext().setState(new DialogMode(this.getContext()));
  }

  /**
   * A timeout returns to DialogMode like a reply and leaves the flags untouched.
   */
  @Override
  public void timeout() throws Exception {
    this.getContext().actionErrorTimeout();
    this.getContext().setState(new DialogMode(this.getContext()));
  }

  /**
   * Failures in these steps are logged at SEVERE and swallowed, and Disconnected is set in both
   * branches, so the machine does not stay in this state after the keep-alive is lost.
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

  /**
   * A second print request while one is outstanding is refused like any other command.
   */
  @Override
  public void printOnTerminal() throws Exception {
    this.getContext().actionErrorRequestInProgress();
  }

  @Override
  public void loyaltyData() throws Exception {
    this.getContext().actionErrorRequestInProgress();
  }

  /**
   * A connect notification changes nothing while the print reply is awaited.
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
