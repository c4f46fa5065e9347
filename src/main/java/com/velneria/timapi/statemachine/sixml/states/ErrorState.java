/*
 * Handles a lost connection in the SIXml state machine. On entry it drops any pending request and
 * pending cancel, reports the loss and disconnects. It then moves the context either to Connecting
 * or to Disconnected. All the work happens in enterState. exitState does nothing, and every event
 * method from activate through provideVasResult throws IllegalStateException, so this state is
 * left from inside its own entry rather than by events. The only state it holds is the context
 * passed to the constructor, which supplies every condition and action and also the terminal used
 * to build the logger name.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.Terminal;
import com.velneria.timapi.statemachine.sixml.AbstractContext;
import com.velneria.timapi.statemachine.sixml.AbstractState;

import java.util.logging.Logger;

public class ErrorState
  implements AbstractState
{ 
  /** class name */
  final static String CLASS_NAME = "com.velneria.timapi.statemachine.sixml.states.ErrorState"; 
 
  /** debug logger */
  protected Logger logger = null;
    
  /**
   * Context that supplies every condition and action used here. It is final and checked for null
   * in the constructor, so getContext never returns null.
   */
  private final AbstractContext context;
   
  /**
   * Class constructor
   * @param context
   */
  public ErrorState(AbstractContext context)
  {
    // preconditions
    if (context == null) 
    {
      // Rejecting null here matters because the logger name below dereferences the context at
      // once, and every later method reaches the context through getContext.
      throw new IllegalArgumentException("context is null");
    }
   
    this.context = context;
    // The logger name is the terminal's logger name followed by this class's package name with its
    // first Terminal.LOGGER_NAME.length() characters cut off. If the package name were shorter
    // than that constant, substring would throw StringIndexOutOfBoundsException and construction
    // would fail.
    logger = Logger.getLogger(context.getTerminal().getLoggerName() +
                              this.getClass().getPackage().getName().substring(Terminal.LOGGER_NAME.length()));
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#enterState()
   */
  public void enterState() throws Exception
  {
    // Both pending markers are cleared before anything else, so a queued request or cancel does
    // not carry over into Connecting or Disconnected.
    getContext().actionClearPendingEvent();
    getContext().actionClearPendingCancel();
    // The connection-lost error is reported while this state is still current, before the
    // disconnect and before any setState call.
    getContext().actionErrorConnectionLost();
    // The disconnect runs on every entry, whichever branch follows, so a reconnect below always
    // starts from a disconnected context.
    getContext().actionDisconnect();
  
    // A reconnect is tried only when auto-connect is enabled and the run-away protection condition
    // is false. For example, auto-connect on with protection false leads to Connecting, while
    // auto-connect off, or protection already true, leads to Disconnected.
    if (getContext().conditionIsEnabledAutoConnect() && !getContext().conditionRunAwayProtection())
    {
      // actionRunAwayProtection is called on both branches, so each entry into this state calls it
      // exactly once, before either the connect or the move to Disconnected.
      getContext().actionRunAwayProtection();
      getContext().actionConnect();
      // setState comes after actionConnect, so the connect has already been started when
      // Connecting becomes the current state.
      getContext().setState(new Connecting(getContext()));
    }
    else
    {
      getContext().actionRunAwayProtection();
      // No connect is started on this path, so the machine rests in Disconnected until something
      // outside this state asks again.
      getContext().setState(new Disconnected(getContext()));
    }
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#exitState()
   */
  public void exitState() throws Exception 
  {
  }
   
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#activate()
   */
  public void activate() throws Exception 
  { 
    // Like every request method below, activate throws an unchecked IllegalStateException with the
    // message "..." instead of recording a pending flag, so the caller receives the exception
    // directly.
    throw new IllegalStateException("..."); 
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#applicationInformation()
   */
  public void applicationInformation() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }

  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#balance()
   */
  public void balance() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#cancel()
   */
  public void cancel() throws Exception 
  { 
    // A cancel is rejected here as well, and no pending cancel can exist at this point, because
    // enterState cleared it.
    throw new IllegalStateException("..."); 
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#changeSettings()
   */
  public void changeSettings() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#commit()
   */
  public void commit() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }

  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#connect()
   */
  public void connect() throws Exception 
  { 
    // connect is rejected like the other requests. The only reconnect path from this state is the
    // auto-connect branch in enterState.
    throw new IllegalStateException("..."); 
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#counterRequest()
   */
  public void counterRequest() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#deactivate()
   */
  public void deactivate() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#disconnect()
   */
  public void disconnect() throws Exception 
  { 
    // An explicit disconnect also throws, even though enterState has already called
    // actionDisconnect.
    throw new IllegalStateException("..."); 
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#dccRates()
   */
  public void dccRates()throws Exception 
  { 
    throw new IllegalStateException("..."); 
  } 
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#hardwareInformation()
   */
  public void hardwareInformation() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#initTransaction()
   */
  public void initTransaction() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#login()
   */
  public void login() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#logout()
   */
  public void logout() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#reboot()
   */
  public void reboot() throws Exception
  { 
    throw new IllegalStateException("..."); 
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#reconciliation()
   */
  public void reconciliation() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }

  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#receiptRequest()
   */
  public void receiptRequest() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#reconfig()
   */
  public void reconfig() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }

  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#rollback()
   */
  public void rollback() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#softwareUpdate()
   */
  public void softwareUpdate() throws Exception  
  { 
    throw new IllegalStateException("..."); 
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#systemInformation()
   */
  public void systemInformation() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#transaction()
   */
  public void transaction() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }

  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#connected()
   */
  public void connected() throws Exception 
  { 
    // Transport callbacks such as connected, connectFailed and disconnected throw too, so they
    // must not be dispatched while this state is current.
    throw new IllegalStateException("..."); 
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#connectFailed()
   */
  public void connectFailed() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }

  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#disconnected()
   */
  public void disconnected() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }

  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#responseRequest()
   */
  public void responseRequest() throws Exception 
  { 
    // The response handlers for request, error, invalid and busy responses throw as well, so no
    // protocol reply can be processed in this state.
    throw new IllegalStateException("..."); 
  }

  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#responseError()
   */
  public void responseError() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }

  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#responseInvalid()
   */
  public void responseInvalid() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }

  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#responseBusy()
   */
  public void responseBusy() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }

  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#notificationStatusChanged()
   */
  public void notificationStatusChanged() throws Exception 
  { 
    // Notifications about status, license, VAS info and keep-alive are rejected in the same way.
    throw new IllegalStateException("..."); 
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#notificationLicenseChanged()
   */
  public void notificationLicenseChanged() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#notificationVasInfo()
   */
  public void notificationVasInfo() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#notificationKeepAlive()
   */
  public void notificationKeepAlive() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#timeout()
   */
  public void timeout() throws Exception 
  { 
    // The timer events timeout, keepAliveTimeout and keepAliveTimer throw, so any timer still
    // running must not fire into this state.
    throw new IllegalStateException("..."); 
  }

  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#keepAliveTimeout()
   */
  public void keepAliveTimeout() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }

  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#keepAliveTimer()
   */
  public void keepAliveTimer() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }

  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#trxStateBecameIdle()
   */
  public void trxStateBecameIdle() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#closeReader()
   */
  public void closeReader() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }

  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#openReader()
   */
  public void openReader() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }

  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#ejectCard()
   */
  public void ejectCard() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#openMaintenanceWindow()
   */
  public void openMaintenanceWindow() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#closeMaintenanceWindow()
   */
  public void closeMaintenanceWindow() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }

  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#holdCommit()
   */
  public void holdCommit() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#activateServiceMenu()
   */
  public void activateServiceMenu() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }

  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#amtAdjustment()
   */
  public void amtAdjustment() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#balanceInquiry()
   */
  public void balanceInquiry() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#openDialogMode()
   */
  public void openDialogMode() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#closeDialogMode()
   */
  public void closeDialogMode() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#showSignatureCapture()
   */
  public void showSignatureCapture() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#showDialog()
   */
  public void showDialog() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#sendCardCommand()
   */
  public void sendCardCommand() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#printOnTerminal()
   */
  public void printOnTerminal() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }

  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#loyaltyData()
   */
  public void loyaltyData() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }

  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#startCheckout()
   */
  public void startCheckout() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }

  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#finishCheckout()
   */
  public void finishCheckout() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#provideLoyaltyBasket()
   */
  public void provideLoyaltyBasket() throws Exception 
  { 
    throw new IllegalStateException("..."); 
  }

  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#provideVasResult()
   */
  public void provideVasResult() throws Exception 
  { 
    // This is the last of the rejected requests; the methods after it are plain accessors.
    throw new IllegalStateException("..."); 
  }
  
  /**   
   * @return internal context
   */
  public AbstractContext getContext()
  {
    // Returns the context given to the constructor, which the constructor's check guarantees is
    // not null.
    return context;
  }

  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#toString()
   */
  public String toString()
  {
    // getCanonicalName yields the fully qualified class name, which for this class is the same
    // string as CLASS_NAME.
    return getClass().getCanonicalName(); 
  }
}
