/*
 * Handles events while a connection attempt is under way and no request is sent yet. Requests are
 * parked in the shared context instead: one is recorded with its actionSetPending call only when
 * nothing is pending, and otherwise refused with a request-in-progress error, so a second request
 * never replaces the first. Feature-bound requests first check the matching guide condition on the
 * context and, if it is missing, clear both pending flags and report a disabled feature. The
 * connected event moves on to LoginRequest or LoggedOut, a failed connect either reconnects or
 * falls back to Disconnected, cancel tears the attempt down, and keep-alive events are ignored.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

public class Connecting extends DefaultState
{
    /**
     * Holds the fully qualified class name; being static, it is shared by every instance.
     */
    static final String CLASS_NAME = Connecting.class.getName();

    public Connecting(AbstractContext context)
    {
        super(context);
    }

    @Override
    public void activate() throws Exception
    {
        // Pattern shared by the request handlers below: with nothing pending the request is
        // recorded and no error is sent, otherwise it is refused and the earlier one stays
        // pending. For example, login followed by transaction records login, then rejects
        // transaction with request-in-progress, and login is still the one waiting.
        if (getContext().conditionHasPendingEvent())
        {
            getContext().actionErrorRequestInProgress();
        }
        else
        {
            // Recording a request does not send it; no handler in this state sends parked
            // requests, so they stay in the context for the states entered later.
            getContext().actionSetPendingActivate();
        }
    }

    @Override
    public void applicationInformation() throws Exception
    {
        if (getContext().conditionHasPendingEvent())
        {
            getContext().actionErrorRequestInProgress();
        }
        else
        {
            getContext().actionSetPendingApplicationInformation();
        }

    }

    @Override
    public void cancel() throws Exception
    {
        // Cancel here aborts the whole connection attempt rather than a single request: the
        // disconnect error response is sent first, then both flags are cleared and the link is
        // dropped, so any parked request is cleared with it.
        getContext().actionSendErrorResponseDisconnect();
        getContext().actionClearPendingEvent();
        getContext().actionClearPendingCancel();
        getContext().actionDisconnect();
        getContext().setState(new Disconnected(getContext()));
    }

    @Override
    public void changeSettings() throws Exception
    {
        if (getContext().conditionHasPendingEvent())
        {
            getContext().actionErrorRequestInProgress();
        }
        else
        {
            getContext().actionSetPendingChangeSettings();
        }
    }

    @Override
    public void commit() throws Exception
    {
        if (getContext().conditionHasPendingEvent())
        {
            getContext().actionErrorRequestInProgress();
        }
        else
        {
            getContext().actionSetPendingCommit();
        }
    }

    @Override
    public void connect() throws Exception
    {
        // Connect is never parked: it is refused whether or not a request is pending.
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void counterRequest() throws Exception
    {
        if (getContext().conditionHasPendingEvent())
        {
            getContext().actionErrorRequestInProgress();
        }
        else
        {
            getContext().actionSetPendingCounterRequest();
        }
    }

    @Override
    public void deactivate() throws Exception
    {
        if (getContext().conditionHasPendingEvent())
        {
            getContext().actionErrorRequestInProgress();
        }
        else
        {
            getContext().actionSetPendingDeactivate();
        }
    }

    @Override
    public void dccRates() throws Exception
    {
        if (getContext().conditionHasPendingEvent())
        {
            getContext().actionErrorRequestInProgress();
        }
        else
        {
            getContext().actionSetPendingDccRates();
        }
    }

    @Override
    public void hardwareInformation() throws Exception
    {
        if (getContext().conditionHasPendingEvent())
        {
            getContext().actionErrorRequestInProgress();
        }
        else
        {
            getContext().actionSetPendingHardwareInformation();
        }
    }

    @Override
    public void initTransaction() throws Exception
    {
        if (getContext().conditionHasPendingEvent())
        {
            getContext().actionErrorRequestInProgress();
        }
        else
        {
            getContext().actionSetPendingInitTransaction();
        }
    }

    @Override
    public void login() throws Exception
    {
        if (getContext().conditionHasPendingEvent())
        {
            getContext().actionErrorRequestInProgress();
        }
        else
        {
            // A login parked here is separate from the automatic login set up in connected; that
            // path calls actionSetDefaultLoginRequest without checking for a parked request.
            getContext().actionSetPendingLogin();
        }
    }

    @Override
    public void logout() throws Exception
    {
        if (getContext().conditionHasPendingEvent())
        {
            getContext().actionErrorRequestInProgress();
        }
        else
        {
            getContext().actionSetPendingLogout();
        }
    }

    @Override
    public void reboot() throws Exception
    {
        if (getContext().conditionHasPendingEvent())
        {
            getContext().actionErrorRequestInProgress();
        }
        else
        {
            getContext().actionSetPendingReboot();
        }
    }

    @Override
    public void reconciliation() throws Exception
    {
        if (getContext().conditionHasPendingEvent())
        {
            getContext().actionErrorRequestInProgress();
        }
        else
        {
            getContext().actionSetPendingReconciliation();
        }
    }

    @Override
    public void receiptRequest() throws Exception
    {
        if (getContext().conditionHasPendingEvent())
        {
            getContext().actionErrorRequestInProgress();
        }
        else
        {
            getContext().actionSetPendingReceiptRequest();
        }
    }

    @Override
    public void reconfig() throws Exception
    {
        if (getContext().conditionHasPendingEvent())
        {
            getContext().actionErrorRequestInProgress();
        }
        else
        {
            getContext().actionSetPendingReconfig();
        }
    }

    @Override
    public void softwareUpdate() throws Exception
    {
        if (getContext().conditionHasPendingEvent())
        {
            getContext().actionErrorRequestInProgress();
        }
        else
        {
            getContext().actionSetPendingSoftwareUpdate();
        }
    }

    @Override
    public void systemInformation() throws Exception
    {
        if (getContext().conditionHasPendingEvent())
        {
            getContext().actionErrorRequestInProgress();
        }
        else
        {
            getContext().actionSetPendingSystemInformation();
        }
    }

    @Override
    public void transaction() throws Exception
    {
        if (getContext().conditionHasPendingEvent())
        {
            getContext().actionErrorRequestInProgress();
        }
        else
        {
            getContext().actionSetPendingTransaction();
        }
    }

    @Override
    public void connected() throws Exception
    {
        // The auto-login setting decides whether a login starts right away; the default login
        // request is set up on the context before LoginRequest is entered, and otherwise the
        // machine waits in LoggedOut. Neither branch clears the pending flags, so a parked request
        // stays in the context either way.
        if (getContext().conditionIsEnabledAutoLogin())
        {
            getContext().actionSetDefaultLoginRequest();
            getContext().setState(new LoginRequest(getContext()));
        }
        else
        {
            getContext().setState(new LoggedOut(getContext()));
        }
    }

    @Override
    public void connectFailed() throws Exception
    {
        // A retry happens only while auto-connect is on and the run-away check is false;
        // actionRunAwayProtection runs before reconnecting, and the retry enters a new Connecting
        // instance, so conditionRunAwayProtection is what stops repeated failures from
        // reconnecting without end.
        if (getContext().conditionIsEnabledAutoConnect() && !getContext().conditionRunAwayProtection())
        {
            getContext().actionRunAwayProtection();
            // Flags are cleared even on the retry path, so a request parked before the failure
            // does not survive into the new attempt.
            getContext().actionClearPendingEvent();
            getContext().actionClearPendingCancel();
            getContext().actionConnect();
            getContext().setState(new Connecting(getContext()));
        }
        else
        {
            // Without a retry both flags are cleared before entering Disconnected, so no parked
            // request is carried over.
            getContext().actionClearPendingEvent();
            getContext().actionClearPendingCancel();
            getContext().setState(new Disconnected(getContext()));
        }
    }

    @Override
    public void closeReader() throws Exception
    {
        // The guide check comes before the pending check: with the unattended guide missing both
        // flags are cleared and a disabled-feature error is sent, which also drops a request
        // parked earlier; only with the guide present does the usual park-or-refuse logic run.
        if (!getContext().conditionHasGuideUnattended())
        {
            getContext().actionClearPendingEvent();
            getContext().actionClearPendingCancel();
            getContext().actionErrorDisabledFeature();
            return;
        }

        if (getContext().conditionHasPendingEvent())
        {
            getContext().actionErrorRequestInProgress();
        }
        else
        {
            getContext().actionSetPendingCloseReader();
        }
    }

    @Override
    public void openReader() throws Exception
    {
        if (!getContext().conditionHasGuideUnattended())
        {
            getContext().actionClearPendingEvent();
            getContext().actionClearPendingCancel();
            getContext().actionErrorDisabledFeature();
            return;
        }

        if (getContext().conditionHasPendingEvent())
        {
            getContext().actionErrorRequestInProgress();
        }
        else
        {
            getContext().actionSetPendingOpenReader();
        }
    }

    @Override
    public void ejectCard() throws Exception
    {
        // Either guide is enough: the request is refused only when both the unattended and the
        // advanced-retail guides are missing.
        if (!getContext().conditionHasGuideUnattended()
            && !getContext().conditionHasGuideAdvancedRetail())
        {
            getContext().actionClearPendingEvent();
            getContext().actionClearPendingCancel();
            getContext().actionErrorDisabledFeature();
            return;
        }

        if (getContext().conditionHasPendingEvent())
        {
            getContext().actionErrorRequestInProgress();
        }
        else
        {
            getContext().actionSetPendingEjectCard();
        }
    }

    @Override
    public void openMaintenanceWindow() throws Exception
    {
        // Maintenance-window and service-menu requests use the same unattended-guide gate as the
        // reader requests.
        if (!getContext().conditionHasGuideUnattended())
        {
            getContext().actionClearPendingEvent();
            getContext().actionClearPendingCancel();
            getContext().actionErrorDisabledFeature();
            return;
        }

        if (getContext().conditionHasPendingEvent())
        {
            getContext().actionErrorRequestInProgress();
        }
        else
        {
            getContext().actionSetPendingOpenMaintenanceWindow();
        }
    }

    @Override
    public void closeMaintenanceWindow() throws Exception
    {
        if (!getContext().conditionHasGuideUnattended())
        {
            getContext().actionClearPendingEvent();
            getContext().actionClearPendingCancel();
            getContext().actionErrorDisabledFeature();
            return;
        }
        if (getContext().conditionHasPendingEvent())
        {
            getContext().actionErrorRequestInProgress();
        }
        else
        {
            getContext().actionSetPendingCloseMaintenanceWindow();
        }
    }

    @Override
    public void activateServiceMenu() throws Exception
    {
        if (!getContext().conditionHasGuideUnattended())
        {
            getContext().actionClearPendingEvent();
            getContext().actionClearPendingCancel();
            getContext().actionErrorDisabledFeature();
            return;
        }
        if (getContext().conditionHasPendingEvent())
        {
            getContext().actionErrorRequestInProgress();
        }
        else
        {
            getContext().actionSetPendingActivateServiceMenu();
        }
    }

    @Override
    public void balanceInquiry() throws Exception
    {
        // Balance inquiry is allowed with either the advanced-retail or the banking guide; it is
        // refused only when neither is present.
        if (!getContext().conditionHasGuideAdvancedRetail()
            && !getContext().conditionHasGuideBanking())
        {
            getContext().actionClearPendingEvent();
            getContext().actionClearPendingCancel();
            getContext().actionErrorDisabledFeature();
            return;
        }

        if (getContext().conditionHasPendingEvent())
        {
            getContext().actionErrorRequestInProgress();
        }
        else
        {
            getContext().actionSetPendingBalanceInquiry();
        }
    }

    @Override
    public void openDialogMode() throws Exception
    {
        // Dialog-mode, signature, dialog, card-command and print requests all depend on the dialog
        // guide alone and follow the same gate-then-park order.
        if (!getContext().conditionHasGuideDialog())
        {
            getContext().actionClearPendingEvent();
            getContext().actionClearPendingCancel();
            getContext().actionErrorDisabledFeature();
            return;
        }

        if (getContext().conditionHasPendingEvent())
        {
            getContext().actionErrorRequestInProgress();
        }
        else
        {
            getContext().actionSetPendingOpenDialogMode();
        }
    }

    @Override
    public void closeDialogMode() throws Exception
    {
        if (!getContext().conditionHasGuideDialog())
        {
            getContext().actionClearPendingEvent();
            getContext().actionClearPendingCancel();
            getContext().actionErrorDisabledFeature();
            return;
        }

        if (getContext().conditionHasPendingEvent())
        {
            getContext().actionErrorRequestInProgress();
        }
        else
        {
            getContext().actionSetPendingCloseDialogMode();
        }
    }

    @Override
    public void showSignatureCapture() throws Exception
    {
        if (!getContext().conditionHasGuideDialog())
        {
            getContext().actionClearPendingEvent();
            getContext().actionClearPendingCancel();
            getContext().actionErrorDisabledFeature();
            return;
        }

        if (getContext().conditionHasPendingEvent())
        {
            getContext().actionErrorRequestInProgress();
        }
        else
        {
            getContext().actionSetPendingShowSignatureCapture();
        }
    }

    @Override
    public void showDialog() throws Exception
    {
        if (!getContext().conditionHasGuideDialog())
        {
            getContext().actionClearPendingEvent();
            getContext().actionClearPendingCancel();
            getContext().actionErrorDisabledFeature();
            return;
        }

        if (getContext().conditionHasPendingEvent())
        {
            getContext().actionErrorRequestInProgress();
        }
        else
        {
            getContext().actionSetPendingShowDialog();
        }
    }

    @Override
    public void sendCardCommand() throws Exception
    {
        if (!getContext().conditionHasGuideDialog())
        {
            getContext().actionClearPendingEvent();
            getContext().actionClearPendingCancel();
            getContext().actionErrorDisabledFeature();
            return;
        }

        if (getContext().conditionHasPendingEvent())
        {
            getContext().actionErrorRequestInProgress();
        }
        else
        {
            getContext().actionSetPendingSendCardCommand();
        }
    }

    @Override
    public void printOnTerminal() throws Exception
    {
        if (!getContext().conditionHasGuideDialog())
        {
            getContext().actionClearPendingEvent();
            getContext().actionClearPendingCancel();
            getContext().actionErrorDisabledFeature();
            return;
        }

        if (getContext().conditionHasPendingEvent())
        {
            getContext().actionErrorRequestInProgress();
        }
        else
        {
            getContext().actionSetPendingPrintOnTerminal();
        }
    }

    @Override
    public void loyaltyData() throws Exception
    {
        // Loyalty, checkout, basket and VAS-result requests are gated on the value-added-services
        // guide, then parked or refused like the rest.
        if (!getContext().conditionHasGuideValueAddedServices())
        {
            getContext().actionClearPendingEvent();
            getContext().actionClearPendingCancel();
            getContext().actionErrorDisabledFeature();
            return;
        }

        if (getContext().conditionHasPendingEvent())
        {
            getContext().actionErrorRequestInProgress();
        }
        else
        {
            getContext().actionSetPendingLoyaltyData();
        }
    }

    @Override
    public void startCheckout() throws Exception
    {
        if (!getContext().conditionHasGuideValueAddedServices())
        {
            getContext().actionClearPendingEvent();
            getContext().actionClearPendingCancel();
            getContext().actionErrorDisabledFeature();
            return;
        }

        if (getContext().conditionHasPendingEvent())
        {
            getContext().actionErrorRequestInProgress();
        }
        else
        {
            getContext().actionSetPendingStartCheckout();
        }
    }

    @Override
    public void finishCheckout() throws Exception
    {
        if (!getContext().conditionHasGuideValueAddedServices())
        {
            getContext().actionClearPendingEvent();
            getContext().actionClearPendingCancel();
            getContext().actionErrorDisabledFeature();
            return;
        }

        if (getContext().conditionHasPendingEvent())
        {
            getContext().actionErrorRequestInProgress();
        }
        else
        {
            getContext().actionSetPendingFinishCheckout();
        }
    }

    @Override
    public void provideLoyaltyBasket() throws Exception
    {
        if (!getContext().conditionHasGuideValueAddedServices())
        {
            getContext().actionClearPendingEvent();
            getContext().actionClearPendingCancel();
            getContext().actionErrorDisabledFeature();
            return;
        }

        if (getContext().conditionHasPendingEvent())
        {
            getContext().actionErrorRequestInProgress();
        }
        else
        {
            getContext().actionSetPendingProvideLoyaltyBasket();
        }
    }

    @Override
    public void provideVasResult() throws Exception
    {
        // The return after the disabled-feature error matters: without it the pending check below
        // would park the very request that was just refused.
        if (!getContext().conditionHasGuideValueAddedServices())
        {
            getContext().actionClearPendingEvent();
            getContext().actionClearPendingCancel();
            getContext().actionErrorDisabledFeature();
            return;
        }

        if (getContext().conditionHasPendingEvent())
        {
            getContext().actionErrorRequestInProgress();
        }
        else
        {
            getContext().actionSetPendingProvideVasResult();
        }
    }

    /**
     * Among the handlers here only connected, connectFailed and cancel change the state, so
     * keep-alive events leave the connection attempt running.
     */
    @Override
    public void keepAliveTimeout() throws Exception
    {
        // Ignored while connecting.
    }

    @Override
    public void keepAliveTimer() throws Exception
    {
        // Ignored while connecting.
    }

    @Override
    public void notificationKeepAlive() throws Exception
    {
        // Ignored while connecting.
    }
}
