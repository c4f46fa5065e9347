/*
 * Serves requests that arrive while no login session exists, working only through the shared
 * AbstractContext. Most request handlers record a pending flag for their request, prepare a
 * default login request and switch the context to a new LoginRequest state, so the original
 * request is carried across the login by that flag. Feature-gated requests first test one or two
 * guide conditions on the context and report a disabled-feature error instead, leaving the state
 * unchanged. On entry the state cancels any running timeout, settles a pending cancel or logout,
 * and restarts the login path if any pending-request flag is still set. Logout is answered by
 * simulating a completed logout, connect gets a wrong-state error, and keep-alive events are
 * ignored.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

/**
 * Holds no data of its own: every handler reads and changes the context returned by getContext(),
 * and a transition builds a new state object on that same context and passes it to setState.
 */
public class LoggedOut extends DefaultState {
    /**
     * Fully qualified name of this class, com.velneria.timapi.statemachine.sixml.states.LoggedOut,
     * as a package-visible constant.
     */
    final static String CLASS_NAME = LoggedOut.class.getName();

    /**
     * The context given here is the one every handler uses and the one handed to each LoginRequest
     * created on a transition.
     */
    public LoggedOut(AbstractContext context) {
        // The superclass keeps the context, so getContext() returns it in every handler below.
        super(context);
    }
    /* cancel */
    /** Cancel request received. */
    public void cancel() throws Exception

    {
        /**
         * User has requested an action to be cancelled
         */
        getContext().actionSetPendingCancel();
        // The pending-cancel flag is set before actionCancel runs, so the flag is already visible
        // if the cancel leads back into enterState, which clears it together with the pending
        // event and reports the cancel as coming from the ECR.
        getContext().actionCancel();
    }
    /* activate */
    /** Activate request received. */
    public void activate() throws Exception

    {
        // The pending flag is set first and is the only record of the activate request once the
        // state switches; enterState tests this flag, so a later re-entry into LoggedOut starts
        // the login again instead of losing the request.
        getContext().actionSetPendingActivate();
        // The default login request is prepared before the switch, so it is ready when the
        // LoginRequest state takes over.
        getContext().actionSetDefaultLoginRequest();
        // Leaves LoggedOut with no check of any condition: activate never fails here, it only
        // defers to the login.
        getContext().setState(new LoginRequest(getContext()));
    }
    /* applicationInformation */
    /** Application information request received. */
    public void applicationInformation() throws Exception

    {
        // Same three steps as activate, in the same order: pending flag, default login request,
        // then the switch to LoginRequest.
        getContext().actionSetPendingApplicationInformation();
        getContext().actionSetDefaultLoginRequest();
        getContext().setState(new LoginRequest(getContext()));
    }
    /* balance */
    /** Balance request received. */
    public void balance() throws Exception

    {
        // The balance request is kept only as its pending flag; with only this flag set,
        // enterState on a later re-entry still counts it as pending.
        getContext().actionSetPendingBalance();
        getContext().actionSetDefaultLoginRequest();
        getContext().setState(new LoginRequest(getContext()));
    }
    /* changeSettings */
    /** ChangeSettings request received. */
    public void changeSettings() throws Exception

    {
        getContext().actionSetPendingChangeSettings();
        getContext().actionSetDefaultLoginRequest();
        getContext().setState(new LoginRequest(getContext()));
    }
    /* commit */
    /** Commit request received. */
    public void commit() throws Exception

    {
        // A commit is deferred like the other requests rather than rejected, even though no
        // session exists yet.
        getContext().actionSetPendingCommit();
        getContext().actionSetDefaultLoginRequest();
        getContext().setState(new LoginRequest(getContext()));
    }
    /* counterRequest */
    /** Counter request received. */
    public void counterRequest() throws Exception

    {
        getContext().actionSetPendingCounterRequest();
        getContext().actionSetDefaultLoginRequest();
        getContext().setState(new LoginRequest(getContext()));
    }
    /* deactivate */
    /** Deactivate request received. */
    public void deactivate() throws Exception

    {
        // Deactivate also goes through a login first and is not answered at once as logout is.
        getContext().actionSetPendingDeactivate();
        getContext().actionSetDefaultLoginRequest();
        getContext().setState(new LoginRequest(getContext()));
    }
    /* dccRates */
    /** Dcc rate request received. */
    public void dccRates() throws Exception

    {
        getContext().actionSetPendingDccRates();
        getContext().actionSetDefaultLoginRequest();
        getContext().setState(new LoginRequest(getContext()));
    }
    /* hardwareInformation */
    /** Get hardware information request received. */
    public void hardwareInformation() throws Exception

    {
        // Information requests such as this one also need a session, so they take the same
        // deferred path.
        getContext().actionSetPendingHardwareInformation();
        getContext().actionSetDefaultLoginRequest();
        getContext().setState(new LoginRequest(getContext()));
    }
    /* initTransaction */
    /** InitTransaction request received. */
    public void initTransaction() throws Exception

    {
        getContext().actionSetPendingInitTransaction();
        getContext().actionSetDefaultLoginRequest();
        getContext().setState(new LoginRequest(getContext()));
    }
    /* login */
    /** Login request received. */
    public void login() throws Exception

    {
        // Unlike the other requests no pending flag is set here: the login itself is the request,
        // so only the default login request is prepared before switching.
        getContext().actionSetDefaultLoginRequest();
        getContext().setState(new LoginRequest(getContext()));
    }
    /* logout */
    /** Logout request received. */
    public void logout() throws Exception

    {
        // No login and no transition: a logout while already logged out is answered at once by
        // simulating its completion, and the state stays LoggedOut.
        getContext().actionSimulateLogoutCompleted();
    }
    /* reboot */
    /** Reboot request received. */
    public void reboot() throws Exception

    {
        // Reboot is deferred through the login like every ungated request.
        getContext().actionSetPendingReboot();
        getContext().actionSetDefaultLoginRequest();
        getContext().setState(new LoginRequest(getContext()));
    }
    /* reconciliation */
    /** Reconciliation request received. */
    public void reconciliation() throws Exception

    {
        getContext().actionSetPendingReconciliation();
        getContext().actionSetDefaultLoginRequest();
        getContext().setState(new LoginRequest(getContext()));
    }
    /* receiptRequest */
    /** Receipt request received. */
    public void receiptRequest() throws Exception

    {
        getContext().actionSetPendingReceiptRequest();
        getContext().actionSetDefaultLoginRequest();
        getContext().setState(new LoginRequest(getContext()));
    }
    /* reconfiguration */
    /** Reconfiguration request received. */
    public void reconfig() throws Exception

    {
        // The handler is named reconfig but its pending flag is tested in enterState through
        // conditionHasPendingReconfig as well, so both sides use the same short name.
        getContext().actionSetPendingReconfig();
        getContext().actionSetDefaultLoginRequest();
        getContext().setState(new LoginRequest(getContext()));
    }
    /* softwareUpdate */
    /** SoftwareUpdate request received. */
    public void softwareUpdate() throws Exception

    {
        getContext().actionSetPendingSoftwareUpdate();
        getContext().actionSetDefaultLoginRequest();
        getContext().setState(new LoginRequest(getContext()));
    }
    /* systemInformation */
    /** Get system information request received. */
    public void systemInformation() throws Exception

    {
        getContext().actionSetPendingSystemInformation();
        getContext().actionSetDefaultLoginRequest();
        getContext().setState(new LoginRequest(getContext()));
    }
    /* transaction */
    /** Transaction request received. */
    public void transaction() throws Exception

    {
        // Transaction follows the common pattern; it is the last ungated request before the
        // feature-gated ones below.
        getContext().actionSetPendingTransaction();
        getContext().actionSetDefaultLoginRequest();
        getContext().setState(new LoginRequest(getContext()));
    }

    /* openReader */
    /** OpenReader request received. */
    public void openReader() throws Exception

    {
        // Only the unattended guide enables reader control; without it the disabled-feature error
        // is reported, no pending flag is set and no login is started.
        if(!getContext().conditionHasGuideUnattended()){
//		     [!hasGuideUnattended]
/* Feature is not supported*/
            getContext().actionErrorDisabledFeature();
        }else{
//		     [hasGuideUnattended]
            getContext().actionSetPendingOpenReader();
            // Reached only when the guide check passed, so the login is never started for a
            // request the guide does not allow.
            getContext().actionSetDefaultLoginRequest();
            getContext().setState(new LoginRequest(getContext()));
        }
    }
    /* closeReader */
    /** CloseReader request received. */
    public void closeReader() throws Exception

    {
        // Same unattended-guide gate as openReader.
        if(!getContext().conditionHasGuideUnattended()){
// 		     [!hasGuideUnattended]
/* Feature is not supported*/
            getContext().actionErrorDisabledFeature();
        }else{
//		     [hasGuideUnattended]
            getContext().actionSetPendingCloseReader();
            getContext().actionSetDefaultLoginRequest();
            getContext().setState(new LoginRequest(getContext()));
        }
    }
    /* ejectCard */
    /** EjectCard request received. */
    public void ejectCard() throws Exception

    {
        // Either guide is enough: with the advanced retail guide alone the condition inside the
        // negation is true and the request goes on to the login.
        if(!((getContext().conditionHasGuideUnattended())||
        (getContext().conditionHasGuideAdvancedRetail()))){
//			     [!hasGuideUnattended && !hasGuideAdvancedRetail]
/* Feature is not supported*/
            getContext().actionErrorDisabledFeature();
        }else{
//		     [hasGuideUnattended || hasGuideAdvancedRetail]
            getContext().actionSetPendingEjectCard();
            // The pending eject flag was set just before, so the request survives the switch to
            // LoginRequest.
            getContext().actionSetDefaultLoginRequest();
            getContext().setState(new LoginRequest(getContext()));
        }
    }

    /* openMaintenanceWindow */
    /** OpenMaintenanceWindow request received. */
    public void openMaintenanceWindow() throws Exception

    {
        // Maintenance window requests use the same unattended-guide gate as reader control.
        if(!getContext().conditionHasGuideUnattended()){
//			 [!hasGuideUnattended]
/* Feature is not supported */
            getContext().actionErrorDisabledFeature();
        }else{
//		     [hasGuideUnattended]
            getContext().actionSetPendingOpenMaintenanceWindow();
            getContext().actionSetDefaultLoginRequest();
            getContext().setState(new LoginRequest(getContext()));
        }
    }
    /* closeMaintenanceWindow */
    /** CloseMaintenanceWindow request received. */
    public void closeMaintenanceWindow() throws Exception

    {
        // Closing uses the same gate as opening, so a guide without unattended support rejects
        // both.
        if(!getContext().conditionHasGuideUnattended()){
//			 [!hasGuideUnattended]
/* Feature is not supported */
            getContext().actionErrorDisabledFeature();
        }else{
//		     [hasGuideUnattended]
            getContext().actionSetPendingCloseMaintenanceWindow();
            getContext().actionSetDefaultLoginRequest();
            getContext().setState(new LoginRequest(getContext()));
        }
    }
    /* activateServiceMenu */
    /** ActivateServiceMenu request received. */
    public void activateServiceMenu() throws Exception

    {
        // Service menu activation is also gated on the unattended guide only.
        if(!getContext().conditionHasGuideUnattended()){
//			 [!hasGuideUnattended]
/* Feature is not supported */
            getContext().actionErrorDisabledFeature();
        }else{
//	     [hasGuideUnattended]
            getContext().actionSetPendingActivateServiceMenu();
            getContext().actionSetDefaultLoginRequest();
            getContext().setState(new LoginRequest(getContext()));
        }
    }
    /* balanceInquiry */
    /** BalanceInquiry request received. */
    public void balanceInquiry() throws Exception

    {
        // Balance inquiry needs the advanced retail or the banking guide; with neither the
        // disabled-feature error is reported.
        if(!((getContext().conditionHasGuideAdvancedRetail())||
        (getContext().conditionHasGuideBanking()))){
//			 [!hasGuideAdvancedRetail && !hasGuideBanking]
/* Feature is not supported */
            getContext().actionErrorDisabledFeature();
        }else{
//		     [hasGuideAdvancedRetail || hasGuideBanking]
            getContext().actionSetPendingBalanceInquiry();
            getContext().actionSetDefaultLoginRequest();
            getContext().setState(new LoginRequest(getContext()));
        }
    }
    /* openDialogMode */
    /** OpenDialogMode request received. */
    public void openDialogMode() throws Exception

    {
        // Dialog mode and the dialog-type requests below are gated on the dialog guide.
        if(!getContext().conditionHasGuideDialog()){
// 		     [!hasGuideDialog]
/* Feature is not supported*/
            getContext().actionErrorDisabledFeature();
        }else{
            // This branch has no guide comment but takes the same deferred path as the other
            // dialog requests.
            getContext().actionSetPendingOpenDialogMode();
            getContext().actionSetDefaultLoginRequest();
            getContext().setState(new LoginRequest(getContext()));
        }
    }
    /* closeDialogMode */
    /** CloseDialogMode request received. */
    public void closeDialogMode() throws Exception

    {
        // Same dialog-guide gate as openDialogMode.
        if(!getContext().conditionHasGuideDialog()){
// 		     [!hasGuideDialog]
/* Feature is not supported*/
            getContext().actionErrorDisabledFeature();
        }else{
//		     [hasGuideDialog]
            getContext().actionSetPendingCloseDialogMode();
            getContext().actionSetDefaultLoginRequest();
            getContext().setState(new LoginRequest(getContext()));
        }
    }
    /* showSignatureCapture */
    /** ShowSignatureCapture request received. */
    public void showSignatureCapture() throws Exception

    {
        // Signature capture is one of the dialog requests and shares their gate.
        if(!getContext().conditionHasGuideDialog()){
// 		     [!hasGuideDialog]
/* Feature is not supported*/
            getContext().actionErrorDisabledFeature();
        }else{
//		     [hasGuideDialog]
            getContext().actionSetPendingShowSignatureCapture();
            getContext().actionSetDefaultLoginRequest();
            getContext().setState(new LoginRequest(getContext()));
        }
    }
    /* showDialog */
    /** ShowDialog request received. */
    public void showDialog() throws Exception

    {
        // Showing a dialog is gated on the dialog guide like the mode requests.
        if(!getContext().conditionHasGuideDialog()){
// 		     [!hasGuideDialog]
/* Feature is not supported*/
            getContext().actionErrorDisabledFeature();
        }else{
//		     [hasGuideDialog]
            getContext().actionSetPendingShowDialog();
            getContext().actionSetDefaultLoginRequest();
            getContext().setState(new LoginRequest(getContext()));
        }
    }
    /* sendCardCommand */
    /** SendCardCommand request received. */
    public void sendCardCommand() throws Exception

    {
        // Card commands also fall under the dialog guide.
        if(!getContext().conditionHasGuideDialog()){
// 		     [!hasGuideDialog]
/* Feature is not supported*/
            getContext().actionErrorDisabledFeature();
        }else{
//		     [hasGuideDialog]
            getContext().actionSetPendingSendCardCommand();
            getContext().actionSetDefaultLoginRequest();
            getContext().setState(new LoginRequest(getContext()));
        }
    }
    /* printOnTerminal */
    /** PrintOnTerminal request received. */
    public void printOnTerminal() throws Exception

    {
        // Printing on the terminal is the last request gated on the dialog guide.
        if(!getContext().conditionHasGuideDialog()){
// 		     [!hasGuideDialog]
            /* Feature is not supported*/
            getContext().actionErrorDisabledFeature();
        }else{
//		     [hasGuideDialog]
            getContext().actionSetPendingPrintOnTerminal();
            getContext().actionSetDefaultLoginRequest();
            getContext().setState(new LoginRequest(getContext()));
        }
    }
    /* loyaltyData */
    /** LoyaltyData request received. */
    public void loyaltyData() throws Exception

    {
        // Loyalty and checkout requests from here on are gated on the value added services guide.
        if(!getContext().conditionHasGuideValueAddedServices()){
//		     [!hasGuideValueAddedServices]
/* Feature is not supported*/
            getContext().actionErrorDisabledFeature();
        }else{
//		     [hasGuideValueAddedServices]
            getContext().actionSetPendingLoyaltyData();
            getContext().actionSetDefaultLoginRequest();
            getContext().setState(new LoginRequest(getContext()));
        }
    }
    /* startCheckout */
    /** StartCheckout request received. */
    public void startCheckout() throws Exception

    {
        // Same value-added-services gate as loyaltyData.
        if(!getContext().conditionHasGuideValueAddedServices()){
//		     [!hasGuideValueAddedServices]
/* Feature is not supported*/
            getContext().actionErrorDisabledFeature();
        }else{
//		     [hasGuideValueAddedServices]
            getContext().actionSetPendingStartCheckout();
            getContext().actionSetDefaultLoginRequest();
            getContext().setState(new LoginRequest(getContext()));
        }
    }
    /* finishCheckout */
    /** FinishCheckout request received. */
    public void finishCheckout() throws Exception

    {
        // Finishing a checkout is gated the same way as starting one, so both are rejected
        // together when the guide is missing.
        if(!getContext().conditionHasGuideValueAddedServices()){
//		     [!hasGuideValueAddedServices]
/* Feature is not supported*/
            getContext().actionErrorDisabledFeature();
        }else{
//		     [hasGuideValueAddedServices]
            getContext().actionSetPendingFinishCheckout();
            getContext().actionSetDefaultLoginRequest();
            getContext().setState(new LoginRequest(getContext()));
        }
    }
    /* provideLoyaltyBasket */
    /** ProvideLoyaltyBasket request received. */
    public void provideLoyaltyBasket() throws Exception

    {
        // Basket data is also a value added services request.
        if(!getContext().conditionHasGuideValueAddedServices()){
// 		     [!hasGuideValueAddedServices]
/* Feature is not supported*/
            getContext().actionErrorDisabledFeature();
        }else{
//		     [hasGuideValueAddedServices]
            getContext().actionSetPendingProvideLoyaltyBasket();
            getContext().actionSetDefaultLoginRequest();
            getContext().setState(new LoginRequest(getContext()));
        }
    }
    /* provideVasResult */
    /** ProvideVasResult request received. */
    public void provideVasResult() throws Exception

    {
        // The last gated request; like the others it leaves the state unchanged when the guide is
        // missing.
        if(!getContext().conditionHasGuideValueAddedServices()){
// 		     [!hasGuideValueAddedServices]
/* Feature is not supported*/
            getContext().actionErrorDisabledFeature();
        }else{
//		     [hasGuideValueAddedServices]
            getContext().actionSetPendingProvideVasResult();
            getContext().actionSetDefaultLoginRequest();
            getContext().setState(new LoginRequest(getContext()));
        }
    }
    /* enterState */
    public void enterState() throws Exception
    {
        // The superclass entry runs first, before any pending flag is tested.
        super.enterState();
        // Any timeout still armed is cancelled, since no reply is awaited in this state;
        // LoggingIn, for example, arms one on entry.
        getContext().actionCancelTimeout();
        // A pending cancel is settled before the pending-request check below, so a cancelled
        // request is not restarted through the login.
        if(getContext().conditionHasPendingCancel()){
            getContext().actionClearPendingCancel();
            getContext().actionClearPendingEvent();
            // The cancel is reported as an error only after both flags are cleared.
            getContext().actionErrorCancelledByEcr();
        }

        // A pending logout is answered the same way as the logout handler answers, by simulating
        // its completion.
        if(getContext().conditionHasPendingLogout()){
            getContext().actionClearPendingEvent();
            getContext().actionClearPendingCancel();
            // These clears run before the pending-request check below, so that check reads the
            // flags as the clears left them.
            getContext().actionSimulateLogoutCompleted();
        }

        // Any pending request requires a login first
        if(getContext().conditionHasPendingActivate() ||
        getContext().conditionHasPendingApplicationInformation() ||
        getContext().conditionHasPendingBalance() ||
        getContext().conditionHasPendingChangeSettings() ||
        getContext().conditionHasPendingCommit() ||
        getContext().conditionHasPendingCounterRequest() ||
        getContext().conditionHasPendingDccRates() ||
        getContext().conditionHasPendingDeactivate() ||
        getContext().conditionHasPendingHardwareInformation() ||
        getContext().conditionHasPendingInitTransaction() ||
        getContext().conditionHasPendingLogin() ||
        getContext().conditionHasPendingReboot() ||
        getContext().conditionHasPendingReconfig() ||
        getContext().conditionHasPendingReceiptRequest() ||
        getContext().conditionHasPendingReconciliation() ||
        getContext().conditionHasPendingSoftwareUpdate() ||
        getContext().conditionHasPendingSystemInformation() ||
        getContext().conditionHasPendingTransaction() ||
        getContext().conditionHasPendingCloseReader() ||
        getContext().conditionHasPendingOpenReader() ||
        getContext().conditionHasPendingEjectCard() ||
        getContext().conditionHasPendingOpenMaintenanceWindow() ||
        getContext().conditionHasPendingCloseMaintenanceWindow() ||
        getContext().conditionHasPendingActivateServiceMenu() ||
        getContext().conditionHasPendingBalanceInquiry() ||
        getContext().conditionHasPendingOpenDialogMode() ||
        getContext().conditionHasPendingCloseDialogMode() ||
        getContext().conditionHasPendingShowSignatureCapture() ||
        getContext().conditionHasPendingShowDialog() ||
        getContext().conditionHasPendingSendCardCommand() ||
        getContext().conditionHasPendingPrintOnTerminal() ||
        getContext().conditionHasPendingLoyaltyData() ||
        getContext().conditionHasPendingStartCheckout() ||
        getContext().conditionHasPendingFinishCheckout() ||
        getContext().conditionHasPendingProvideLoyaltyBasket() ||
        getContext().conditionHasPendingProvideVasResult()){
            // Any single flag in the list is enough: with only the pending-balance flag set, the
            // check is true and a new default login request is prepared.
            getContext().actionSetDefaultLoginRequest();
            // The pending flag stays set across this switch, so the request is served once the
            // login is done.
            getContext().setState(new LoginRequest(getContext()));
        }


    }
    /* connect */
    /**
     * Connect is not allowed in this state.
     */
    public void connect() throws Exception
    {
        // Connect is answered with a wrong-state error and leaves the state unchanged; the other
        // requests move on through LoginRequest instead.
        getContext().actionErrorWrongState();
    }
    /* keepAliveTimeout */
    /**
     * Ignore keepAliveTimeout events.
     */
    public void keepAliveTimeout() throws Exception
    {
    }
    /* keepAliveTimer */
    /**
     * Ignore keepAliveTimer events.
     */
    public void keepAliveTimer() throws Exception
    {
    }
    /* notificationKeepAlive */
    /**
     * Ignore NotificationKeepAlive events.
     */
    public void notificationKeepAlive() throws Exception
    {
    }
}
