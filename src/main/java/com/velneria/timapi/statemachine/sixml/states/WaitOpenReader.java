/*
 * Waits for the terminal's reply to an open-reader request, using the shared context for all
 * actions and state changes. While the request is outstanding, handlers for new commands answer
 * with a request-in-progress error and leave the state unchanged, while cancel is forwarded and
 * disconnect closes the link. A normal reply, an error or busy reply, or a timeout all lead to
 * CommandFinishedInOpen, so the connection is treated as still open afterwards. A failed connect
 * leads to ErrorState and a lost keep-alive leads to Disconnected.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

public class WaitOpenReader extends DefaultState {
  /**
   * Holds the fully qualified name of this class.
   */
  static final String CLASS_NAME = WaitOpenReader.class.getName();

  public WaitOpenReader(AbstractContext context) {
    super(context);
  }

  /**
   * Clearing the pending event and pending cancel after the base entry logic starts this request
   * with no flags carried over from the previous one.
   */
  @Override
  public void enterState() throws Exception {
    super.enterState();
    this.getContext().actionClearPendingEvent();
    this.getContext().actionClearPendingCancel();
  }
  @Override
  public void activate() throws Exception {
    // Rejected without leaving the state; the other handlers below that only raise this error
    // follow the same rule.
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
   * The pending-cancel flag is set before the cancel is sent, and the wait continues, so the reply
   * to the cancelled request is still handled by this state.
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
   * Order matters here: the outstanding request is answered with an error first, then the flags
   * are cleared and the link is closed, and Disconnected is set last. An exception from any action
   * stops the sequence before setState.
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
   * A failed connect clears the flags and moves to ErrorState without sending a response from this
   * handler.
   */
  @Override
  public void connectFailed() throws Exception {
    this.getContext().actionClearPendingEvent();
    this.getContext().actionClearPendingCancel();
    this.getContext().setState(new ErrorState(this.getContext()));
  }

  /**
   * The reply is processed by the open-reader handler; the pending flags are kept, unlike the
   * error and busy paths.
   */
  @Override
  public void responseRequest() throws Exception {
    this.getContext().actionProcessResponseOpenReader();
    this.getContext().setState(new CommandFinishedInOpen(this.getContext()));
  }

  /**
   * Error and busy replies share one path: flags cleared, reply passed to the generic error
   * handler, then CommandFinishedInOpen.
   */
  @Override
  public void responseError() throws Exception {
    this.getContext().actionClearPendingEvent();
    this.getContext().actionClearPendingCancel();
    this.getContext().actionProcessResponseError();
    this.getContext().setState(new CommandFinishedInOpen(this.getContext()));
  }

  @Override
  public void responseBusy() throws Exception {
    this.getContext().actionClearPendingEvent();
    this.getContext().actionClearPendingCancel();
    this.getContext().actionProcessResponseError();
    this.getContext().setState(new CommandFinishedInOpen(this.getContext()));
  }

  /**
   * A timeout reports its error and goes to the same state as a reply, without touching the flags.
   */
  @Override
  public void timeout() throws Exception {
    this.getContext().actionErrorTimeout();
    this.getContext().setState(new CommandFinishedInOpen(this.getContext()));
  }

  /**
   * The catch covers any Throwable: it is logged at SEVERE and dropped, and Disconnected is still
   * set, so the machine leaves this state even when an action fails.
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

  /**
   * A second open-reader request is not queued; it gets the same error as any other command.
   */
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
   * A connect notification is ignored while the reply is awaited.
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
