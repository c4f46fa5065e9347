package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

/**
 * State in which a login request is outstanding. A new user request is refused with a
 * request-in-progress error. The login response decides whether to fetch brands, auto-activate, or
 * settle in LoggedIn.
 */
public class LoggingIn extends DefaultState {
    final static String CLASS_NAME = LoggingIn.class.getName();

    /* cancel */
    /**
     * Cancel received.
     */
    public void cancel() throws Exception

    {
		/*
		 * User has requested an action to be cancelled
		 */
        getContext().actionSetPendingCancel();
        // Only the flag and actionCancel happen here. The error result is produced later, by
        // whichever state next checks the pending cancel.
        getContext().actionCancel();
    }
    /* disconnect */
    /**
     * Disconnect notification received.
     */
    public void disconnect() throws Exception

    {
		/*
		 * Disconnect Notification was received.
	 */
        getContext().actionSendErrorResponseDisconnect();
        // The pending event and cancel are cleared after the error response has been sent, so they
        // are not replayed once a new connection is made.
        getContext().actionClearPendingEvent();
        getContext().actionClearPendingCancel();
        // The connection is closed before the move to Disconnected, so that state starts with no
        // open link.
        getContext().actionDisconnect();
        getContext().setState(new Disconnected(getContext()));
    }
    /* activate */
    /**
     * Activate request received.
     */
    public void activate() throws Exception

    {
		/*
		 * User has requested an action, which error to the user.
		 */
        getContext().actionErrorRequestInProgress();
    }
    /* applicationInformation */
    /**
     * Application information request received.
     */
    public void applicationInformation() throws Exception

    {
		/*
		 * User has requested an action, which error to the user.
		 */
        getContext().actionErrorRequestInProgress();
    }
    /* balance */
    /**
     * Balance request received.
     */
    public void balance() throws Exception

    {
		/*
		 * User has requested an action, which error to the user.
		 */
        getContext().actionErrorRequestInProgress();
    }
    /* changeSettings */
    /**
     * ChangeSettings request received.
     */
    public void changeSettings() throws Exception

    {
		/*
		 * User has requested a change Settings .
		 */
        getContext().actionErrorRequestInProgress();
    }

    /* commit */
    /**
     * Commit request received.
     */
    public void commit() throws Exception

    {
		/*
		 * User has requested a commit
		 */
        getContext().actionErrorRequestInProgress();
    }
    /* connect */
    /**
     * Connect request received.
     */
    public void connect() throws Exception

    {
        // A login is already in flight, so connect is refused like any other request.
        getContext().actionErrorRequestInProgress();
    }
    /* counterRequest */
    /**
     * Counter Request received.
     */
    public void counterRequest() throws Exception

    {
		/*
		 * User has requested an action, which error to the user.
		 */
        getContext().actionErrorRequestInProgress();
    }
    /* deactivate */
    /**
     * Deactivate request received.
     */
    public void deactivate() throws Exception

    {
		/*
		 * User has requested an action, which error to the user.
		 */
        getContext().actionErrorRequestInProgress();
    }
    /* dccRates */
    /**
     * Dcc Rate request received.
     */
    public void dccRates() throws Exception

    {
		/*
		 * User has requested an action, which error to the user.
		 */
        getContext().actionErrorRequestInProgress();
    }
    /* hardwareInformation */
    /**
     * Get hardware information request received.
     */
    public void hardwareInformation() throws Exception

    {
		/*
		 * User has requested an action, which error to the user.
		 */
        getContext().actionErrorRequestInProgress();
    }
    /* initTransaction */
    /**
     * initTransaction request received.
     */
    public void initTransaction() throws Exception

    {
		/*
		 * User has requested an action, which error to the user.
		 */
        getContext().actionErrorRequestInProgress();
    }
    /* login */
    /**
     * Login request received.
     */
    public void login() throws Exception

    {
		/*
		 * User has requested an action, which error to the user.
		 */
        getContext().actionErrorRequestInProgress();
    }
    /* logout */
    /**
     * Logout request received.
     */
    public void logout() throws Exception

    {
		/*
		 * User has requested an action, which error to the user.
		 */
        getContext().actionErrorRequestInProgress();
    }
    /* reboot */
    /**
     * Reboot request received.
     */
    public void reboot() throws Exception

    {
		/*
		 * User has requested an action, which error to the user.
		 */
        getContext().actionErrorRequestInProgress();
    }
    /* reconciliation */
    /**
     * Reconciliation request received.
     */
    public void reconciliation() throws Exception

    {
		/*
		 * User has requested an action, which error to the user.
		 */
        getContext().actionErrorRequestInProgress();
    }
    /* receiptRequest */
    /**
     * Receipt request received.
     */
    public void receiptRequest() throws Exception

    {
		/*
		 * User has requested an action, which error to the user.
		 */
        getContext().actionErrorRequestInProgress();
    }
    /* reconfig */
    /**
     * Reconfiguration request received.
     */
    public void reconfig() throws Exception

    {
		/*
		 * User has requested an action, which error to the user.
		 */
        getContext().actionErrorRequestInProgress();
    }
    /* rollback */
    /**
     * Rollback received.
     */
    public void rollback() throws Exception

    {
		/*
		 * User has requested an action, which error to the user.
		 */
        getContext().actionErrorRequestInProgress();
    }
    /* softwareUpdate */
    /**
     * softwareUpdate request received.
     */
    public void softwareUpdate() throws Exception

    {
		/*
		 * User has requested an action, which error to the user.
		 */
        getContext().actionErrorRequestInProgress();
    }
    /* systemInformation */
    /**
     * systemInformation request received.
     */
    public void systemInformation() throws Exception

    {
		/*
		 * User has requested an action, which error to the user.
		 */
        getContext().actionErrorRequestInProgress();
    }
    /* transaction */
    /**
     * Transaction request received.
     */
    public void transaction() throws Exception

    {
		/*
		 * User has requested an action, which error to the user.
		 */
        getContext().actionErrorRequestInProgress();
    }
    /* connected */
    /**
     * Connected.
     */
    public void connected() throws Exception

    {
		/*
		 * Connection established, nothing to do
		 */
    }
    /* connectFailed */
    /**
     * ConnectFailed.
     */
    public void connectFailed() throws Exception

    {
		/*
		 * Connection establishment failed
		 */
        getContext().actionClearPendingEvent();
        // Both flags are cleared before the move to ErrorState, so a queued request is dropped
        // rather than retried.
        getContext().actionClearPendingCancel();
        getContext().setState(new ErrorState(getContext()));
    }
    /* responseRequest */
    /**
     * ResponseRequest received.
     */
    public void responseRequest() throws Exception

    {
		/*
		 * Response to a request has been received
		 */
        try{
//	     [isEnabledFetchBrands && !isApplicationInformationNotSupported]
        if (getContext().conditionIsEnabledFetchBrands() &&
            !getContext().conditionIsApplicationInformationNotSupported()){
            // Fetching brands takes priority over auto-activate. A failure while processing the
            // login response or sending the application information request switches to
            // LoggingInFailedLogout, which ends the session that the terminal may already have
            // opened.
            try{
//	             do
                getContext().actionProcessResponseLogin();
                getContext().actionApplicationInformation();
            }catch(Throwable e){
                logger.log(Level.SEVERE, "Exception", e);
                getContext().setState(new LoggingInFailedLogout(getContext()));
                return;
            }
//	             transitions
            getContext().setState(new LoggingInBrands(getContext()));
            // The return keeps the auto-activate and default branches below from running after the
            // brands path.
            return;
        }

//	     [isEnabledAutoActivate && !conditionHasPendingEvent()]
        if (getContext().conditionIsEnabledAutoActivate() &&
                !getContext().conditionHasPendingEvent()){
            // Auto-activate applies only when the user has no request queued. A queued event is
            // resumed through LoggedIn instead.
            try{
//	             do
                getContext().actionProcessResponseLogin();
                getContext().actionNotifyLoginCompleted();
                // Activation is sent only after the login has been reported as complete, so
                // listeners see the login before the activation starts.
                getContext().actionActivate();
            }catch(Throwable e){
                logger.log(Level.SEVERE, "Exception", e);
                getContext().setState(new LoggingInFailedLogout(getContext()));
                return;
            }

//	             transitions
            getContext().setState(new ActivatingInClosed(getContext()));
            return;
        }

        // These calls run in the outer try, so a failure here goes to LoggingInFailed rather than
        // LoggingInFailedLogout.
        getContext().actionProcessResponseLogin();
        getContext().actionNotifyLoginCompleted();
        getContext().setState(new LoggedIn(getContext()));
        }catch(Throwable e){
            logger.log(Level.SEVERE, "Exception", e);
            // Any Throwable, including errors, is logged and turned into a failed login, so a bad
            // response never leaves the machine stuck in this state.
            getContext().setState(new LoggingInFailed(getContext()));
        }
    }

    /* responseError */
    /**
     * ResponseError received.
     */
    public void responseError() throws Exception

    {
		/*
		 * Response to a request has been received with an error code
		 */
        getContext().actionClearPendingEvent();
        // The pending request is abandoned on a login error. It is cleared before the error is
        // processed and the state changes.
        getContext().actionClearPendingCancel();
        getContext().actionProcessResponseError();
        getContext().setState(new LoggingInFailed(getContext()));
    }
    /* responseBusy */
    /**
     * ResponseBusy received.
     */
    public void responseBusy() throws Exception

    {
		/*
		 * Busy response has been received
		 */
        if(!getContext().conditionHasPendingEvent()){
            // A busy reply is fatal only when no user event is queued. With an event queued it is
            // ignored here, and the login is resent when trxStateBecameIdle arrives.
            getContext().actionProcessResponseError();
            getContext().setState(new LoggingInFailed(getContext()));
        }
    }
    /* timeout */
    /**
     * Timeout event received.
     */
    public void timeout() throws Exception

    {
		/*
		 * Timeout waiting for reply has occurred
		 */
        getContext().actionClearPendingEvent();
        getContext().actionClearPendingCancel();
        // A reply timeout is treated as a lost connection. The pending state is cleared, the error
        // is reported, and the link is closed before moving to Disconnected.
        getContext().actionErrorConnectionLost();
        getContext().actionDisconnect();
        getContext().setState(new Disconnected(getContext()));
    }
    /* keepAliveTimeout */
    /**
     * Ignored.
     */
    public void keepAliveTimeout() throws Exception
    {
    }
    /* keepAliveTimer */
    /**
     * Ignored.
     */
    public void keepAliveTimer() throws Exception
    {
    }
    /* notificationKeepAlive */
    /**
     * Ignored.
     */
    public void notificationKeepAlive() throws Exception
    {
    }
    /* trxStateBecameIdle */
    /**
     * Idle notification received.
     */
    public void trxStateBecameIdle() throws Exception

    {
		/*
		 * Send the login once the transaction state is idle, if an event is pending
		 */
        if (getContext().conditionHasPendingEvent()){
            // The login is resent only when an event is waiting, and the request timeout is
            // re-armed so the resend is also guarded.
            getContext().actionLogin();
            getContext().actionArmTimeoutRequest();
        }
    }
    /* enterState */
    public void enterState() throws Exception
    {
        super.enterState();
        // An explicit login has no follow-up, so its pending flags are cleared on entry. This
        // keeps a completed login from being treated as a queued event, for example by the
        // auto-activate check.
        if (getContext().conditionHasPendingLogin()){
            getContext().actionClearPendingEvent();
            getContext().actionClearPendingCancel();
        }
        // The timeout is always armed on entry, so a login with no reply ends in timeout() and
        // does not stay here for good.
        getContext().actionArmTimeoutRequest();
    }
    /* openReader */
    /**
     * OpenReader request received.
     */
    public void openReader() throws Exception

    {
		/*
		 * User has requested an action, which error to the user.
		 */
        getContext().actionErrorRequestInProgress();
    }
    /* closeReader */
    /**
     * CloseReader request received.
     */
    public void closeReader() throws Exception

    {
		/*
		 * User has requested an action, which error to the user.
		 */
        getContext().actionErrorRequestInProgress();
    }
    /* ejectCard */
    /**
     * EjectCard request received.
     */
    public void ejectCard() throws Exception

    {
		/*
		 * User has requested an action, which error to the user.
		 */
        getContext().actionErrorRequestInProgress();
    }
    /* openMaintenanceWindow */
    /**
     * OpenMaintenanceWindow request received.
     */
    public void openMaintenanceWindow() throws Exception

    {
		/*
		 * User has requested an action, which error to the user.
		 */
        getContext().actionErrorRequestInProgress();
    }
    /* closeMaintenanceWindow */
    /**
     * CloseMaintenanceWindow request received.
     */
    public void closeMaintenanceWindow() throws Exception

    {
		/*
		 * User has requested an action, which error to the user.
		 */
        getContext().actionErrorRequestInProgress();
    }
    /* activateServiceMenu */
    /**
     * ActivateServiceMenu request received.
     */
    public void activateServiceMenu() throws Exception

    {
		/*
		 * User has requested an action, which error to the user.
		 */
        getContext().actionErrorRequestInProgress();
    }
    /* balanceInquiry */
    /**
     * BalanceInquiry request received.
     */
    public void balanceInquiry() throws Exception

    {
		/*
		 * User has requested an action, which error to the user.
		 */
        getContext().actionErrorRequestInProgress();
    }
    /* openDialogMode */
    /**
     * OpenDialogMode request received.
     */
    public void openDialogMode() throws Exception

    {
		/*
		 * User has requested an action, which error to the user.
		 */
        getContext().actionErrorRequestInProgress();
    }
    /* closeDialogMode */
    /**
     * CloseDialogMode request received.
     */
    public void closeDialogMode() throws Exception

    {
		/*
		 * User has requested an action, which error to the user.
		 */
        getContext().actionErrorRequestInProgress();
    }
    /* showSignatureCapture */
    /**
     * ShowSignatureCapture request received.
     */
    public void showSignatureCapture() throws Exception

    {
		/*
		 * User has requested an action, which error to the user.
		 */
        getContext().actionErrorRequestInProgress();
    }
    /* showDialog */
    /**
     * ShowDialog request received.
     */
    public void showDialog() throws Exception

    {
		/*
		 * User has requested an action, which error to the user.
		 */
        getContext().actionErrorRequestInProgress();
    }
    /* sendCardCommand */
    /**
     * SendCardCommand request received.
     */
    public void sendCardCommand() throws Exception

    {
		/*
		 * User has requested an action, which error to the user.
		 */
        getContext().actionErrorRequestInProgress();
    }
    /* printOnTerminal */
    /**
     * PrintOnTerminal request received.
     */
    public void printOnTerminal() throws Exception

    {
		/*
		 * User has requested an action, which error to the user.
		 */
        getContext().actionErrorRequestInProgress();
    }
    /* loyaltyData */
    /**
     * LoyaltyData request received.
     */
    public void loyaltyData() throws Exception

    {
		/*
		 * User has requested an action, which error to the user.
		 */
        getContext().actionErrorRequestInProgress();
    }
    /* startCheckout */
    /**
     * StartCheckout request received.
     */
    public void startCheckout() throws Exception

    {
		/*
		 * User has requested an action, which error to the user.
		 */
        getContext().actionErrorRequestInProgress();
    }
    /* finishCheckout */
    /**
     * FinishCheckout request received.
     */
    public void finishCheckout() throws Exception

    {
		/*
		 * User has requested an action, which error to the user.
		 */
        getContext().actionErrorRequestInProgress();
    }
    /* provideLoyaltyBasket */
    /**
     * ProvideLoyaltyBasket request received.
     */
    public void provideLoyaltyBasket() throws Exception

    {
		/*
		 * User has requested an action, which error to the user.
		 */
        getContext().actionErrorRequestInProgress();
    }
    /* provideVasResult */
    /**
     * ProvideVasResult request received.
     */
    public void provideVasResult() throws Exception

    {
		/*
		 * User has requested an action, which error to the user.
		 */
        getContext().actionErrorRequestInProgress();
    }
    public LoggingIn(AbstractContext context) {
        super(context);
    }
}
