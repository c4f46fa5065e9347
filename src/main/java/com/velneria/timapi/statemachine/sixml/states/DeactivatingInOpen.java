/*
 * Routes events while a deactivate request is outstanding and the machine came from the Open
 * state. It mirrors the closed-side deactivating state, but cancel on entry, error, busy and
 * timeout lead back to Open. A successful deactivate response leads to LoggedIn, or to LoggingOut
 * when auto logout applies and no event is pending. Caller requests get a request-in-progress
 * error without a state change, connected is ignored, and disconnect, keep-alive loss and failed
 * connects end in Disconnected or ErrorState. The context's pending-cancel and pending-event flags
 * steer the branches and are cleared on most exits.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

/**
 * This class contains the implemented transitions for the state deactivating in open.<br/>
 * While the deactivation is in progress most requests are rejected with a request in progress
 * error.
 */
public class DeactivatingInOpen extends DefaultState {

  static final String CLASS_NAME = "com.velneria.timapi.statemachine.sixml.states.DeactivatingInOpen";

  /**
   * Constructor used during instantiation of state contexts
   *
   * @param context the context this machine belongs to
   */
  public DeactivatingInOpen(final AbstractContext context) {
    // DefaultState rejects a null context and builds the per-state logger.
    super(context);
  }

  /*
   * (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#enterState()
   */
  @Override
  public void enterState() throws Exception {
    super.enterState();
    // If a cancel was flagged before this state was entered, the flags are cleared, a
    // cancelled-by-ECR error is raised, and the machine goes back to Open without waiting for the
    // terminal.
    if (getContext().conditionHasPendingCancel()) {
      getContext().actionClearPendingCancel();
      getContext().actionClearPendingEvent();
      getContext().actionErrorCancelledByEcr();
      getContext().setState(new Open(getContext()));
    }
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#activate()
   */
  @Override
  public void activate() throws Exception {
    // The request is refused and the state is kept, leaving the deactivation in progress
    // undisturbed; each handler below that contains only this call refuses its request the same
    // way.
    getContext().actionErrorRequestInProgress();
  }
  
  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#applicationInformation()
   */
  @Override
  public void applicationInformation() throws Exception {
    getContext().actionErrorRequestInProgress();
  }
  
  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#balance()
   */
  @Override
  public void balance() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#cancel()
   */
  @Override
  public void cancel() throws Exception {
    // No state change on cancel. The pending-cancel flag is set before actionCancel goes out, and
    // the later response, error or timeout handler decides where the machine goes; enterState is
    // the only handler in this class that tests the flag.
    getContext().actionSetPendingCancel();
    getContext().actionCancel();
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#changeSettings()
   */
  @Override
  public void changeSettings() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#commit()
   */
  @Override
  public void commit() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#connect()
   */
  @Override
  public void connect() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#counterRequest()
   */
  @Override
  public void counterRequest() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#deactivate()
   */
  @Override
  public void deactivate() throws Exception {
    // A repeated deactivate is refused; only trxStateBecameIdle re-sends the deactivation while
    // this state is active.
    getContext().actionErrorRequestInProgress();
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.states.DefaultState#disconnect()
   */
  @Override
  public void disconnect() throws Exception {
    // DefaultState.disconnect only drops the link. Here an error response goes out first and both
    // flags are cleared before disconnecting, so no pending cancel or pending event carries into
    // Disconnected.
    getContext().actionSendErrorResponseDisconnect();
    getContext().actionClearPendingEvent();
    getContext().actionClearPendingCancel();
    getContext().actionDisconnect();
    getContext().setState(new Disconnected(getContext()));
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#dccRates()
   */
  @Override
  public void dccRates() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#hardwareInformation()
   */
  @Override
  public void hardwareInformation() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#initTransaction()
   */
  @Override
  public void initTransaction() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#login()
   */
  @Override
  public void login() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#logout()
   */
  @Override
  public void logout() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#reboot()
   */
  @Override
  public void reboot() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#reconciliation()
   */
  @Override
  public void reconciliation() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#receiptRequest()
   */
  @Override
  public void receiptRequest() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#reconfig()
   */
  @Override
  public void reconfig() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#rollback()
   */
  @Override
  public void rollback() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#softwareUpdate()
   */
  @Override
  public void softwareUpdate() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#systemInformation()
   */
  @Override
  public void systemInformation() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#transaction()
   */
  @Override
  public void transaction() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.states.DefaultState#connected()
   */
  @Override
  public void connected() throws Exception {
    // NOP
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.states.DefaultState#connectFailed()
   */
  @Override
  public void connectFailed() throws Exception {
    // Identical to the inherited connectFailed: clear both flags, then ErrorState, with no error
    // raised here.
    getContext().actionClearPendingEvent();
    getContext().actionClearPendingCancel();
    getContext().setState(new ErrorState(getContext()));
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.states.DefaultState#responseRequest()
   */
  @Override
  public void responseRequest() throws Exception {
    // Both branches process the deactivate response first. With auto logout enabled and no event
    // pending, a logout is sent and the machine enters LoggingOut. In every other case it enters
    // LoggedIn, not Open, whereas the error, busy, timeout and cancel paths of this class lead to
    // Open.
    if (getContext().conditionIsEnabledAutoLogout() && !getContext().conditionHasPendingEvent()) {
      getContext().actionProcessResponseDeactivate();
      getContext().actionLogout();
      getContext().setState(new LoggingOut(getContext()));
    }
    else {
      // The pending flags are left untouched on both success paths.
      getContext().actionProcessResponseDeactivate();
      getContext().setState(new LoggedIn(getContext()));
    }
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.states.DefaultState#responseError()
   */
  @Override
  public void responseError() throws Exception {
    // An error reply clears both flags before it is processed and returns the machine to Open.
    getContext().actionClearPendingEvent();
    getContext().actionClearPendingCancel();
    getContext().actionProcessResponseError();
    getContext().setState(new Open(getContext()));
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.states.DefaultState#responseBusy()
   */
  @Override
  public void responseBusy() throws Exception {
    // A busy reply with no event pending is reported as an error and the machine returns to Open,
    // without clearing either flag.
    if (!getContext().conditionHasPendingEvent()) {
      getContext().actionProcessResponseError();
      getContext().setState(new Open(getContext()));
    }
    // a busy response is ignored while an event is pending
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.states.DefaultState#timeout()
   */
  @Override
  public void timeout() throws Exception {
    // On a response timeout the flags are cleared, a timeout error is raised, and the machine
    // returns to Open; the connection is kept.
    getContext().actionClearPendingEvent();
    getContext().actionClearPendingCancel();
    getContext().actionErrorTimeout();
    getContext().setState(new Open(getContext()));
  }  

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.states.DefaultState#keepAliveTimeout()
   */
  @Override
  public void keepAliveTimeout() throws Exception {
    // Keep-alive loss means the link is gone: clear both flags, report connection lost,
    // disconnect, and enter Disconnected.
    try {
      getContext().actionClearPendingEvent();
      getContext().actionClearPendingCancel();
      getContext().actionErrorConnectionLost();
      getContext().actionDisconnect();
      getContext().setState(new Disconnected(getContext()));
    }
    catch (Throwable e) {
      // A Throwable from any step above is logged and swallowed, and Disconnected is still set, so
      // a failed action cannot strand the machine here; remaining steps after the failure are
      // skipped.
      logger.log(Level.SEVERE, "Exception", e); //$NON-NLS-1$
      getContext().setState(new Disconnected(getContext()));
    }
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#trxStateBecameIdle()
   */
  @Override
  public void trxStateBecameIdle() throws Exception {
    // Paired with responseBusy: a busy reply while an event is pending leaves the state as it is,
    // and when the transaction state becomes idle the deactivation is issued again. Without a
    // pending event, nothing happens.
    if (getContext().conditionHasPendingEvent()) {
      getContext().actionDeactivate();
    }
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#closeReader()
   */
  @Override
  public void closeReader() throws Exception {
    // The remaining reader, maintenance, dialog, card, print, loyalty and checkout requests are
    // refused like the ones above.
    getContext().actionErrorRequestInProgress();
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#openReader()
   */
  @Override
  public void openReader() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#ejectCard()
   */
  @Override
  public void ejectCard() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#openMaintenanceWindow()
   */
  @Override
  public void openMaintenanceWindow() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#closeMaintenanceWindow()
   */
  @Override
  public void closeMaintenanceWindow() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#activateServiceMenu()
   */
  @Override
  public void activateServiceMenu() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#balanceInquiry()
   */
  @Override
  public void balanceInquiry() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#openDialogMode()
   */
  @Override
  public void openDialogMode() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#closeDialogMode()
   */
  @Override
  public void closeDialogMode() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#showSignatureCapture()
   */
  @Override
  public void showSignatureCapture() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#showDialog()
   */
  @Override
  public void showDialog() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#sendCardCommand()
   */
  @Override
  public void sendCardCommand() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#printOnTerminal()
   */
  @Override
  public void printOnTerminal() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#loyaltyData()
   */
  @Override
  public void loyaltyData() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#startCheckout()
   */
  @Override
  public void startCheckout() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#finishCheckout()
   */
  @Override
  public void finishCheckout() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#provideLoyaltyBasket()
   */
  @Override
  public void provideLoyaltyBasket() throws Exception {
    getContext().actionErrorRequestInProgress();
  }

  /* (non-Javadoc)
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#provideVasResult()
   */
  @Override
  public void provideVasResult() throws Exception {
    // holdCommit and amtAdjustment fall through to DefaultState, which answers with a
    // disabled-feature or wrong-state error.
    getContext().actionErrorRequestInProgress();
  }
}
