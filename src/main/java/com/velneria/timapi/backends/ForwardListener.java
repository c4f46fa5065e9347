/*
 * Adapts terminal callbacks to a Backend: each TerminalListener method forwards to the matching
 * notify method of the one Backend given at construction. It passes on the exception taken from
 * the TimEvent plus any result object, unchanged. Nothing is stored or filtered between calls, and
 * the Backend is called directly inside each callback, on the same thread and in the same order
 * the callbacks arrive. In the routing setup, one instance is created per routed backend with the
 * routing backend as target, so completions from the SIXml and Saferpay backends all reach that
 * routing backend.
 */
package com.velneria.timapi.backends;

import com.velneria.timapi.ActivateResponse;
import com.velneria.timapi.BalanceInquiryResponse;
import com.velneria.timapi.BalanceResponse;
import com.velneria.timapi.CardData;
import com.velneria.timapi.CommandResponse;
import com.velneria.timapi.Counters;
import com.velneria.timapi.DeactivateResponse;
import com.velneria.timapi.HardwareInformationResponse;
import com.velneria.timapi.LoyaltyItem;
import com.velneria.timapi.PrintData;
import com.velneria.timapi.ReceiptRequestResponse;
import com.velneria.timapi.ReconciliationResponse;
import com.velneria.timapi.ShowDialogResponse;
import com.velneria.timapi.ShowSignatureCaptureResponse;
import com.velneria.timapi.SystemInformationResponse;
import com.velneria.timapi.Terminal;
import com.velneria.timapi.TerminalListener;
import com.velneria.timapi.TimEvent;
import com.velneria.timapi.TimException;
import com.velneria.timapi.TransactionResponse;
import com.velneria.timapi.VasCheckoutInformation;
import com.velneria.timapi.VasResult;
import com.velneria.timapi.constants.UpdateStatus;

import java.util.List;

/**
 * ForwardListener class. Listener mechanism forwards all requests to Backend.
 */
public class ForwardListener implements TerminalListener
{
    /**
     * Target of every forwarded notification; it is fixed at construction and never null, so the
     * forwarding methods need no null check on it.
     */
    final Backend backend;

    /**
     * Constructor
     * 
     * @param b Backend instance
     */
    public ForwardListener(Backend b)
    {
        // Rejecting null here makes a missing target fail at setup rather than as a
        // NullPointerException on the first callback.
        if (b == null)
        {
            throw new IllegalArgumentException();
        }
        backend = b;
    }

    @Override
    public void connectCompleted(TimEvent event)
    {
        // Completion callbacks carry success or failure inside the event, and only its exception
        // is passed on, whether or not it is null. The event itself must be non-null, since it is
        // dereferenced here.
        backend.notifyConnectCompleted(event.getException());
    }

    @Override
    public void activateCompleted(TimEvent event, ActivateResponse resp)
    {
        // Result objects such as this response are forwarded as the same reference, not copied, so
        // the Backend works on the object this listener received.
        backend.notifyActivateCompleted(event.getException(), resp);
    }

    @Override
    public void applicationInformationCompleted(TimEvent event)
    {
        backend.notifyApplicationInformationCompleted(event.getException());
    }

    @Override
    public void balanceCompleted(TimEvent event, BalanceResponse resp)
    {
        backend.notifyBalanceCompleted(event.getException(), resp);
    }

    @Override
    public void changeSettingsCompleted(TimEvent event)
    {
        backend.notifyChangeSettingsCompleted(event.getException());
    }

    @Override
    public void commitCompleted(TimEvent event, PrintData pd)
    {
        backend.notifyCommitCompleted(event.getException(), pd);
    }

    @Override
    public void counterRequestCompleted(TimEvent event, Counters count)
    {
        backend.notifyCounterRequestCompleted(event.getException(), count);
    }

    @Override
    public void deactivateCompleted(TimEvent event, DeactivateResponse resp)
    {
        backend.notifyDeactivateCompleted(event.getException(), resp);
    }

    @Override
    public void dccRatesCompleted(TimEvent event, PrintData pd)
    {
        backend.notifyDccRatesCompleted(event.getException(), pd); 
    }

    @Override
    public void hardwareInformationCompleted(TimEvent event, HardwareInformationResponse response)
    {
        backend.notifyHardwareInformationCompleted(event.getException(), response);
    }

    @Override
    public void initTransactionCompleted(TimEvent event, CardData cd)
    {
        // Card data from transaction initialisation is forwarded alongside the exception with no
        // check that ties one to the other.
        backend.notifyInitTransactionCompleted(event.getException(), cd);
    }

    @Override
    public void loginCompleted(TimEvent event)
    {
        backend.notifyLoginCompleted(event.getException());
    }

    @Override
    public void logoutCompleted(TimEvent event)
    {
        backend.notifyLogoutCompleted(event.getException());
    }

    @Override
    public void rebootCompleted(TimEvent event)
    {
        backend.notifyRebootCompleted(event.getException());
    }

    @Override
    public void reconciliationCompleted(TimEvent event, ReconciliationResponse resp)
    {
        backend.notifyReconciliationCompleted(event.getException(), resp);
    }

    @Override
    public void receiptRequestCompleted(TimEvent event, ReceiptRequestResponse resp)
    {
        backend.notifyReceiptRequestCompleted(event.getException(), resp);
    }

    @Override
    public void reconfigCompleted(TimEvent event, PrintData pd)
    {
        backend.notifyReconfigCompleted(event.getException(), pd);
    }

    @Override
    public void rollbackCompleted(TimEvent event, PrintData pd)
    {
        backend.notifyRollbackCompleted(event.getException(), pd);
    }

    @Override
    public void softwareUpdateCompleted(TimEvent event, UpdateStatus status)
    {
        // Both the exception and the update status are forwarded as given; a failure exception
        // does not suppress the status argument.
        backend.notifySoftwareUpdateCompleted(event.getException(), status);
    }

    @Override
    public void systemInformationCompleted(TimEvent event, SystemInformationResponse resp)
    {
        backend.notifySystemInformationCompleted(event.getException(), resp);
    }

    @Override
    public void transactionCompleted(TimEvent event, TransactionResponse txResp)
    {
        backend.notifyTransactionCompleted(event.getException(), txResp);
    }

    @Override
    public void terminalStatusChanged(Terminal term)
    {
        // Status changes carry no event or result, so the Terminal argument is dropped and the
        // Backend is only told that a change happened.
        backend.notifyTerminalStatusChanged();
    }

    @Override
    public void disconnected(Terminal term, TimException excp)
    {
        // Disconnection arrives without a TimEvent, so the exception argument is passed straight
        // through instead of being read from an event.
        backend.notifyDisconnected(excp);
    }

    @Override
    public void closeReaderCompleted(TimEvent event)
    {
        backend.notifyCloseReaderCompleted(event.getException());
    }

    @Override
    public void openReaderCompleted(TimEvent event)
    {
        backend.notifyOpenReaderCompleted(event.getException());
    }

    @Override
    public void ejectCardCompleted(TimEvent event)
    {
        backend.notifyEjectCardCompleted(event.getException());
    }

    @Override
    public void openMaintenanceWindowCompleted(TimEvent event)
    {
        backend.notifyOpenMaintenanceWindowCompleted(event.getException());
    }

    @Override
    public void closeMaintenanceWindowCompleted(TimEvent event)
    {
        backend.notifyCloseMaintenanceWindowCompleted(event.getException());
    }

    @Override
    public void activateServiceMenuCompleted(TimEvent event)
    {
        backend.notifyActivateServiceMenuCompleted(event.getException());
    }

    @Override
    public void openDialogModeCompleted(TimEvent event)
    {
        backend.notifyOpenDialogModeCompleted(event.getException());
    }

    @Override
    public void closeDialogModeCompleted(TimEvent event)
    {
        backend.notifyCloseDialogModeCompleted(event.getException());
    }

    @Override
    public void showSignatureCaptureCompleted(TimEvent event, ShowSignatureCaptureResponse response)
    {
        backend.notifyShowSignatureCaptureCompleted(event.getException(), response);
    }

    @Override
    public void showDialogCompleted(TimEvent event, ShowDialogResponse resp)
    {
        backend.notifyShowDialogCompleted(event.getException(), resp);
    }

    @Override
    public void sendCardCommandCompleted(TimEvent event, List<CommandResponse> resp)
    {
        // The command response list is handed over as the same List instance, so changes the
        // Backend makes to it are visible through the caller's reference.
        backend.notifySendCardCommandCompleted(event.getException(), resp);
    }

    @Override
    public void printOnTerminal(TimEvent event)
    {
        // Unlike its neighbours, this callback's name lacks the Completed suffix, but it maps to
        // the Backend's print-on-terminal completion notification.
        backend.notifyPrintOnTerminalCompleted(event.getException());
    }

    @Override 
    public void balanceInquiryCompleted(TimEvent event, BalanceInquiryResponse response)
    {
        backend.notifyBalanceInquiryCompleted(event.getException(), response);
    }

    @Override
    public void vasInfo(Terminal t, VasCheckoutInformation value)
    {
        // This callback has no TimEvent, so no exception is forwarded; the Backend receives only
        // the checkout information and not the Terminal.
        backend.notifyVasInfo(value);
    }

    @Override
    public void loyaltyDataCompleted(TimEvent te, CardData cd)
    {
        // From here on the event parameter is named te, but handling is the same: the exception
        // comes from the event and the result is passed unchanged.
        backend.notifyLoyaltyDataCompleted(te.getException(), cd);
    }

    @Override
    public void startCheckoutCompleted(TimEvent te)
    {
        backend.notifyStartCheckoutCompleted(te.getException());
    }

    @Override
    public void finishCheckoutCompleted(TimEvent te, VasCheckoutInformation result)
    {
        backend.notifyFinishCheckoutCompleted(te.getException(), result);
    }

    @Override
    public void provideLoyaltyBasketCompleted(TimEvent te, List<LoyaltyItem> fp)
    {
        // The loyalty item list is forwarded as the same reference, as with the card command
        // responses above.
        backend.notifyProvideLoyaltyBasketCompleted(te.getException(), fp);
    }

    @Override
    public void provideVasResultCompleted(TimEvent te, VasResult result)
    {
        backend.notifyProvideVasResultCompleted(te.getException(), result);
    }

    @Override
    public void requestAliasCompleted(TimEvent te, String alias)
    {
        // The alias string is forwarded together with any exception; nothing here checks one
        // against the other.
        backend.notifyRequestAliasCompleted(te.getException(), alias);
    }
}
