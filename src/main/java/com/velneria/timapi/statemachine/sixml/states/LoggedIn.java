/*
 * Dispatches terminal requests once logged in, both those left pending in the context when this
 * state is entered and those that arrive while it is current. Requests that can run from here,
 * such as logout, reboot, reconfig or the information queries, call their context action and
 * switch to the matching waiting state. Transaction, dialog, card and value-added requests are
 * recorded with an actionSetPending call and followed by actionActivate and a move to
 * ActivatingInClosed. Feature-gated requests first check a guide condition, and when it fails they
 * report actionErrorDisabledFeature and leave the state unchanged. Events not overridden here are
 * handled by DefaultState.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

public class LoggedIn
  extends DefaultState
{ 
  /** class name */
  final static String CLASS_NAME = "com.velneria.timapi.statemachine.sixml.states.LoggedIn"; 
 
  /**
   * Class constructor
   * @param context
   */
  public LoggedIn(AbstractContext context)
  {
    super(context);
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#enterState()
   */
  public void enterState() throws Exception
  {
    // DefaultState's entry logic runs first. Every step below relies on the context it leaves
    // behind.
    super.enterState();
    
	// The cancel timeout is stopped before any pending request is examined, so it cannot fire
	// while this method dispatches new work.
	getContext().actionCancelTimeout();
	
	// A cancel still pending on entry is dropped together with any pending event and reported as
	// cancelled by the ECR, all before the pending-request checks below.
	if (getContext().conditionHasPendingCancel())
	{
	  getContext().actionClearPendingCancel();
	  getContext().actionClearPendingEvent();     
	  getContext().actionErrorCancelledByEcr();
	}
	
    // The first chain is checked in order: login, deactivate, application information, then
    // balance. Each of its branches returns, so at most one of them starts and the second chain is
    // skipped. Login and deactivate also clear the pending event and cancel before acting.
    if (getContext().conditionHasPendingLogin())
    {
      getContext().actionClearPendingEvent();
      getContext().actionClearPendingCancel();
      getContext().actionLogin();
      getContext().setState(new LoggingIn(getContext()));
      return;
    }
    else if (getContext().conditionHasPendingDeactivate())
    {
      getContext().actionClearPendingEvent();
      getContext().actionClearPendingCancel();
      getContext().actionDeactivate();
      getContext().setState(new DeactivatingInClosed(getContext()));
      return;
    }
    else if (getContext().conditionHasPendingApplicationInformation())
    {   
      // Unlike the two branches above, the application-information and balance branches leave the
      // pending markers as they are.
      getContext().actionApplicationInformation();
      getContext().setState(new WaitApplicationInformation(getContext()));
      return;
    }
    else if (getContext().conditionHasPendingBalance())
    { 
      getContext().actionBalance();
      getContext().setState(new WaitBalance(getContext()));
      return;
    }
    else if (getContext().conditionHasPendingCancel())
    {  
      // This branch does not return, so after the cancel is marked and sent, the second chain
      // below still runs in the same call.
      getContext().actionSetPendingCancel();
      getContext().actionCancel();
    }
    // This point is reached when none of the four returning branches fired. Only the first
    // matching condition in this chain is acted on. For example, with both logout and reboot
    // pending, logout is checked earlier, so it starts and the machine moves to LoggingOut while
    // reboot stays pending.
    if (getContext().conditionHasPendingChangeSettings())
    {
      getContext().actionChangeSettings();
      getContext().setState(new WaitChangeSettings(getContext()));
    }
    else if (getContext().conditionHasPendingDccRates())
    {   
      getContext().actionDccRates();
      getContext().setState(new WaitDccRates(getContext()));
    }
    else if (getContext().conditionHasPendingHardwareInformation())
    {   
      getContext().actionHardwareInformation();
      getContext().setState(new WaitHardwareInformation(getContext()));
    }
    else if (getContext().conditionHasPendingLogout())
    {
      getContext().actionLogout();
      getContext().setState(new LoggingOut(getContext()));
    }
    else if (getContext().conditionHasPendingReboot())
    {
      getContext().actionReboot();
      getContext().setState(new WaitReboot(getContext()));
    }
    else if (getContext().conditionHasPendingReconfig())
    {
      getContext().actionReconfig();
      getContext().setState(new WaitReconfig(getContext()));
    }
    else if (getContext().conditionHasPendingReconciliation())
    {   
      getContext().actionReconciliation();
      getContext().setState(new WaitReconciliation(getContext()));
    }   
    else if (getContext().conditionHasPendingReceiptRequest())
    {   
      getContext().actionReceiptRequest();
      getContext().setState(new WaitReceiptRequestClosed(getContext()));
    }
    else if (getContext().conditionHasPendingSoftwareUpdate())
    {   
      getContext().actionSoftwareUpdate();
      getContext().setState(new WaitSoftwareUpdate(getContext()));
    }
    else if (getContext().conditionHasPendingSystemInformation())
    {   
      getContext().actionSystemInformation();
      getContext().setState(new WaitSystemInformation(getContext()));
    }
    else if (getContext().conditionHasPendingCloseReader())
    { 
      // Pending reader, eject, maintenance-window and service-menu requests are dispatched here
      // without the guide checks that the matching event methods apply.
      getContext().actionCloseReader();
      getContext().setState(new WaitCloseReader(getContext()));
    }
    else if (getContext().conditionHasPendingOpenReader())
    {
      getContext().actionOpenReader();
      getContext().setState(new WaitOpenReader(getContext()));
    }
  	else if (getContext().conditionHasPendingEjectCard())
    { 
      getContext().actionEjectCard();
      getContext().setState(new WaitEjectCard(getContext()));
    }
    else if (getContext().conditionHasPendingOpenMaintenanceWindow())
    { 
      getContext().actionOpenMaintenanceWindow();
      getContext().setState(new WaitOpenMaintenanceWindow(getContext()));
    }
    else if (getContext().conditionHasPendingCloseMaintenanceWindow())
    { 
      getContext().actionCloseMaintenanceWindow();
      getContext().setState(new WaitCloseMaintenanceWindow(getContext()));
    }
    else if (getContext().conditionHasPendingActivateServiceMenu())
    { 
      getContext().actionActivateServiceMenu();
      getContext().setState(new WaitActivateServiceMenu(getContext()));
    }
    else if (getContext().conditionHasPendingActivate() ||
             getContext().conditionHasPendingCommit() ||
             getContext().conditionHasPendingCounterRequest() ||
             getContext().conditionHasPendingInitTransaction() ||
             getContext().conditionHasPendingTransaction() ||
             getContext().conditionHasPendingBalanceInquiry() ||
             getContext().conditionHasPendingLoyaltyData() ||
             getContext().conditionHasPendingStartCheckout() ||
             getContext().conditionHasPendingFinishCheckout() ||
             getContext().conditionHasPendingProvideLoyaltyBasket() ||
             getContext().conditionHasPendingProvideVasResult() ||
  	         getContext().conditionHasPendingOpenDialogMode() ||
             getContext().conditionHasPendingCloseDialogMode() ||
             getContext().conditionHasPendingShowSignatureCapture() ||
             getContext().conditionHasPendingShowDialog() ||
             getContext().conditionHasPendingSendCardCommand() ||
             getContext().conditionHasPendingPrintOnTerminal())
    { 
      getContext().actionActivate();
      getContext().setState(new ActivatingInClosed(getContext()));
    }
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#activate()
   */
  public void activate() throws Exception 
  { 
    // A direct activate needs no pending flag. It starts activation and moves to
    // ActivatingInClosed.
    getContext().actionActivate();
  	getContext().setState(new ActivatingInClosed(getContext()));
  }
 
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#applicationInformation()
   */
  public void applicationInformation() throws Exception 
  {  
    getContext().actionApplicationInformation();
    getContext().setState(new WaitApplicationInformation(getContext()));
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#balance()
   */
  public void balance() throws Exception 
  {  
    getContext().actionBalance();
    getContext().setState(new WaitBalance(getContext()));
  }
   
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#cancel()
   */
  public void cancel() throws Exception
  {  
    // cancel does not change state. It marks the cancel as pending and then sends it, so LoggedIn
    // stays current.
    getContext().actionSetPendingCancel();
    getContext().actionCancel();
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#changeSettings()
   */
  public void changeSettings() throws Exception 
  {
    getContext().actionChangeSettings();
    getContext().setState(new WaitChangeSettings(getContext()));
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#commit()
   */
  public void commit() throws Exception 
  {  
    // A commit cannot run here, so its pending flag is set first and activation follows. The flag
    // is therefore already in the context when ActivatingInClosed becomes current. Counter
    // request, init transaction and transaction below use the same order.
    getContext().actionSetPendingCommit();
    getContext().actionActivate();
  	getContext().setState(new ActivatingInClosed(getContext()));
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#counterRequest()
   */
  public void counterRequest() throws Exception 
  {
    getContext().actionSetPendingCounterRequest();
    getContext().actionActivate();
    getContext().setState(new ActivatingInClosed(getContext()));
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#deactivate()
   */
  public void deactivate() throws Exception 
  { 
    // Deactivation here goes to DeactivatingInClosed, the same target enterState uses for a
    // pending deactivate.
    getContext().actionDeactivate();
    getContext().setState(new DeactivatingInClosed(getContext()));
  }
   
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#dccRates()
   */
  public void dccRates() throws Exception 
  {  
    getContext().actionDccRates();
    getContext().setState(new WaitDccRates(getContext()));
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#hardwareInformation()
   */
  public void hardwareInformation() throws Exception 
  {
    getContext().actionHardwareInformation();
    getContext().setState(new WaitHardwareInformation(getContext()));
  }
    
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#initTransaction()
   */
  public void initTransaction() throws Exception 
  {  
    getContext().actionSetPendingInitTransaction();
    getContext().actionActivate();
  	getContext().setState(new ActivatingInClosed(getContext()));
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#login()
   */
  public void login() throws Exception 
  {
    // login from this state starts a new login and moves to LoggingIn, the same path enterState
    // takes for a pending login.
    getContext().actionLogin();
    getContext().setState(new LoggingIn(getContext()));
  }

  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#logout()
   */
  public void logout() throws Exception 
  {  
    // Logout runs directly from this state without activation and waits in LoggingOut.
    getContext().actionLogout();
    getContext().setState(new LoggingOut(getContext()));
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#reboot()
   */
  public void reboot() throws Exception 
  {  
    getContext().actionReboot();
    getContext().setState(new WaitReboot(getContext()));
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#reconciliation()
   */
  public void reconciliation() throws Exception 
  {  
    getContext().actionReconciliation();
    getContext().setState(new WaitReconciliation(getContext()));
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#receiptRequest()
   */
  public void receiptRequest() throws Exception 
  {  
    // A receipt request goes to WaitReceiptRequestClosed, the variant enterState also uses for a
    // pending receipt request.
    getContext().actionReceiptRequest();
    getContext().setState(new WaitReceiptRequestClosed(getContext()));
  }

  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#reconfig()
   */
  public void reconfig() throws Exception 
  {  
    getContext().actionReconfig();
    getContext().setState(new WaitReconfig(getContext()));
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#softwareUpdate()
   */
  public void softwareUpdate() throws Exception 
  {  
    getContext().actionSoftwareUpdate();
    getContext().setState(new WaitSoftwareUpdate(getContext()));
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#systemInformation()
   */
  public void systemInformation() throws Exception 
  {  
    getContext().actionSystemInformation();
    getContext().setState(new WaitSystemInformation(getContext()));
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#transaction()
   */
  public void transaction() throws Exception 
  {  
    getContext().actionSetPendingTransaction();
    getContext().actionActivate();
  	getContext().setState(new ActivatingInClosed(getContext()));
  }

  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#closeReader()
   */
  public void closeReader() throws Exception
  {
    // Reader control requires the unattended guide. Without it, actionErrorDisabledFeature is
    // reported and the current state does not change.
    if (!getContext().conditionHasGuideUnattended())
    {
      getContext().actionErrorDisabledFeature();
    }
    else
    {
      getContext().actionCloseReader();
      getContext().setState(new WaitCloseReader(getContext()));
    }
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#openReader()
   */
  public void openReader() throws Exception
  {
    if (!getContext().conditionHasGuideUnattended())
    {
      getContext().actionErrorDisabledFeature();
    }
    else
    {
      getContext().actionOpenReader();
      getContext().setState(new WaitOpenReader(getContext()));
    }
  }

  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#ejectCard()
   */
  public void ejectCard() throws Exception
  {
    // Eject is allowed with either guide, so the error is raised only when both the unattended and
    // the advanced-retail guides are missing. For example, advanced retail alone passes.
    if (!getContext().conditionHasGuideUnattended() &&
        !getContext().conditionHasGuideAdvancedRetail())
    {
      getContext().actionErrorDisabledFeature();
    }
    else
    {
      getContext().actionEjectCard();
      getContext().setState(new WaitEjectCard(getContext()));
    }
  }

  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#openMaintenanceWindow()
   */
  public void openMaintenanceWindow() throws Exception
  {
    // The maintenance-window and service-menu requests that follow are gated by the unattended
    // guide alone, as the reader requests are.
    if (!getContext().conditionHasGuideUnattended())
    {
      getContext().actionErrorDisabledFeature();
    }
    else
    {
      getContext().actionOpenMaintenanceWindow();
      getContext().setState(new WaitOpenMaintenanceWindow(getContext()));
    }
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#closeMaintenanceWindow()
   */
  public void closeMaintenanceWindow() throws Exception
  {
    if (!getContext().conditionHasGuideUnattended())
    {
      getContext().actionErrorDisabledFeature();
    }
    else
    {
      getContext().actionCloseMaintenanceWindow();
      getContext().setState(new WaitCloseMaintenanceWindow(getContext()));
    }
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#activateServiceMenu()
   */
  public void activateServiceMenu() throws Exception
  {
    if (!getContext().conditionHasGuideUnattended())
    {
      getContext().actionErrorDisabledFeature();
    }
    else
    {
      getContext().actionActivateServiceMenu();
      getContext().setState(new WaitActivateServiceMenu(getContext()));
    }
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#balanceInquiry()
   */
  public void balanceInquiry() throws Exception 
  { 
    // Balance inquiry is allowed with advanced retail or banking. When allowed, it is handled like
    // a transaction: recorded as pending and followed by activation.
    if (!getContext().conditionHasGuideAdvancedRetail() &&
        !getContext().conditionHasGuideBanking())
    {
      getContext().actionErrorDisabledFeature();
    }
    else
    {
      getContext().actionSetPendingBalanceInquiry();
      getContext().actionActivate();
      getContext().setState(new ActivatingInClosed(getContext()));
    }
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#openDialogMode()
   */
  public void openDialogMode() throws Exception 
  { 
    // The dialog guide gates this request and the five after it: close dialog mode, signature
    // capture, show dialog, card command and print on terminal.
    if (!getContext().conditionHasGuideDialog())
    {
      getContext().actionErrorDisabledFeature();
    }
    else
    {
      getContext().actionSetPendingOpenDialogMode();
      getContext().actionActivate();
      getContext().setState(new ActivatingInClosed(getContext()));
    }
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#closeDialogMode()
   */
  public void closeDialogMode() throws Exception 
  { 
    if (!getContext().conditionHasGuideDialog())
    {
      getContext().actionErrorDisabledFeature();
    }
    else
    {
      getContext().actionSetPendingCloseDialogMode();
      getContext().actionActivate();
      getContext().setState(new ActivatingInClosed(getContext()));
    }
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#showSignatureCapture()
   */
  public void showSignatureCapture() throws Exception 
  { 
    if (!getContext().conditionHasGuideDialog())
    {
	  getContext().actionErrorDisabledFeature();
    }
    else
    {
      getContext().actionSetPendingShowSignatureCapture();
      getContext().actionActivate();
      getContext().setState(new ActivatingInClosed(getContext()));
    }
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#showDialog()
   */
  public void showDialog() throws Exception 
  { 
    if (!getContext().conditionHasGuideDialog())
    {
      getContext().actionErrorDisabledFeature();
    }
    else
    {
      getContext().actionSetPendingShowDialog();
      getContext().actionActivate();
      getContext().setState(new ActivatingInClosed(getContext()));
    }
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#sendCardCommand()
   */
  public void sendCardCommand() throws Exception 
  {     
    // A card command is gated by the dialog guide, not the reader-related unattended guide.
    if (!getContext().conditionHasGuideDialog())
    {
      getContext().actionErrorDisabledFeature();
    }
    else
    {
      getContext().actionSetPendingSendCardCommand();
      getContext().actionActivate();
      getContext().setState(new ActivatingInClosed(getContext()));
    }
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#printOnTerminal()
   */
  public void printOnTerminal() throws Exception 
  { 
    if (!getContext().conditionHasGuideDialog())
    {
      getContext().actionErrorDisabledFeature();
    }
    else
    {
      getContext().actionSetPendingPrintOnTerminal();
      getContext().actionActivate();
      getContext().setState(new ActivatingInClosed(getContext()));
    }
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#loyaltyData()
   */
  public void loyaltyData() throws Exception 
  { 
    // The value-added services guide gates loyalty data and the four checkout, basket and
    // VAS-result requests that follow.
    if (!getContext().conditionHasGuideValueAddedServices())
    {
      getContext().actionErrorDisabledFeature();
    }
    else
    {
      getContext().actionSetPendingLoyaltyData();
      getContext().actionActivate();
      getContext().setState(new ActivatingInClosed(getContext()));
    }
  }
 
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#startCheckout()
   */
  public void startCheckout() throws Exception 
  { 
    if (!getContext().conditionHasGuideValueAddedServices())
    {
      getContext().actionErrorDisabledFeature();
    }
    else
    {
      getContext().actionSetPendingStartCheckout();
      getContext().actionActivate();
      getContext().setState(new ActivatingInClosed(getContext()));
    }
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#finishCheckout()
   */
  public void finishCheckout() throws Exception 
  { 
    if (!getContext().conditionHasGuideValueAddedServices())
    {
      getContext().actionErrorDisabledFeature();
    }
    else
    {
      getContext().actionSetPendingFinishCheckout();
      getContext().actionActivate();
      getContext().setState(new ActivatingInClosed(getContext()));
    }
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#provideLoyaltyBasket()
   */
  public void provideLoyaltyBasket() throws Exception 
  { 
    if (!getContext().conditionHasGuideValueAddedServices())
    {
      getContext().actionErrorDisabledFeature();
    }
    else
    {
      getContext().actionSetPendingProvideLoyaltyBasket();
      getContext().actionActivate();
      getContext().setState(new ActivatingInClosed(getContext()));
    }
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#provideVasResult()
   */
  public void provideVasResult() throws Exception 
  { 
    if (!getContext().conditionHasGuideValueAddedServices())
    {
      getContext().actionErrorDisabledFeature();
    }
    else
    {
      // As in every gated request here, the pending flag is set before actionActivate, and the
      // state changes only when the guide check passes.
      getContext().actionSetPendingProvideVasResult();
      getContext().actionActivate();
      getContext().setState(new ActivatingInClosed(getContext()));
    }
  }
}
