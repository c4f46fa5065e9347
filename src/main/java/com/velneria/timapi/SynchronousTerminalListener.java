/*
 * Turns the terminal's completion callbacks into a blocking wait for one request at a time. A
 * caller arms the listener with prepareWait for the expected RequestType, then issues the request
 * and calls waitForRequestCompleted, which blocks on this object's monitor. Callback methods store
 * their payload in a slot for each kind of response. When a callback ends the wait, it records the
 * exception, sets the completion flag and calls notify. After the wait returns, the caller reads
 * the outcome through getLastException and the matching getter. Every field is read and written
 * only while holding this object's monitor, through synchronized methods or synchronized (this)
 * blocks.
 */
package com.velneria.timapi;

import com.velneria.timapi.constants.RequestType;
import com.velneria.timapi.constants.UpdateStatus;

import java.util.List;

public class SynchronousTerminalListener implements TerminalListener {

    /**
     * Request type being awaited. It stays null until the first prepareWait, and while it is null
     * every completion callback and disconnected ignore their input. No method sets it back to
     * null.
     */
    private RequestType notifyRequestType = null;
    /**
     * True once the awaited request has finished, with or without an error, or the terminal
     * disconnected. Once true, every callback drops its input until the next prepareWait, so the
     * stored results stay as they were when the wait ended.
     */
    private boolean notifyRequestCompleted = false;

    /**
     * Exception that ended the wait, taken from the completing event or from disconnected. It is
     * null when the completing event carried none.
     */
    private TimException lastException = null;

    /**
     * One slot per response-bearing callback. A slot can be filled by a callback whose type
     * differs from the awaited one, so after a round several getters may return non-null values.
     */
    private ActivateResponse lastActivateResponse = null;
    private BalanceResponse lastBalanceResponse = null;
    private PrintData lastCommitResponse = null;
    private Counters lastCountersRequestResponse = null;
    private DeactivateResponse lastDeactivateResponse = null;
    private PrintData lastDccRatesResponse = null;
    private HardwareInformationResponse lastHardwareInformationResponse = null;
    private ReconciliationResponse lastReconciliationResponse = null;
    private ReceiptRequestResponse lastReceiptRequestResponse = null;
    private PrintData lastReconfigResponse = null;
    private PrintData lastRollbackResponse = null;
    private UpdateStatus lastSoftwareUpdateResponse = null;
    private SystemInformationResponse lastSystemInformationResponse = null;
    private TransactionResponse lastTransactionResponse = null;
    private ShowSignatureCaptureResponse lastShowSignatureCaptureResponse = null;
    private ShowDialogResponse lastShowDialogResponse = null;
    private List<CommandResponse> lastSendCardCommandResponse = null;
    private BalanceInquiryResponse lastBalanceInquiryResponse = null;
    private CardData lastInitTransactionResponse = null;
    private CardData lastLoyaltyDataResponse = null;
    private VasCheckoutInformation lastFinishCheckoutResponse = null;
    private List<LoyaltyItem> lastProvideLoyaltyBasketResponse = null;
    private VasResult lastProvideVasResultResponse = null;
    private String lastRequestAliasResponse = null;

    /**
     * Clears every result slot and the exception so that the getters only show values from this
     * round. It then arms the wait for requestType. It must run before the request is issued: a
     * completion arriving earlier would find the flag still set from the previous round, or the
     * type unset, and would be dropped.
     */
    public synchronized void prepareWait(RequestType requestType) {
        this.lastActivateResponse = null;
        this.lastBalanceResponse = null;
        this.lastCommitResponse = null;
        this.lastCountersRequestResponse = null;
        this.lastDccRatesResponse = null;
        this.lastDeactivateResponse = null;
        this.lastException = null;
        this.lastHardwareInformationResponse = null;
        this.lastReconciliationResponse = null;
        this.lastReceiptRequestResponse = null;
        this.lastReconfigResponse = null;
        this.lastRollbackResponse = null;
        this.lastSoftwareUpdateResponse = null;
        this.lastSystemInformationResponse = null;
        this.lastTransactionResponse = null;
        this.lastShowSignatureCaptureResponse = null;
        this.lastShowDialogResponse = null;
        this.lastSendCardCommandResponse = null;
        this.lastBalanceInquiryResponse = null;
        this.lastInitTransactionResponse = null;
        this.lastLoyaltyDataResponse = null;
        this.lastFinishCheckoutResponse = null;
        this.lastProvideLoyaltyBasketResponse = null;
        this.lastProvideVasResultResponse = null;
        this.lastRequestAliasResponse = null;
        this.notifyRequestType = requestType;
        // Resetting the flag makes completion callbacks act again. Until this line a finished
        // round rejects them.
        this.notifyRequestCompleted = false;
    }

    /**
     * Returns once the flag is true. If the completing callback already ran between prepareWait
     * and this call, the loop is skipped and the method returns at once.
     */
    public synchronized void waitForRequestCompleted() {
        // The loop re-checks the flag after every wake-up, so a spurious wake-up or an interrupt
        // goes back to waiting instead of returning early.
        while (!this.notifyRequestCompleted) {
            try {
                // wait releases the monitor, which lets the synchronized callbacks enter and set
                // the flag. notify wakes at most one thread blocked here.
                this.wait();
            } catch (InterruptedException ignore) {
                // Do nothing
            }
        }
    }

    /**
     * Meaningful after waitForRequestCompleted returns. Between prepareWait and completion it is
     * null.
     */
    public synchronized TimException getLastException() {
        return this.lastException;
    }

    /**
     * Each getter returns its slot under the monitor. The value is null unless the matching
     * callback stored one after the last prepareWait and before the wait ended.
     */
    public synchronized ActivateResponse getLastActivateResponse() {
        return this.lastActivateResponse;
    }

    /**
     * Returns the lastBalanceResponse slot.
     */
    public synchronized BalanceResponse getLastBalanceResposne() {
        return this.lastBalanceResponse;
    }

    public synchronized PrintData getLastCommitResponse() {
        return this.lastCommitResponse;
    }

    public synchronized Counters getLastCountersRequestResponse() {
        return this.lastCountersRequestResponse;
    }

    public synchronized DeactivateResponse getLastDeactivateResponse() {
        return this.lastDeactivateResponse;
    }

    public synchronized PrintData getLastDccRatesResponse() {
        return this.lastDccRatesResponse;
    }

    public synchronized HardwareInformationResponse getLastHardwareInformationResponse() {
        return this.lastHardwareInformationResponse;
    }

    public synchronized ReconciliationResponse getLastReconciliationResponse() {
        return this.lastReconciliationResponse;
    }

    public synchronized ReceiptRequestResponse getLastReceiptRequestResponse() {
        return this.lastReceiptRequestResponse;
    }

    public synchronized PrintData getLastReconfigResponse() {
        return this.lastReconfigResponse;
    }

    public synchronized PrintData getLastRollbackResponse() {
        return this.lastRollbackResponse;
    }

    public synchronized UpdateStatus getLastSoftwareUpdateResponse() {
        return this.lastSoftwareUpdateResponse;
    }

    public synchronized SystemInformationResponse getLastSystemInformationResponse() {
        return this.lastSystemInformationResponse;
    }

    public synchronized TransactionResponse getLastTransactionResponse() {
        return this.lastTransactionResponse;
    }

    public synchronized ShowSignatureCaptureResponse getLastShowSignatureCaptureResponse() {
        return this.lastShowSignatureCaptureResponse;
    }

    public synchronized ShowDialogResponse getLastShowDialogResponse() {
        return this.lastShowDialogResponse;
    }

    /**
     * Returns the same list reference that sendCardCommandCompleted received.
     */
    public synchronized List<CommandResponse> getLastSendCardCommandResponse() {
        return this.lastSendCardCommandResponse;
    }

    public synchronized BalanceInquiryResponse getLastBalanceInquiryResponse() {
        return this.lastBalanceInquiryResponse;
    }

    public synchronized CardData getLastInitTransactionResponse() {
        return this.lastInitTransactionResponse;
    }

    public synchronized CardData getLastLoyaltyDataResponse() {
        return this.lastLoyaltyDataResponse;
    }

    public synchronized VasCheckoutInformation getLastFinishCheckoutResponse() {
        return this.lastFinishCheckoutResponse;
    }

    public synchronized List<LoyaltyItem> getLastProvideLoyaltyBasketResponse() {
        return this.lastProvideLoyaltyBasketResponse;
    }

    public synchronized VasResult getLastProvideVasResultResponse() {
        return this.lastProvideVasResultResponse;
    }

    public synchronized String getLastRequestAliasResponse() {
        return this.lastRequestAliasResponse;
    }

    /**
     * Carries no payload, so completion is handled by datalessRequestCompleted for CONNECT.
     */
    @Override
    public void connectCompleted(TimEvent event) {
        this.datalessRequestCompleted(event, RequestType.CONNECT);
    }

    /**
     * Stores the response whenever a wait is armed and unfinished, whatever type is awaited. Only
     * an awaited ACTIVATE ends the wait. Example: while awaiting TRANSACTION, this callback fills
     * lastActivateResponse, but the waiter stays blocked.
     */
    @Override
    public void activateCompleted(TimEvent event, ActivateResponse response) {
        synchronized (this) {
            // A null type means prepareWait was never called. A set flag means the round already
            // ended. In both cases the callback is dropped so that results the waiter may be
            // reading are not overwritten.
            if (this.notifyRequestType != null && !this.notifyRequestCompleted) {
                this.lastActivateResponse = response;

                // Only the matching type copies the event's exception and ends the wait. An error
                // reported here while another type is awaited leaves lastException untouched and
                // the waiter blocked.
                if (this.notifyRequestType == RequestType.ACTIVATE) {
                    // Notify anyone, who is waiting for this request.
                    this.lastException = event.getException();
                    this.notifyRequestCompleted = true;
                    // The flag is set before notify and under the same monitor, so the woken
                    // waiter sees it as true when it re-checks.
                    this.notify();
                }
            }
        }
    }

    /**
     * No payload. This ends an awaited APPLICATION_INFORMATION request.
     */
    @Override
    public void applicationInformationCompleted(TimEvent event) {
        this.datalessRequestCompleted(event, RequestType.APPLICATION_INFORMATION);
    }

    /**
     * Same store-then-match rule as activateCompleted. Only an awaited BALANCE ends the wait.
     */
    @Override
    public void balanceCompleted(TimEvent event, BalanceResponse response) {
        synchronized (this) {
            if (this.notifyRequestType != null && !this.notifyRequestCompleted) {
                this.lastBalanceResponse = response;

                if (this.notifyRequestType == RequestType.BALANCE) {
                    // Notify anyone, who is waiting for this request.
                    this.lastException = event.getException();
                    this.notifyRequestCompleted = true;
                    this.notify();
                }
            }
        }
    }

    /**
     * No payload. This ends an awaited CHANGE_SETTINGS request.
     */
    @Override
    public void changeSettingsCompleted(TimEvent event) {
        this.datalessRequestCompleted(event, RequestType.CHANGE_SETTINGS);
    }

    /**
     * Stores PrintData in the commit slot whenever a wait is armed. Only COMMIT completes it.
     */
    @Override
    public void commitCompleted(TimEvent event, PrintData response) {
        synchronized (this) {
            if (this.notifyRequestType != null && !this.notifyRequestCompleted) {
                this.lastCommitResponse = response;

                if (this.notifyRequestType == RequestType.COMMIT) {
                    // Notify anyone, who is waiting for this request.
                    this.lastException = event.getException();
                    this.notifyRequestCompleted = true;
                    this.notify();
                }
            }
        }
    }

    /**
     * Stores the counters whenever a wait is armed. Only COUNTER_REQUEST completes it.
     */
    @Override
    public void counterRequestCompleted(TimEvent event, Counters response) {
        synchronized (this) {
            if (this.notifyRequestType != null && !this.notifyRequestCompleted) {
                this.lastCountersRequestResponse = response;

                if (this.notifyRequestType == RequestType.COUNTER_REQUEST) {
                    // Notify anyone, who is waiting for this request.
                    this.lastException = event.getException();
                    this.notifyRequestCompleted = true;
                    this.notify();
                }
            }
        }
    }

    /**
     * Stores the response whenever a wait is armed. Only DEACTIVATE completes it.
     */
    @Override
    public void deactivateCompleted(TimEvent event, DeactivateResponse response) {
        synchronized (this) {
            if (this.notifyRequestType != null && !this.notifyRequestCompleted) {
                this.lastDeactivateResponse = response;

                if (this.notifyRequestType == RequestType.DEACTIVATE) {
                    // Notify anyone, who is waiting for this request.
                    this.lastException = event.getException();
                    this.notifyRequestCompleted = true;
                    this.notify();
                }
            }
        }
    }

    /**
     * Shares the PrintData type with commit, reconfig and rollback but fills its own slot. Only
     * DCC_RATES completes the wait.
     */
    @Override
    public void dccRatesCompleted(TimEvent event, PrintData response) {
        synchronized (this) {
            if (this.notifyRequestType != null && !this.notifyRequestCompleted) {
                this.lastDccRatesResponse = response;

                if (this.notifyRequestType == RequestType.DCC_RATES) {
                    // Notify anyone, who is waiting for this request.
                    this.lastException = event.getException();
                    this.notifyRequestCompleted = true;
                    this.notify();
                }
            }
        }
    }

    /**
     * Stores the response whenever a wait is armed. Only HARDWARE_INFORMATION completes it.
     */
    @Override
    public void hardwareInformationCompleted(TimEvent event, HardwareInformationResponse response) {
        synchronized (this) {
            if (this.notifyRequestType != null && !this.notifyRequestCompleted) {
                this.lastHardwareInformationResponse = response;

                if (this.notifyRequestType == RequestType.HARDWARE_INFORMATION) {
                    // Notify anyone, who is waiting for this request.
                    this.lastException = event.getException();
                    this.notifyRequestCompleted = true;
                    this.notify();
                }
            }
        }
    }

    /**
     * Stores the CardData in the init-transaction slot. The loyalty callback uses a separate slot
     * of the same type. Only INIT_TRANSACTION completes the wait.
     */
    @Override
    public void initTransactionCompleted(TimEvent event, CardData response) {
        synchronized (this) {
            if (this.notifyRequestType != null && !this.notifyRequestCompleted) {
                this.lastInitTransactionResponse = response;

                if (this.notifyRequestType == RequestType.INIT_TRANSACTION) {
                    // Notify anyone, who is waiting for this request.
                    this.lastException = event.getException();
                    this.notifyRequestCompleted = true;
                    this.notify();
                }
            }
        }
    }

    /**
     * No payload. This ends an awaited LOGIN request.
     */
    @Override
    public void loginCompleted(TimEvent event) {
        this.datalessRequestCompleted(event, RequestType.LOGIN);
    }

    /**
     * No payload. This ends an awaited LOGOUT request.
     */
    @Override
    public void logoutCompleted(TimEvent event) {
        this.datalessRequestCompleted(event, RequestType.LOGOUT);
    }

    /**
     * No payload. This ends an awaited REBOOT request.
     */
    @Override
    public void rebootCompleted(TimEvent event) {
        this.datalessRequestCompleted(event, RequestType.REBOOT);
    }

    /**
     * Stores the response whenever a wait is armed. Only RECONCILIATION completes it.
     */
    @Override
    public void reconciliationCompleted(TimEvent event, ReconciliationResponse response) {
        synchronized (this) {
            if (this.notifyRequestType != null && !this.notifyRequestCompleted) {
                this.lastReconciliationResponse = response;

                if (this.notifyRequestType == RequestType.RECONCILIATION) {
                    // Notify anyone, who is waiting for this request.
                    this.lastException = event.getException();
                    this.notifyRequestCompleted = true;
                    this.notify();
                }
            }
        }
    }

    /**
     * Stores the response whenever a wait is armed. Only RECEIPT_REQUEST completes it.
     */
    @Override
    public void receiptRequestCompleted(TimEvent event, ReceiptRequestResponse response) {
        synchronized (this) {
            if (this.notifyRequestType != null && !this.notifyRequestCompleted) {
                this.lastReceiptRequestResponse = response;

                if (this.notifyRequestType == RequestType.RECEIPT_REQUEST) {
                    // Notify anyone, who is waiting for this request.
                    this.lastException = event.getException();
                    this.notifyRequestCompleted = true;
                    this.notify();
                }
            }
        }
    }

    /**
     * Stores PrintData in the reconfig slot. Only RECONFIG completes the wait.
     */
    @Override
    public void reconfigCompleted(TimEvent event, PrintData response) {
        synchronized (this) {
            if (this.notifyRequestType != null && !this.notifyRequestCompleted) {
                this.lastReconfigResponse = response;

                if (this.notifyRequestType == RequestType.RECONFIG) {
                    // Notify anyone, who is waiting for this request.
                    this.lastException = event.getException();
                    this.notifyRequestCompleted = true;
                    this.notify();
                }
            }
        }
    }

    /**
     * Stores PrintData in the rollback slot. Only ROLLBACK completes the wait.
     */
    @Override
    public void rollbackCompleted(TimEvent event, PrintData response) {
        synchronized (this) {
            if (this.notifyRequestType != null && !this.notifyRequestCompleted) {
                this.lastRollbackResponse = response;

                if (this.notifyRequestType == RequestType.ROLLBACK) {
                    // Notify anyone, who is waiting for this request.
                    this.lastException = event.getException();
                    this.notifyRequestCompleted = true;
                    this.notify();
                }
            }
        }
    }

    /**
     * Stores the UpdateStatus whenever a wait is armed. Only SOFTWARE_UPDATE completes it.
     */
    @Override
    public void softwareUpdateCompleted(TimEvent event, UpdateStatus response) {
        synchronized (this) {
            if (this.notifyRequestType != null && !this.notifyRequestCompleted) {
                this.lastSoftwareUpdateResponse = response;

                if (this.notifyRequestType == RequestType.SOFTWARE_UPDATE) {
                    // Notify anyone, who is waiting for this request.
                    this.lastException = event.getException();
                    this.notifyRequestCompleted = true;
                    this.notify();
                }
            }
        }
    }

    /**
     * Stores the response whenever a wait is armed. Only SYSTEM_INFORMATION completes it.
     */
    @Override
    public void systemInformationCompleted(TimEvent event, SystemInformationResponse response) {
        synchronized (this) {
            if (this.notifyRequestType != null && !this.notifyRequestCompleted) {
                this.lastSystemInformationResponse = response;

                if (this.notifyRequestType == RequestType.SYSTEM_INFORMATION) {
                    // Notify anyone, who is waiting for this request.
                    this.lastException = event.getException();
                    this.notifyRequestCompleted = true;
                    this.notify();
                }
            }
        }
    }

    /**
     * Stores the response whenever a wait is armed. Only TRANSACTION completes it.
     */
    @Override
    public void transactionCompleted(TimEvent event, TransactionResponse response) {
        synchronized (this) {
            if (this.notifyRequestType != null && !this.notifyRequestCompleted) {
                this.lastTransactionResponse = response;

                if (this.notifyRequestType == RequestType.TRANSACTION) {
                    // Notify anyone, who is waiting for this request.
                    this.lastException = event.getException();
                    this.notifyRequestCompleted = true;
                    this.notify();
                }
            }
        }
    }

    /**
     * Ends any armed and unfinished wait, whatever type is awaited, using the given exception.
     * Result slots are left alone, so values stored earlier in the round stay readable.
     */
    @Override
    public void disconnected(Terminal terminal, TimException exception) {
        synchronized (this) {
            if (this.notifyRequestType != null && !this.notifyRequestCompleted) {
                this.lastException = exception;
                this.notifyRequestCompleted = true;
                this.notify();
            }
        }
    }

    /**
     * A status change never touches the wait state or the results.
     */
    @Override
    public void terminalStatusChanged(Terminal terminal) {
        // Ignore this event.
    }

    /**
     * Shared by every callback without a payload. If the type does not match, the callback has no
     * effect at all, and even an exception on its event is dropped.
     */
    private synchronized void datalessRequestCompleted(TimEvent event, RequestType requestType) {
        if (this.notifyRequestType != null && !this.notifyRequestCompleted) {
            if (this.notifyRequestType == requestType) {
                // Notify anyone, who is waiting for this request.
                this.lastException = event.getException();
                this.notifyRequestCompleted = true;
                this.notify();
            }
        }
    }

    @Override
    public void closeReaderCompleted(TimEvent event) {
        this.datalessRequestCompleted(event, RequestType.CLOSE_READER);
    }

    @Override
    public void openReaderCompleted(TimEvent event) {
        this.datalessRequestCompleted(event, RequestType.OPEN_READER);
    }

    @Override
    public void ejectCardCompleted(TimEvent event) {
        this.datalessRequestCompleted(event, RequestType.EJECT_CARD);
    }

    @Override
    public void openMaintenanceWindowCompleted(TimEvent event) {
        this.datalessRequestCompleted(event, RequestType.OPEN_MAINTENANCE_WINDOW);
    }

    @Override
    public void closeMaintenanceWindowCompleted(TimEvent event) {
        this.datalessRequestCompleted(event, RequestType.CLOSE_MAINTENANCE_WINDOW);
    }

    @Override
    public void activateServiceMenuCompleted(TimEvent event) {
        this.datalessRequestCompleted(event, RequestType.ACTIVATE_SERVICE_MENU);
    }

    @Override
    public void openDialogModeCompleted(TimEvent event) {
        this.datalessRequestCompleted(event, RequestType.OPEN_DIALOG_MODE);
    }

    @Override
    public void closeDialogModeCompleted(TimEvent event) {
        this.datalessRequestCompleted(event, RequestType.CLOSE_DIALOG_MODE);
    }

    /**
     * Follows a different rule from the earlier payload callbacks. On success it stores the
     * response and ends the wait only if SHOW_SIGNATURE_CAPTURE is awaited. On error it ends any
     * armed wait. Example: while awaiting TRANSACTION, this callback arrives with an exception,
     * waitForRequestCompleted returns, lastException holds that exception and
     * lastTransactionResponse stays null.
     */
    @Override
    public void showSignatureCaptureCompleted(TimEvent event,
            ShowSignatureCaptureResponse response) {
        synchronized (this) {

            if (this.notifyRequestType != null && !this.notifyRequestCompleted) {

                // Only the success path writes the slot. After an error the slot keeps the null
                // that prepareWait left there.
                if (event.getException() == null) {
                    this.lastShowSignatureCaptureResponse = response;

                    if (this.notifyRequestType == RequestType.SHOW_SIGNATURE_CAPTURE) {
                        this.notifyRequestCompleted = true;
                        this.notify();
                    }

                } else {
                    // Notify anyone, who is waiting for this request.
                    this.lastException = event.getException();
                    // This branch ignores notifyRequestType, so an error from this callback
                    // finishes whatever request is awaited.
                    this.notifyRequestCompleted = true;
                    this.notify();
                }
            }
        }
    }

    /**
     * Same success-or-error rule as showSignatureCaptureCompleted. On success only SHOW_DIALOG
     * completes the wait, and any error ends it.
     */
    @Override
    public void showDialogCompleted(TimEvent event, ShowDialogResponse response) {

        synchronized (this) {

            if (this.notifyRequestType != null && !this.notifyRequestCompleted) {

                if (event.getException() == null) {
                    this.lastShowDialogResponse = response;

                    if (this.notifyRequestType == RequestType.SHOW_DIALOG) {
                        this.notifyRequestCompleted = true;
                        this.notify();
                    }

                } else {
                    // Notify anyone, who is waiting for this request.
                    this.lastException = event.getException();
                    this.notifyRequestCompleted = true;
                    this.notify();
                }
            }
        }
    }

    /**
     * Same success-or-error rule. On success only SEND_CARD_COMMAND completes the wait, and any
     * error ends it.
     */
    @Override
    public void sendCardCommandCompleted(TimEvent event, List<CommandResponse> response) {

        synchronized (this) {

            if (this.notifyRequestType != null && !this.notifyRequestCompleted) {

                if (event.getException() == null) {
                    this.lastSendCardCommandResponse = response;

                    if (this.notifyRequestType == RequestType.SEND_CARD_COMMAND) {
                        this.notifyRequestCompleted = true;
                        this.notify();
                    }

                } else {
                    // Notify anyone, who is waiting for this request.
                    this.lastException = event.getException();
                    this.notifyRequestCompleted = true;
                    this.notify();
                }
            }
        }
    }

    /**
     * Treated as the completion of an awaited PRINT_ON_TERMINAL request. It carries no payload.
     */
    @Override
    public void printOnTerminal(TimEvent event) {
        this.datalessRequestCompleted(event, RequestType.PRINT_ON_TERMINAL);
    }

    /**
     * VAS information pushed by the terminal does not fill lastFinishCheckoutResponse and does not
     * affect the wait.
     */
    @Override
    public void vasInfo(Terminal terminal, VasCheckoutInformation vasInfo) {
        // Ignore this event.
    }

    /**
     * Same success-or-error rule. On success only BALANCE_INQUIRY completes the wait, and any
     * error ends it.
     */
    @Override
    public void balanceInquiryCompleted(TimEvent event, BalanceInquiryResponse response) {

        synchronized (this) {

            if (this.notifyRequestType != null && !this.notifyRequestCompleted) {

                if (event.getException() == null) {
                    this.lastBalanceInquiryResponse = response;

                    if (this.notifyRequestType == RequestType.BALANCE_INQUIRY) {
                        this.notifyRequestCompleted = true;
                        this.notify();
                    }

                } else {
                    // Notify anyone, who is waiting for this request.
                    this.lastException = event.getException();
                    this.notifyRequestCompleted = true;
                    this.notify();
                }
            }
        }
    }

    /**
     * Same success-or-error rule, filling the loyalty CardData slot. On success only LOYALTY_DATA
     * completes the wait.
     */
    @Override
    public void loyaltyDataCompleted(TimEvent event, CardData response) {

        synchronized (this) {

            if (this.notifyRequestType != null && !this.notifyRequestCompleted) {

                if (event.getException() == null) {
                    this.lastLoyaltyDataResponse = response;

                    if (this.notifyRequestType == RequestType.LOYALTY_DATA) {
                        this.notifyRequestCompleted = true;
                        this.notify();
                    }

                } else {
                    // Notify anyone, who is waiting for this request.
                    this.lastException = event.getException();
                    this.notifyRequestCompleted = true;
                    this.notify();
                }
            }
        }
    }

    /**
     * No payload. This ends an awaited START_CHECKOUT request.
     */
    @Override
    public void startCheckoutCompleted(TimEvent event) {
        this.datalessRequestCompleted(event, RequestType.START_CHECKOUT);
    }

    /**
     * Same success-or-error rule. On success only FINISH_CHECKOUT completes the wait, and any
     * error ends it.
     */
    @Override
    public void finishCheckoutCompleted(TimEvent event, VasCheckoutInformation response) {

        synchronized (this) {

            if (this.notifyRequestType != null && !this.notifyRequestCompleted) {

                if (event.getException() == null) {
                    this.lastFinishCheckoutResponse = response;

                    if (this.notifyRequestType == RequestType.FINISH_CHECKOUT) {
                        this.notifyRequestCompleted = true;
                        this.notify();
                    }

                } else {
                    // Notify anyone, who is waiting for this request.
                    this.lastException = event.getException();
                    this.notifyRequestCompleted = true;
                    this.notify();
                }
            }
        }
    }

    /**
     * Same success-or-error rule, storing the received list. On success only
     * PROVIDE_LOYALTY_BASKET completes the wait.
     */
    @Override
    public void provideLoyaltyBasketCompleted(TimEvent event, List<LoyaltyItem> response) {

        synchronized (this) {

            if (this.notifyRequestType != null && !this.notifyRequestCompleted) {

                if (event.getException() == null) {
                    this.lastProvideLoyaltyBasketResponse = response;

                    if (this.notifyRequestType == RequestType.PROVIDE_LOYALTY_BASKET) {
                        this.notifyRequestCompleted = true;
                        this.notify();
                    }

                } else {
                    // Notify anyone, who is waiting for this request.
                    this.lastException = event.getException();
                    this.notifyRequestCompleted = true;
                    this.notify();
                }
            }
        }
    }

    /**
     * Same success-or-error rule. On success only PROVIDE_VAS_RESULT completes the wait, and any
     * error ends it.
     */
    @Override
    public void provideVasResultCompleted(TimEvent event, VasResult response) {

        synchronized (this) {

            if (this.notifyRequestType != null && !this.notifyRequestCompleted) {

                if (event.getException() == null) {
                    this.lastProvideVasResultResponse = response;

                    if (this.notifyRequestType == RequestType.PROVIDE_VAS_RESULT) {
                        this.notifyRequestCompleted = true;
                        this.notify();
                    }

                } else {
                    // Notify anyone, who is waiting for this request.
                    this.lastException = event.getException();
                    this.notifyRequestCompleted = true;
                    this.notify();
                }
            }
        }
    }

    /**
     * Same success-or-error rule, storing the alias string. On success only REQUEST_ALIAS
     * completes the wait.
     */
    @Override
    public void requestAliasCompleted(TimEvent event, String response) {

        synchronized (this) {

            if (this.notifyRequestType != null && !this.notifyRequestCompleted) {

                if (event.getException() == null) {
                    this.lastRequestAliasResponse = response;

                    if (this.notifyRequestType == RequestType.REQUEST_ALIAS) {
                        this.notifyRequestCompleted = true;
                        this.notify();
                    }

                } else {
                    // Notify anyone, who is waiting for this request.
                    this.lastException = event.getException();
                    this.notifyRequestCompleted = true;
                    this.notify();
                }
            }
        }
    }
}
