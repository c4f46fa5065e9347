/*
 * Gives every state of the state machine one base handler per event, and each concrete state
 * overrides only the events it treats differently. Requests are answered with a wrong-state error,
 * while unexpected responses drop the connection and go to Disconnected. Connect, connected and
 * timeout throw IllegalStateException. Notifications are passed to the context, and connection
 * loss leads to Connecting or Disconnected depending on auto-connect and run-away protection. All
 * work goes through the AbstractContext given to the constructor, which holds the pending flags
 * and performs state changes through setState.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.Terminal;
import com.velneria.timapi.statemachine.sixml.AbstractContext;
import com.velneria.timapi.statemachine.sixml.AbstractState;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is the default state of the SIXml state machine. It defines the default handling of every event;
 * most requests are rejected with a wrong state error.
 * <p>
 * All state classes extend this default state and override the handlers for the events they accept.
 */
public class DefaultState implements AbstractState {
  
  static final String CLASS_NAME = "com.velneria.timapi.statemachine.sixml.states.DefaultState";
  
  /**
   * Per-state logger, set once in the constructor; subclasses use it, for example in their
   * keepAliveTimeout catch blocks.
   */
  protected Logger logger = null;
  
  /**
   * the context the state belongs to.
   */
  private final AbstractContext context;

  /**
   * Constructor
   * 
   * @param context The context to which this state belongs.
   */
  public DefaultState(final AbstractContext context) {
    // The context must be present: every handler works through getContext(), and the logger name
    // below reads the context's terminal.
    if (context == null) {
      throw new IllegalArgumentException("context is null"); //$NON-NLS-1$
    }
    // The logger name is the terminal's logger name followed by the runtime class's package name
    // with its first Terminal.LOGGER_NAME.length() characters removed. A package name shorter than
    // that constant would make substring throw.
    this.context = context;
    //create the state specific logger
    this.logger = Logger.getLogger(this.context.getTerminal().getLoggerName() + this.getClass().getPackage().getName().substring(Terminal.LOGGER_NAME.length()));
  }

  /**
   * Requests a state does not accept get a wrong-state error and the state stays as it is; this
   * pattern repeats for the request handlers below.
   */
  @Override
  public void activate() throws Exception {
    getContext().actionErrorWrongState();
  }

  @Override
  public void applicationInformation() throws Exception {
    getContext().actionErrorWrongState();
  }

  @Override
  public void balance() throws Exception{
    getContext().actionErrorWrongState();

  }

  @Override
  public void cancel() throws Exception{
    getContext().actionErrorWrongState();

  }

  @Override
  public void changeSettings() throws Exception{
    getContext().actionErrorWrongState();

  }

  @Override
  public void commit() throws Exception{
    getContext().actionErrorWrongState();

  }

  /**
   * Connect is not answered with an error but throws IllegalStateException out of the handler, so
   * any state that may receive connect has to override it.
   */
  @Override
  public void connect() throws Exception{
    throw new IllegalStateException("..."); //$NON-NLS-1$
  }

  @Override
  public void counterRequest() throws Exception{
    getContext().actionErrorWrongState();

  }

  @Override
  public void deactivate() throws Exception{
    getContext().actionErrorWrongState();

  }

  /**
   * The default disconnect drops the link and enters Disconnected without sending a response or
   * clearing the pending flags; states with an outstanding request override it to do both.
   */
  @Override
  public void disconnect() throws Exception{
    getContext().actionDisconnect();
    getContext().setState(new Disconnected(getContext()));
  }

  @Override
  public void dccRates() throws Exception{
    getContext().actionErrorWrongState();

  }

  @Override
  public void hardwareInformation() throws Exception{
    getContext().actionErrorWrongState();

  }

  @Override
  public void initTransaction() throws Exception{
    getContext().actionErrorWrongState();

  }

  @Override
  public void login() throws Exception{
    getContext().actionErrorWrongState();

  }

  @Override
  public void logout() throws Exception{
    getContext().actionErrorWrongState();

  }

  @Override
  public void reboot() throws Exception{
    getContext().actionErrorWrongState();

  }

  @Override
  public void reconciliation() throws Exception{
    getContext().actionErrorWrongState();

  }

  @Override
  public void receiptRequest() throws Exception{
    getContext().actionErrorWrongState();

  }

  @Override
  public void reconfig() throws Exception{
    getContext().actionErrorWrongState();

  }

  @Override
  public void rollback() throws Exception{
    getContext().actionErrorWrongState();
  }

  @Override
  public void softwareUpdate() throws Exception{
    getContext().actionErrorWrongState();
  }

  @Override
  public void systemInformation() throws Exception{
    getContext().actionErrorWrongState();

  }

  @Override
  public void transaction() throws Exception{
    getContext().actionErrorWrongState();
  }

  /**
   * A connected event is not expected in the default handling and throws; states that wait for a
   * connection, or ignore it like the deactivating states, override this.
   */
  @Override
  public void connected() throws Exception {
    throw new IllegalStateException("..."); //$NON-NLS-1$
  }

  /**
   * A failed connect clears both pending flags and moves to ErrorState without raising an error of
   * its own.
   */
  @Override
  public void connectFailed() throws Exception {
    getContext().actionClearPendingEvent();
    getContext().actionClearPendingCancel();
    getContext().setState(new ErrorState(getContext()));
  }

  @Override
  public void disconnected() throws Exception {
    // Reconnect happens only if auto-connect is enabled and run-away protection does not hold. For
    // example, auto-connect on with run-away protection on takes the else path to Disconnected.
    // Both paths clear the flags and report connection lost first.
    if (getContext().conditionIsEnabledAutoConnect() && !getContext().conditionRunAwayProtection()) {
      getContext().actionClearPendingEvent();
      getContext().actionClearPendingCancel();
      getContext().actionErrorConnectionLost();
      getContext().actionConnect();
      getContext().setState(new Connecting(getContext()));
    }
    else {
      getContext().actionClearPendingEvent();
      getContext().actionClearPendingCancel();
      getContext().actionErrorConnectionLost();
      getContext().setState(new Disconnected(getContext()));
    }
  }

  @Override
  public void responseRequest() throws Exception {
    // A response that the current state is not waiting for is treated as a protocol fault. The
    // flags are cleared and the link is dropped before the invalid-response error is raised,
    // ending in Disconnected; the error, invalid and busy handlers below repeat these steps.
    getContext().actionClearPendingEvent();
    getContext().actionClearPendingCancel();
    getContext().actionDisconnect();
    getContext().actionErrorInvalidResponse();
    getContext().setState(new Disconnected(getContext()));
  }

  @Override
  public void responseError() throws Exception {
    getContext().actionClearPendingEvent();
    getContext().actionClearPendingCancel();
    getContext().actionDisconnect();
    getContext().actionErrorInvalidResponse();
    getContext().setState(new Disconnected(getContext()));
  }

  @Override
  public void responseInvalid() throws Exception {
    getContext().actionClearPendingEvent();
    getContext().actionClearPendingCancel();
    getContext().actionDisconnect();
    getContext().actionErrorInvalidResponse();
    getContext().setState(new Disconnected(getContext()));
  }

  @Override
  public void responseBusy() throws Exception {
    getContext().actionClearPendingEvent();
    getContext().actionClearPendingCancel();
    getContext().actionDisconnect();
    getContext().actionErrorInvalidResponse();
    getContext().setState(new Disconnected(getContext()));
  }

  /**
   * Status, license and VAS notifications are handed to the context in every state that does not
   * override them, without any state change.
   */
  @Override
  public void notificationStatusChanged() throws Exception {
    getContext().actionProcessNotificationStatusChanged();
  }

  @Override
  public void notificationLicenseChanged() throws Exception {
    getContext().actionProcessNotificationLicenseChanged();
  }

  @Override
  public void notificationVasInfo() throws Exception {
    getContext().actionProcessNotificationVasInfo();
  }

  /**
   * Incoming keep-alive notifications need no action.
   */
  @Override
  public void notificationKeepAlive() throws Exception {
    // ignore
  }

  @Override
  public void timeout() throws Exception {
    // Like connect and connected, an unexpected timeout throws rather than being reported; only
    // states that start a timed request override it.
    throw new IllegalStateException("..."); //$NON-NLS-1$
  }

  @Override
  public void keepAliveTimeout() throws Exception {
    // Keep-alive loss clears the flags, reports connection lost, disconnects, and enters
    // Disconnected.
    try {
      getContext().actionClearPendingEvent();
      getContext().actionClearPendingCancel();
      getContext().actionErrorConnectionLost();
      getContext().actionDisconnect();
      getContext().setState(new Disconnected(getContext()));
    }
    catch (Throwable e) {
      // A Throwable from any step is logged and not rethrown, and Disconnected is still set, so
      // the machine never stays in the old state after a keep-alive timeout.
      logger.log(Level.SEVERE, "Exception", e); //$NON-NLS-1$
      getContext().setState(new Disconnected(getContext()));
    }
  }

  @Override
  public void keepAliveTimer() throws Exception {
    // Each keep-alive timer tick sends a keep-alive notification, whatever the state.
    getContext().actionSendKeepAliveNotification();
  }

  /**
   * By default the idle signal is ignored; the deactivating states use it to re-send a
   * deactivation.
   */
  @Override
  public void trxStateBecameIdle() throws Exception {
    // ignore
  }

  @Override
  public void closeReader() throws Exception {
    getContext().actionErrorWrongState();
  }

  @Override
  public void openReader() throws Exception {
    getContext().actionErrorWrongState();
  }

  @Override
  public void ejectCard() throws Exception {
    getContext().actionErrorWrongState();
  }

  @Override
  public void openMaintenanceWindow() throws Exception {
    getContext().actionErrorWrongState();
  }

  @Override
  public void closeMaintenanceWindow() throws Exception {
    getContext().actionErrorWrongState();
  }

  @Override
  public void holdCommit() throws Exception {
    // Without the unattended guide, hold-commit is a disabled feature and the flags are cleared;
    // with that guide, the request is only in the wrong state.
    if (!getContext().conditionHasGuideUnattended()){
      getContext().actionClearPendingEvent();
      getContext().actionClearPendingCancel();
      getContext().actionErrorDisabledFeature();
    }
    else{
      getContext().actionErrorWrongState();
    }
  }

  @Override
  public void activateServiceMenu() throws Exception {
    getContext().actionErrorWrongState();
  }

  @Override
  public void amtAdjustment() throws Exception {
    // The feature counts as enabled if either guide is present. For example, value-added services
    // alone takes the else path and yields a wrong-state error, while neither guide clears the
    // flags and yields a disabled-feature error.
    if (!(getContext().conditionHasGuideUnattended() || getContext().conditionHasGuideValueAddedServices())){
      getContext().actionClearPendingEvent();
      getContext().actionClearPendingCancel();
      getContext().actionErrorDisabledFeature();
    }
    else{
      getContext().actionErrorWrongState();
    }
  }

  @Override
  public void balanceInquiry() throws Exception {
    getContext().actionErrorWrongState();
  }

  @Override
  public void openDialogMode() throws Exception {
    getContext().actionErrorWrongState();
  }

  @Override
  public void closeDialogMode() throws Exception {
    getContext().actionErrorWrongState();
  }

  @Override
  public void showSignatureCapture() throws Exception {
    getContext().actionErrorWrongState();
  }

  @Override
  public void showDialog() throws Exception {
    getContext().actionErrorWrongState();
  }

  @Override
  public void sendCardCommand() throws Exception {
    getContext().actionErrorWrongState();
  }

  @Override
  public void printOnTerminal() throws Exception {
    getContext().actionErrorWrongState();
  }

  @Override
  public void loyaltyData() throws Exception {
    getContext().actionErrorWrongState();
  }

  @Override
  public void startCheckout() throws Exception {
    getContext().actionErrorWrongState();
  }

  @Override
  public void finishCheckout() throws Exception {
    getContext().actionErrorWrongState();
  }

  @Override
  public void provideLoyaltyBasket() throws Exception {
    getContext().actionErrorWrongState();
  }

  @Override
  public void provideVasResult() throws Exception {
    getContext().actionErrorWrongState();
  }

  /**
   * Entry and exit do nothing by default; overriding states call super.enterState() first.
   */
  @Override
  public void enterState() throws Exception {
    // silent
  }

  @Override
  public void exitState() throws Exception {
    // silent
  }

  /**
   * Returns the context that this state belongs to.
   * 
   * @return the context
   */
  public AbstractContext getContext() {
    return context;
  }

  /**
   * The runtime subclass's canonical name, so each state prints as its own class.
   */
  @Override
  public String toString() {
    return getClass().getCanonicalName();
  }
}
