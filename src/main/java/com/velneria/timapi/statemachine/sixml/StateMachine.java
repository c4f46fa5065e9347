/*
 * Runs the terminal protocol for one BackendSixml: the condition and action methods here fill in
 * AbstractContext's hooks, all marked @Override, and the inherited state logic chooses among them.
 * Requests that carry caller data come in through setters and wait in single-use fields until the
 * matching action takes them, stamps a fresh sequence number and sends them. Incoming messages are
 * handed in through setLastReceivedMessage; the actionProcess handlers then convert that node to
 * API objects and report to the backend through its notify methods, or through failRunningRequest.
 * One pendingRequest slot and a separate cancel flag remember what the caller asked for. Three
 * TimerTask fields drive the request timeout, the keep-alive check and the keep-alive disconnect,
 * and each raises its event while holding this object's monitor.
 */
package com.velneria.timapi.statemachine.sixml;

import com.velneria.timapi.FeaturesSixml;
import com.velneria.timapi.Terminal;
import com.velneria.timapi.backends.BackendSixml;
import com.velneria.timapi.constants.RequestType;
import com.velneria.timapi.constants.StatusFunctions;
import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;
import com.velneria.timapi.protocol.constants.sixml.Function;
import com.velneria.timapi.protocol.sixml.Notification_AmtAdjustment;
import com.velneria.timapi.protocol.sixml.Notification_Cancel;
import com.velneria.timapi.protocol.sixml.Request_Activate;
import com.velneria.timapi.protocol.sixml.Request_ApplicationInformation;
import com.velneria.timapi.protocol.sixml.Request_Balance;
import com.velneria.timapi.protocol.sixml.Request_BalanceInquiry;
import com.velneria.timapi.protocol.sixml.Request_ChangeSettings;
import com.velneria.timapi.protocol.sixml.Request_Commit;
import com.velneria.timapi.protocol.sixml.Request_CounterRequest;
import com.velneria.timapi.protocol.sixml.Request_DccRates;
import com.velneria.timapi.protocol.sixml.Request_Deactivate;
import com.velneria.timapi.protocol.sixml.Request_HardwareInformation;
import com.velneria.timapi.protocol.sixml.Request_InitTransaction;
import com.velneria.timapi.protocol.sixml.Request_Login;
import com.velneria.timapi.protocol.sixml.Request_LoyaltyData;
import com.velneria.timapi.protocol.sixml.Request_PrintOnTerminal;
import com.velneria.timapi.protocol.sixml.Request_ProvideLoyaltyBasket;
import com.velneria.timapi.protocol.sixml.Request_ProvideVasResult;
import com.velneria.timapi.protocol.sixml.Request_ReceiptRequest;
import com.velneria.timapi.protocol.sixml.Request_SendCardCommand;
import com.velneria.timapi.protocol.sixml.Request_ShowDialog;
import com.velneria.timapi.protocol.sixml.Request_ShowSignatureCapture;
import java.util.Date;
import java.util.TimerTask;
import java.util.logging.Logger;
import com.velneria.timapi.ActivateResponse;
import com.velneria.timapi.EcrInfo;
import com.velneria.timapi.TimException;
import com.velneria.timapi.constants.ResultCode;
import com.velneria.timapi.protocol.constants.sixml.EcrInfoType;
import com.velneria.timapi.protocol.sixml.EcrData;
import com.velneria.timapi.protocol.sixml.Notification_KeepAlive;
import com.velneria.timapi.protocol.sixml.Request_AdjustReservation;
import com.velneria.timapi.protocol.sixml.Request_AuthorizeCredit;
import com.velneria.timapi.protocol.sixml.Request_AuthorizeDeposit;
import com.velneria.timapi.protocol.sixml.Request_CancelReservation;
import com.velneria.timapi.protocol.sixml.Request_CashAdvance;
import com.velneria.timapi.protocol.sixml.Request_CollectPoints;
import com.velneria.timapi.protocol.sixml.Request_Combined;
import com.velneria.timapi.protocol.sixml.Request_Credit;
import com.velneria.timapi.protocol.sixml.Request_FeatureRequest;
import com.velneria.timapi.protocol.sixml.Request_FinalizePurchase;
import com.velneria.timapi.protocol.sixml.Request_Giro;
import com.velneria.timapi.protocol.sixml.Request_LoadVoucher;
import com.velneria.timapi.protocol.sixml.Request_Logout;
import com.velneria.timapi.protocol.sixml.Request_PreAuthorization;
import com.velneria.timapi.protocol.sixml.Request_Purchase;
import com.velneria.timapi.protocol.sixml.Request_PurchaseForcedAcceptance;
import com.velneria.timapi.protocol.sixml.Request_PurchaseMailOrdered;
import com.velneria.timapi.protocol.sixml.Request_PurchasePhoneAuthorized;
import com.velneria.timapi.protocol.sixml.Request_PurchasePhoneOrdered;
import com.velneria.timapi.protocol.sixml.Request_PurchaseReservation;
import com.velneria.timapi.protocol.sixml.Request_PurchaseReservationPhoneAuthorized;
import com.velneria.timapi.protocol.sixml.Request_PurchaseWithCashback;
import com.velneria.timapi.protocol.sixml.Request_Reboot;
import com.velneria.timapi.protocol.sixml.Request_Reconciliation;
import com.velneria.timapi.protocol.sixml.Request_Reconfig;
import com.velneria.timapi.protocol.sixml.Request_Reservation;
import com.velneria.timapi.protocol.sixml.Request_Reversal;
import com.velneria.timapi.protocol.sixml.Request_Rollback;
import com.velneria.timapi.protocol.sixml.Request_SoftwareUpdate;
import com.velneria.timapi.protocol.sixml.Request_SystemInformation;
import com.velneria.timapi.protocol.sixml.Response_Activate;
import java.util.logging.Level;
import com.velneria.timapi.Application;
import com.velneria.timapi.BalanceResponse;
import com.velneria.timapi.Brands;
import com.velneria.timapi.Counters;
import com.velneria.timapi.CurrencyItem;
import com.velneria.timapi.DeactivateResponse;
import com.velneria.timapi.ErrorMessages;
import com.velneria.timapi.Features;
import com.velneria.timapi.FeaturesHardware;
import com.velneria.timapi.FeaturesPayment;
import com.velneria.timapi.PrintData;
import com.velneria.timapi.constants.AdminFunctions;
import com.velneria.timapi.constants.Currency;
import com.velneria.timapi.constants.DialogFunctions;
import com.velneria.timapi.constants.FinancialTransactions;
import com.velneria.timapi.constants.Guides;
import com.velneria.timapi.constants.NonFinancialTransactions;
import com.velneria.timapi.constants.ProtocolLevel;
import com.velneria.timapi.protocol.constants.sixml.CurrencyType;
import com.velneria.timapi.protocol.constants.sixml.FeatureType;
import com.velneria.timapi.protocol.constants.sixml.OptionType;
import com.velneria.timapi.protocol.constants.sixml.PaymentProtocol;
import com.velneria.timapi.protocol.sixml.AdditionalErrorInfo;
import com.velneria.timapi.protocol.sixml.Brand;
import com.velneria.timapi.protocol.sixml.Feature;
import com.velneria.timapi.protocol.sixml.ProtocolOption;
import com.velneria.timapi.protocol.sixml.Response_ApplicationInformation;
import com.velneria.timapi.protocol.sixml.Response_Balance;
import com.velneria.timapi.protocol.sixml.Response_Commit;
import com.velneria.timapi.protocol.sixml.Response_CounterRequest;
import com.velneria.timapi.protocol.sixml.Response_DccRates;
import com.velneria.timapi.protocol.sixml.Response_Deactivate;
import com.velneria.timapi.protocol.sixml.Response_Error;
import com.velneria.timapi.protocol.sixml.Response_FeatureRequest;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import com.velneria.timapi.CardData;
import com.velneria.timapi.ConfigData;
import com.velneria.timapi.Hardware;
import com.velneria.timapi.HardwareInformationResponse;
import com.velneria.timapi.NetworkInformation;
import com.velneria.timapi.ReceiptRequestResponse;
import com.velneria.timapi.ReconciliationResponse;
import com.velneria.timapi.SystemInformationResponse;
import com.velneria.timapi.constants.KernelType;
import com.velneria.timapi.constants.SettingType;
import com.velneria.timapi.constants.UpdateStatus;
import com.velneria.timapi.protocol.constants.sixml.HardwareType;
import com.velneria.timapi.protocol.constants.sixml.SecurityStatus;
import com.velneria.timapi.protocol.sixml.KernelVersion;
import com.velneria.timapi.protocol.sixml.ReceiptHeader;
import com.velneria.timapi.protocol.sixml.Response_HardwareInformation;
import com.velneria.timapi.protocol.sixml.Response_InitTransaction;
import com.velneria.timapi.protocol.sixml.Response_ReceiptRequest;
import com.velneria.timapi.protocol.sixml.Response_Reconciliation;
import com.velneria.timapi.protocol.sixml.Response_Reconfig;
import com.velneria.timapi.protocol.sixml.Response_Rollback;
import com.velneria.timapi.protocol.sixml.Response_SoftwareUpdate;
import com.velneria.timapi.protocol.sixml.Response_SystemInformation;
import com.velneria.timapi.protocol.sixml.Setting;
import com.velneria.timapi.protocol.sixml.Statistic;
import com.velneria.timapi.Amount;
import com.velneria.timapi.TransactionResponse;
import com.velneria.timapi.constants.TransactionType;
import com.velneria.timapi.protocol.sixml.Response_AdjustReservation;
import com.velneria.timapi.protocol.sixml.Response_AuthorizeCredit;
import com.velneria.timapi.protocol.sixml.Response_AuthorizeDeposit;
import com.velneria.timapi.protocol.sixml.Response_CancelReservation;
import com.velneria.timapi.protocol.sixml.Response_CashAdvance;
import com.velneria.timapi.protocol.sixml.Response_CollectPoints;
import com.velneria.timapi.protocol.sixml.Response_Combined;
import com.velneria.timapi.protocol.sixml.Response_Credit;
import com.velneria.timapi.protocol.sixml.Response_FinalizePurchase;
import com.velneria.timapi.protocol.sixml.Response_Giro;
import com.velneria.timapi.protocol.sixml.Response_LoadVoucher;
import com.velneria.timapi.protocol.sixml.Response_PreAuthorization;
import com.velneria.timapi.protocol.sixml.Response_Purchase;
import com.velneria.timapi.protocol.sixml.Response_PurchaseForcedAcceptance;
import com.velneria.timapi.protocol.sixml.Response_PurchaseMailOrdered;
import com.velneria.timapi.protocol.sixml.Response_PurchasePhoneAuthorized;
import com.velneria.timapi.protocol.sixml.Response_PurchasePhoneOrdered;
import com.velneria.timapi.protocol.sixml.Response_PurchaseReservation;
import com.velneria.timapi.protocol.sixml.Response_PurchaseReservationPhoneAuthorized;
import com.velneria.timapi.protocol.sixml.Response_PurchaseWithCashback;
import com.velneria.timapi.protocol.sixml.Response_Reservation;
import com.velneria.timapi.protocol.sixml.Response_Reversal;
import com.velneria.timapi.TerminalStatus;
import com.velneria.timapi.backends.Backend;
import com.velneria.timapi.protocol.constants.sixml.CardReaderStatus;
import com.velneria.timapi.protocol.constants.sixml.ConnectionStatus;
import com.velneria.timapi.protocol.constants.sixml.ManagementStatus;
import com.velneria.timapi.protocol.constants.sixml.SleepModeStatus;
import com.velneria.timapi.protocol.constants.sixml.TransactionStatus;
import com.velneria.timapi.protocol.sixml.DisplayLine;
import com.velneria.timapi.protocol.sixml.Notification_LicenseChanged;
import com.velneria.timapi.protocol.sixml.Notification_TerminalStatus;
import com.velneria.timapi.statemachine.sixml.states.ErrorState;
import com.velneria.timapi.BalanceInquiryResponse;
import com.velneria.timapi.LoyaltyItem;
import com.velneria.timapi.VasResult;
import com.velneria.timapi.constants.VasInfoListType;
import com.velneria.timapi.protocol.constants.sixml.VasInfoType;
import com.velneria.timapi.protocol.sixml.Notification_HoldCommit;
import com.velneria.timapi.protocol.sixml.Notification_VasInfo;
import com.velneria.timapi.protocol.sixml.Request_ActivateServiceMenu;
import com.velneria.timapi.protocol.sixml.Request_CloseMaintenanceWindow;
import com.velneria.timapi.protocol.sixml.Request_CloseReader;
import com.velneria.timapi.protocol.sixml.Request_EjectCard;
import com.velneria.timapi.protocol.sixml.Request_FinishCheckout;
import com.velneria.timapi.protocol.sixml.Request_OpenMaintenanceWindow;
import com.velneria.timapi.protocol.sixml.Request_OpenReader;
import com.velneria.timapi.protocol.sixml.Request_StartCheckout;
import com.velneria.timapi.protocol.sixml.Response_BalanceInquiry;
import com.velneria.timapi.protocol.sixml.Response_FinishCheckout;
import com.velneria.timapi.protocol.sixml.Response_LoyaltyData;
import com.velneria.timapi.protocol.sixml.Response_ProvideLoyaltyBasket;
import com.velneria.timapi.protocol.sixml.Response_ProvideVasResult;
import com.velneria.timapi.protocol.sixml.Response_StartCheckout;
import com.velneria.timapi.protocol.sixml.VasInformation;
import com.velneria.timapi.CommandResponse;
import com.velneria.timapi.ShowDialogResponse;
import com.velneria.timapi.ShowSignatureCaptureResponse;
import com.velneria.timapi.protocol.constants.sixml.ImageFileFormat;
import com.velneria.timapi.protocol.constants.sixml.Reason;
import com.velneria.timapi.protocol.sixml.Request_CloseDialogMode;
import com.velneria.timapi.protocol.sixml.Request_OpenDialogMode;
import com.velneria.timapi.protocol.sixml.ResourceInformation;
import com.velneria.timapi.protocol.sixml.Response_PrintOnTerminal;
import com.velneria.timapi.protocol.sixml.Response_SendCardCommand;
import com.velneria.timapi.protocol.sixml.Response_ShowDialog;
import com.velneria.timapi.protocol.sixml.Response_ShowSignatureCapture;
import com.velneria.timapi.protocol.sixml.SignatureInformation;


public class StateMachine extends AbstractContext {

    /**
     * Equals this class's package name; nothing in this class reads it.
     */
    public static final String LOGGER_NAME = StateMachine.class.getPackage().getName();
    /**
     * Passed as the source-class argument to every logger.entering and logger.exiting call in this
     * class.
     */
    public static final String CLASS_NAME = StateMachine.class.getCanonicalName();

    /**
     * Set once in the constructor, which rejects null. Every send, notification, settings lookup
     * and result report goes through this backend.
     */
    private final BackendSixml backend;

    /**
     * Single slot for the request type the caller asked for. Each actionSetPending method
     * overwrites it, so only the latest type survives, and actionClearPendingEvent empties it. The
     * conditionHasPending methods compare against it.
     */
    private RequestType pendingRequest = null;
    /**
     * Kept apart from pendingRequest so that a cancel can be pending at the same time as a
     * request. Only actionSetPendingCancel and actionClearPendingCancel change it.
     */
    private boolean hasPendingCancel = false;
    /**
     * This field and the request fields below it are filled by their setters and read by the
     * matching action, and most of those actions set the field back to null before sending. Where
     * an action calls setSequenceNumber on the stored object, a field still null at that point
     * ends in a NullPointerException; actionCommit instead falls back to a new Request_Commit.
     */
    private Request_ChangeSettings requestChangeSettings = null;
    private Request_CounterRequest requestCounterRequest = null;
    private Request_Login requestLogin = null;
    private Request_ReceiptRequest requestReceiptRequest = null;
    private Request_ShowSignatureCapture requestShowSignatureCapture = null;
    private Request_ShowDialog requestShowDialog = null;
    private Request_SendCardCommand requestSendCardCommand = null;
    private Request_PrintOnTerminal requestPrintOnTerminal = null;
    /**
     * Sent by actionCancel as a notification, so it never gets a sequence number.
     */
    private Notification_Cancel notificationCancel = null;
    private Request_InitTransaction requestInitTransaction = null;
    private Request_Commit requestCommit = null;
    /**
     * Sent by actionAmtAdjustment as a notification; like notificationCancel it gets no sequence
     * number.
     */
    private Notification_AmtAdjustment notificationAmtAdjustment = null;
    /**
     * Typed only as SixmlMessage because it holds any one of the transaction request classes.
     * actionTransaction finds the concrete class with instanceof.
     */
    private SixmlMessage requestTransaction = null;
    private Request_BalanceInquiry requestBalanceInquiry = null;
    private Request_LoyaltyData requestLoyaltyData = null;
    /**
     * Read and cleared by actionProvideLoyaltyBasket.
     */
    private Request_ProvideLoyaltyBasket requestProvideLoyaltyData = null;
    private Request_ProvideVasResult requestProvideVasResult = null;

    /**
     * Holds the last Request_Commit or Request_Rollback kept for resending. It is set only when
     * the terminal features report request repetition and the repetition setting is above zero.
     * conditionCanRepeatRequest tests it, and actionRepeatRequest releases it once the repeat
     * count reaches the setting.
     */
    private SixmlMessage repeatMessage = null;
    /**
     * Raw node of the latest incoming message. Every actionProcess handler and
     * conditionTransactionNoCommit parse this one node instead of taking a parameter, so it must
     * be set before the matching method runs.
     */
    private XmlNode lastReceivedMessage = null;
    /**
     * Epoch milliseconds of the last actionRunAwayProtection call, or null if it has never run.
     * conditionRunAwayProtection measures its window from this value.
     */
    private Long runAwayTime = null;

    /**
     * Timeout task currently armed, or null. The 30, 120 and 180 second timeouts all share this
     * field, so arming one cancels whichever was armed before and only one is live at a time.
     */
    private TimerTask taskTimeout = null;
    /**
     * Scheduled by armKeepAliveTimeout to raise eventKeepAliveTimeout after 22000 ms. It is null
     * when not armed and is cleared again by the task as it fires.
     */
    private TimerTask taskKeepAliveDisconnect = null;
    /**
     * Scheduled by armKeepAliveTimer to raise eventKeepAliveTimer after 10000 ms. The task re-arms
     * itself each time it runs.
     */
    private TimerTask taskKeepAliveCheck = null;
    /**
     * Set by actionProcessNotificationStatusChanged when one status notification moves the
     * transaction status from BUSY to IDLE while a request is pending and the backend holds no
     * pending message. Any other status notification resets it to false.
     */
    private boolean trxStateChangedBusyToIdle = false;

    /**
     * Rejects a null backend with an IllegalArgumentException before anything else, because the
     * logger name below is derived from it.
     */
    public StateMachine(BackendSixml iBackend) {
        super();
        if (iBackend == null) {
            throw new IllegalArgumentException();
        }
        backend = iBackend;
        // The inherited logger is named after the terminal's logger name, followed by the rest of
        // this package's name. That rest starts after as many characters as Terminal.LOGGER_NAME
        // has, so the package name is expected to begin with that prefix.
        logger = Logger.getLogger(iBackend.getTerminal().getLoggerName() + getClass().getPackage().
                getName().substring(Terminal.LOGGER_NAME.length()));

        logger.entering(CLASS_NAME, "<constructor>");
        logger.exiting(CLASS_NAME, "<constructor>");
    }

    /**
     * Cancels all three timer tasks so that none of them raises an event into this object after
     * disposal. Backend.sharedTimer itself is not touched.
     */
    public void dispose() {
        logger.entering(CLASS_NAME, "dispose");

        cancelTaskTimeout();
        cancelTaskKeepAliveCheck();
        cancelTaskKeepAliveDisconnect();

        logger.exiting(CLASS_NAME, "dispose");
    }

    public BackendSixml getBackend() {
        return backend;
    }

    public XmlNode getLastReceivedMessage() {
        return lastReceivedMessage;
    }
    /**
     * Must be called with the incoming node before the state logic runs the process handler or
     * condition that reads it. Those methods read this field rather than taking the node as a
     * parameter.
     */
    public void setLastReceivedMessage(XmlNode iMessage) {
        lastReceivedMessage = iMessage;
    }

    /**
     * A second call before actionChangeSettings runs replaces the first request, which is then
     * never sent.
     */
    public void setRequestChangeSettings(Request_ChangeSettings iRequest) {
        requestChangeSettings = iRequest;
    }

    public void setRequestCounterRequest(Request_CounterRequest iRequest) {
        requestCounterRequest = iRequest;
    }

    /**
     * Also filled by actionSetDefaultLoginRequest. While the request waits here,
     * actionProcessResponseFeatureRequest rewrites its auto-commit and protocol-level options. It
     * must therefore be stored before the feature reply is processed for those edits to reach it.
     */
    public void setRequestLogin(Request_Login iRequest) {
        requestLogin = iRequest;
    }

    public void setRequestReceiptRequest(Request_ReceiptRequest iRequest) {
        requestReceiptRequest = iRequest;
    }

    public void setRequestShowSignatureCapture(Request_ShowSignatureCapture iRequest) {
        requestShowSignatureCapture = iRequest;
    }

    public void setRequestShowDialog(Request_ShowDialog iRequest) {
        requestShowDialog = iRequest;
    }

    public void setRequestSendCardCommand(Request_SendCardCommand iRequest) {
        requestSendCardCommand = iRequest;
    }

    public void setRequestPrintOnTerminal(Request_PrintOnTerminal iRequest) {
        requestPrintOnTerminal = iRequest;
    }

    public void setNotificationCancel(Notification_Cancel iNotification) {
        notificationCancel = iNotification;
    }

    public void setRequestInitTransaction(Request_InitTransaction iRequest) {
        requestInitTransaction = iRequest;
    }

    /**
     * Accepts any message. Only the transaction request classes tested in actionTransaction can be
     * sent, and any other class makes that action throw.
     */
    public void setRequestTransaction(SixmlMessage iRequest) {
        requestTransaction = iRequest;
    }

    public void setRequestBalanceInquiry(Request_BalanceInquiry iRequest) {
        requestBalanceInquiry = iRequest;
    }

    public void setRequestLoyaltyData(Request_LoyaltyData iRequest) {
        requestLoyaltyData = iRequest;
    }

    public void setRequestProvideLoyaltyData(Request_ProvideLoyaltyBasket iRequest) {
        requestProvideLoyaltyData = iRequest;
    }

    public void setRequestProvideVasResult(Request_ProvideVasResult iRequest) {
        requestProvideVasResult = iRequest;
    }

    /**
     * Optional: when nothing is stored, actionCommit sends a default Request_Commit.
     */
    public void setRequestCommit(Request_Commit iRequest) {
        requestCommit = iRequest;
    }

    public void setNotificationAmtAdjustment(Notification_AmtAdjustment iNotification) {
        notificationAmtAdjustment = iNotification;
    }

    /**
     * Stays true until clearTrxStateChangeBusyToIdle is called or the next status notification
     * recomputes it.
     */
    public boolean trxStateChangedBusyToIdle() {
        return trxStateChangedBusyToIdle;
    }

    public void clearTrxStateChangeBusyToIdle() {
        trxStateChangedBusyToIdle = false;
    }

    /**
     * This and the other auto-* conditions read the terminal settings on every call instead of
     * caching them, so a settings change applies at the next evaluation.
     */
    @Override
    public boolean conditionIsEnabledAutoConnect() {
        return backend.getTerminal().getSettings().isAutoConnect();
    }

    @Override
    public boolean conditionIsEnabledAutoLogin() {
        return backend.getTerminal().getSettings().isAutoLogin();
    }

    @Override
    public boolean conditionIsEnabledFetchBrands() {
        return backend.getTerminal().getSettings().isFetchBrands();
    }

    @Override
    public boolean conditionIsEnabledAutoActivate() {
        return backend.getTerminal().getSettings().isAutoActivate();
    }

    @Override
    public boolean conditionIsEnabledAutoCommit() {
        return backend.getTerminal().getSettings().isAutoCommit();
    }

    @Override
    public boolean conditionIsEnabledAutoDeactivate() {
        return backend.getTerminal().getSettings().isAutoDeactivate();
    }

    @Override
    public boolean conditionIsEnabledAutoLogout() {
        return backend.getTerminal().getSettings().isAutoLogout();
    }

    @Override
    public boolean conditionIsEnabledAutoDisconnect() {
        return backend.getTerminal().getSettings().isAutoDisconnect();
    }

    /**
     * False while backend.getFeatures() is null; actionProcessResponseFeatureRequest is where this
     * class stores features.
     */
    @Override
    public boolean conditionHasTerminalFeatures() {
        return backend.getFeatures() != null;
    }

    /**
     * Exact match on SUPPORTED. A terminal that reports MANDATORY makes this false and
     * conditionMandatoryFeatureAutoCommit true, so the two never both hold.
     */
    @Override
    public boolean conditionSupportedFeatureAutoCommit() {
        return (backend.getFeatures() != null) &&
                (backend.getFeatures().getSixml().getAutoCommit() == FeaturesSixml.Support.SUPPORTED);
    }

    @Override
    public boolean conditionMandatoryFeatureAutoCommit() {
        return (backend.getFeatures() != null) &&
                (backend.getFeatures().getSixml().getAutoCommit() == FeaturesSixml.Support.MANDATORY);
    }

    /**
     * Returns false when no features are known. Application information is therefore reported as
     * unsupported only after a feature reply leaves APPLICATION_INFORMATION out of the status
     * functions.
     */
    @Override
    public boolean conditionIsApplicationInformationNotSupported() {
        return (backend.getFeatures() != null) &&
                (!backend.getFeatures().getSixml().getStatusFunctions().contains(StatusFunctions.APPLICATION_INFORMATION));
    }

    /**
     * True while a commit or rollback is kept for repetition. See actionRepeatRequest for when it
     * is released.
     */
    @Override
    public boolean conditionCanRepeatRequest() {
        return repeatMessage != null;
    }

    /**
     * True for any pending request type, including the types that the other conditions test one by
     * one.
     */
    @Override
    public boolean conditionHasPendingEvent() {
        return pendingRequest != null;
    }

    @Override
    public boolean conditionHasPendingActivate() {
        return pendingRequest == RequestType.ACTIVATE;
    }

    @Override
    public boolean conditionHasPendingApplicationInformation() {
        return pendingRequest == RequestType.APPLICATION_INFORMATION;
    }

    @Override
    public boolean conditionHasPendingBalance() {
        return pendingRequest == RequestType.BALANCE;
    }

    @Override
    public boolean conditionHasPendingChangeSettings() {
        return pendingRequest == RequestType.CHANGE_SETTINGS;
    }

    @Override
    public boolean conditionHasPendingCommit() {
        return pendingRequest == RequestType.COMMIT;
    }

    @Override
    public boolean conditionHasPendingCounterRequest() {
        return pendingRequest == RequestType.COUNTER_REQUEST;
    }

    @Override
    public boolean conditionHasPendingDccRates() {
        return pendingRequest == RequestType.DCC_RATES;
    }

    @Override
    public boolean conditionHasPendingDeactivate() {
        return pendingRequest == RequestType.DEACTIVATE;
    }

    @Override
    public boolean conditionHasPendingHardwareInformation() {
        return pendingRequest == RequestType.HARDWARE_INFORMATION;
    }

    @Override
    public boolean conditionHasPendingInitTransaction() {
        return pendingRequest == RequestType.INIT_TRANSACTION;
    }

    @Override
    public boolean conditionHasPendingLogin() {
        return pendingRequest == RequestType.LOGIN;
    }

    @Override
    public boolean conditionHasPendingLogout() {
        return pendingRequest == RequestType.LOGOUT;    }

    @Override
    public boolean conditionHasPendingReboot() {
        return pendingRequest == RequestType.REBOOT;
    }

    @Override
    public boolean conditionHasPendingReceiptRequest() {
        return pendingRequest == RequestType.RECEIPT_REQUEST;
    }

    @Override
    public boolean conditionHasPendingReconfig() {
        return pendingRequest == RequestType.RECONFIG;
    }

    @Override
    public boolean conditionHasPendingReconciliation() {
        return pendingRequest == RequestType.RECONCILIATION;
    }

    @Override
    public boolean conditionHasPendingSoftwareUpdate() {
        return pendingRequest == RequestType.SOFTWARE_UPDATE;
    }

    @Override
    public boolean conditionHasPendingSystemInformation() {
        return pendingRequest == RequestType.SYSTEM_INFORMATION;
    }

    @Override
    public boolean conditionHasPendingTransaction() {
        return pendingRequest == RequestType.TRANSACTION;
    }

    @Override
    public boolean conditionHasPendingLoyaltyData() {
        return pendingRequest == RequestType.LOYALTY_DATA;
    }

    @Override
    public boolean conditionHasPendingStartCheckout() {
        return pendingRequest == RequestType.START_CHECKOUT;
    }

    @Override
    public boolean conditionHasPendingFinishCheckout() {
        return pendingRequest == RequestType.FINISH_CHECKOUT;
    }

    @Override
    public boolean conditionHasPendingProvideLoyaltyBasket() {
        return pendingRequest == RequestType.PROVIDE_LOYALTY_BASKET;
    }

    @Override
    public boolean conditionHasPendingProvideVasResult() {
        return pendingRequest == RequestType.PROVIDE_VAS_RESULT;
    }
    @Override
    public boolean conditionHasPendingCancel() {
        return hasPendingCancel;
    }

    /**
     * Decides, from the Function attribute of the last received message, whether the finished
     * transaction goes without a commit. No message at all counts as no commit. The reservation,
     * authorization, balance-inquiry, cash-advance, voucher, points and reversal functions give
     * true. Credit, combined, giro and the purchase family give false. Any other function throws
     * IllegalArgumentException, which reaches the caller of the condition.
     */
    @Override
    public boolean conditionTransactionNoCommit() {
        boolean rv = false;
        if (lastReceivedMessage == null) {
            rv = true;
        } else {
            // Function.withValue maps the attribute text to the enum; what happens with a missing
            // or unknown attribute is decided there.
            String functionStr = lastReceivedMessage.getAttributes().get("Function");
            Function function = Function.withValue(functionStr);
            switch (function) {
                case ADJUST_RESERVATION:
                case AUTHORIZE_CREDIT:
                case AUTHORIZE_DEPOSIT:
                case BALANCE_INQUIRY:
                case CANCEL_RESERVATION:
                case CASH_ADVANCE:
                case COLLECT_POINTS:
                case LOAD_VOUCHER:
                case PRE_AUTHORIZATION:
                case RESERVATION:
                case REVERSAL:
                    rv = true;
                    break;
                case CREDIT:
                case COMBINED:
                case GIRO:
                case FINALIZE_PURCHASE:
                case PURCHASE:
                case PURCHASE_FORCED_ACCEPTANCE:
                case PURCHASE_PHONE_AUTHORIZED:
                case PURCHASE_PHONE_ORDERED:
                case PURCHASE_MAIL_ORDERED:
                case PURCHASE_RESERVATION:
                case PURCHASE_WITH_CASHBACK:
                case PURCHASE_RESERVATION_PHONE_AUTHORIZED:
                    break;
                default:
                    throw new IllegalArgumentException();
            }
        }
        return rv;
    }

    /**
     * True only within 1000 ms of the last actionRunAwayProtection. Example: stamped at 5000 ms
     * and checked at 5600 ms, the difference 600 is below 1000, so the result is true; checked at
     * 6200 ms it is 1200, so false. Before any stamp, runAwayTime is null and the result is false.
     */
    @Override
    public boolean conditionRunAwayProtection() {
        return runAwayTime != null && (new Date().getTime() - runAwayTime) < 1000;
    }

    /**
     * Every method here that sends a Request_ message follows the same order. The sequence number
     * is taken right before the send, so the numbers follow send order. armKeepAliveTimer runs
     * afterwards and moves the keep-alive check to 10000 ms after this latest send. This request
     * also carries the terminal's user id.
     */
    @Override
    public void actionActivate() throws Exception {
        logger.entering(CLASS_NAME, "actionActivate");

        Request_Activate request = new Request_Activate();
        request.setSequenceNumber(backend.consumeNextSequenceNumber());
        request.setUsrId(new Long(backend.getTerminal().getUserId()));

        backend.sendMessage(request);
        armKeepAliveTimer();

        logger.exiting(CLASS_NAME, "actionActivate");
    }

    /**
     * Carries nothing but the sequence number; actionProcessResponseApplicationInformation handles
     * the reply.
     */
    @Override
    public void actionApplicationInformation() throws Exception {
        logger.entering(CLASS_NAME, "actionApplicationInformation");

        Request_ApplicationInformation request = new Request_ApplicationInformation();
        request.setSequenceNumber(backend.consumeNextSequenceNumber());

        backend.sendMessage(request);
        armKeepAliveTimer();

        logger.exiting(CLASS_NAME, "actionApplicationInformation");
    }

    /**
     * A new Request_Balance is built on each call; actionProcessResponseBalance handles the reply.
     */
    @Override
    public void actionBalance() throws Exception {
        logger.entering(CLASS_NAME, "actionBalance");

        Request_Balance request = new Request_Balance();
        request.setSequenceNumber(backend.consumeNextSequenceNumber());

        backend.sendMessage(request);
        armKeepAliveTimer();

        logger.exiting(CLASS_NAME, "actionBalance");
    }

    /**
     * Takes the stored cancel notification and clears the field before sending. A second run
     * without a new setNotificationCancel therefore passes null to sendNotification. Unlike the
     * request senders, this method takes no sequence number and does not re-arm the keep-alive
     * check.
     */
    @Override
    public void actionCancel() throws Exception {
        logger.entering(CLASS_NAME, "actionCancel");

        Notification_Cancel notification = notificationCancel;
        notificationCancel = null;
        backend.sendNotification(notification);

        logger.exiting(CLASS_NAME, "actionCancel");
    }

    /**
     * The field is cleared before the sequence number is set and the request sent, so a failure in
     * either step does not leave the request stored for a second attempt.
     */
    @Override
    public void actionChangeSettings() throws Exception {
        logger.entering(CLASS_NAME, "actionChangeSettings");

        Request_ChangeSettings request = requestChangeSettings;
        requestChangeSettings = null;
        request.setSequenceNumber(backend.consumeNextSequenceNumber());

        backend.sendMessage(request);
        armKeepAliveTimer();

        logger.exiting(CLASS_NAME, "actionChangeSettings");
    }

    /**
     * Sends the stored commit or, if none was stored, an empty Request_Commit. The sent object may
     * be kept in repeatMessage, so a later actionRepeatRequest resends this very object with only
     * its repeat counter changed.
     */
    @Override
    public void actionCommit() throws Exception {
        logger.entering(CLASS_NAME, "actionCommit");

        Request_Commit request = requestCommit;
        requestCommit = null;

        if (request == null) {
            request = new Request_Commit();
        }
        request.setSequenceNumber(backend.consumeNextSequenceNumber());

        backend.sendMessage(request);
        armKeepAliveTimer();

        // Both tests are needed: the terminal must report request repetition, and the local
        // setting must allow at least one repeat. Features can still be null here if no feature
        // reply has been processed yet.
        if ((getBackend().getFeatures() != null) && getBackend().getFeatures().getSixml().getRequestRepetition()) {
            if (getBackend().getTerminal().getSettings().getRequestRepetition() > 0) {
                repeatMessage = request;
            }
        }

        logger.exiting(CLASS_NAME, "actionCommit");
    }

    /**
     * Counter requests carry caller data, so the request comes from setRequestCounterRequest and
     * is consumed here.
     */
    @Override
    public void actionCounterRequest() throws Exception {
        logger.entering(CLASS_NAME, "actionCounterRequest");

        Request_CounterRequest request = requestCounterRequest;
        requestCounterRequest = null;
        request.setSequenceNumber(backend.consumeNextSequenceNumber());

        backend.sendMessage(request);
        armKeepAliveTimer();

        logger.exiting(CLASS_NAME, "actionCounterRequest");
    }

    /**
     * Built fresh on each call; the reply is handled by actionProcessResponseDccRates.
     */
    @Override
    public void actionDccRates() throws Exception {
        logger.entering(CLASS_NAME, "actionDccRates");

        Request_DccRates request = new Request_DccRates();
        request.setSequenceNumber(backend.consumeNextSequenceNumber());

        backend.sendMessage(request);
        armKeepAliveTimer();

        logger.exiting(CLASS_NAME, "actionDccRates");
    }

    /**
     * Built fresh on each call; the reply is converted by actionProcessResponseDeactivate into
     * print data and counters.
     */
    @Override
    public void actionDeactivate() throws Exception {
        logger.entering(CLASS_NAME, "actionDeactivate");

        Request_Deactivate request = new Request_Deactivate();
        request.setSequenceNumber(backend.consumeNextSequenceNumber());

        backend.sendMessage(request);
        armKeepAliveTimer();

        logger.exiting(CLASS_NAME, "actionDeactivate");
    }

    /**
     * Built fresh on each call; the reply is converted by
     * actionProcessResponseHardwareInformation.
     */
    @Override
    public void actionHardwareInformation() throws Exception {
        logger.entering(CLASS_NAME, "actionHardwareInformation");

        Request_HardwareInformation request = new Request_HardwareInformation();
        request.setSequenceNumber(backend.consumeNextSequenceNumber());

        backend.sendMessage(request);
        armKeepAliveTimer();

        logger.exiting(CLASS_NAME, "actionHardwareInformation");
    }

    /**
     * Sends the request stored by setRequestInitTransaction, with a new sequence number.
     */
    @Override
    public void actionInitTransaction() throws Exception {
        logger.entering(CLASS_NAME, "actionInitTransaction");

        Request_InitTransaction request = requestInitTransaction;
        requestLogin = null;
        request.setSequenceNumber(backend.consumeNextSequenceNumber());

        backend.sendMessage(request);
        armKeepAliveTimer();

        logger.exiting(CLASS_NAME, "actionInitTransaction");
    }

    /* ***** Build and send Requests */

    @Override
    public void actionLogin() throws Exception {
        // Sends the stored login request, which actionSetDefaultLoginRequest or setRequestLogin
        // must have filled beforehand. Clearing the field also ends the feature handler's edits to
        // the request, because that handler changes the options only while requestLogin is
        // non-null.
        final String METHOD_NAME = "actionLogin";
        logger.entering(CLASS_NAME, METHOD_NAME);
        final Request_Login requestLogin_ = requestLogin;
        requestLogin = null;
        requestLogin_.setSequenceNumber(backend.consumeNextSequenceNumber());
        backend.sendMessage(requestLogin_);
        armKeepAliveTimer();
        logger.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * A new Request_Logout is built on each call, with only its sequence number set.
     */
    @Override
    public void actionLogout() throws Exception {
        final String METHOD_NAME = "actionLogout";
        logger.entering(CLASS_NAME, METHOD_NAME);
        Request_Logout requestLogout_ = new Request_Logout();
        requestLogout_.setSequenceNumber(backend.consumeNextSequenceNumber());
        backend.sendMessage(requestLogout_);
        armKeepAliveTimer();
        logger.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * A new Request_Reboot is built on each call; actionProcessResponseReboot reports completion
     * without parsing the reply.
     */
    @Override
    public void actionReboot() throws Exception {
        final String METHOD_NAME = "actionReboot";
        logger.entering(CLASS_NAME, METHOD_NAME);
        Request_Reboot requestReboot_ = new Request_Reboot();
        requestReboot_.setSequenceNumber(backend.consumeNextSequenceNumber());
        backend.sendMessage(requestReboot_);
        armKeepAliveTimer();
        logger.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * A new Request_Reconciliation is built on each call; the reply's counters and print data are
     * converted in actionProcessResponseReconciliation.
     */
    @Override
    public void actionReconciliation() throws Exception {
        final String METHOD_NAME = "actionReconciliation";
        logger.entering(CLASS_NAME, METHOD_NAME);
        Request_Reconciliation requestReconciliation_ = new Request_Reconciliation();
        requestReconciliation_.setSequenceNumber(backend.consumeNextSequenceNumber());
        backend.sendMessage(requestReconciliation_);
        armKeepAliveTimer();
        logger.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * A new Request_Reconfig is built on each call; only the reply's optional print data is used.
     */
    @Override
    public void actionReconfig() throws Exception {
        final String METHOD_NAME = "actionReconfig";
        logger.entering(CLASS_NAME, METHOD_NAME);
        Request_Reconfig requestReconfig_ = new Request_Reconfig();
        requestReconfig_.setSequenceNumber(backend.consumeNextSequenceNumber());
        backend.sendMessage(requestReconfig_);
        armKeepAliveTimer();
        logger.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * Receipt requests come from setRequestReceiptRequest and are consumed here, so each receipt
     * request is sent once.
     */
    @Override
    public void actionReceiptRequest() throws Exception {
        final String METHOD_NAME = "actionReceiptRequest";
        logger.entering(CLASS_NAME, METHOD_NAME);
        final Request_ReceiptRequest requestReceiptRequest_ = requestReceiptRequest;
        requestReceiptRequest = null;
        requestReceiptRequest_.setSequenceNumber(backend.consumeNextSequenceNumber());
        backend.sendMessage(requestReceiptRequest_);
        armKeepAliveTimer();
        logger.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * The reply is handled by actionProcessResponseFeatureRequest. That handler stores the
     * terminal id and the features that many conditions in this class depend on.
     */
    @Override
    public void actionRequestFeatures() throws Exception {
        final String METHOD_NAME = "actionRequestFeatures";
        logger.entering(CLASS_NAME, METHOD_NAME);
        Request_FeatureRequest request = new Request_FeatureRequest();
        request.setSequenceNumber(backend.consumeNextSequenceNumber());
        backend.sendMessage(request);
        armKeepAliveTimer();
        logger.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * Follows the same repetition rule as actionCommit. The rollback is built new here, so its
     * repeat counter starts unset and actionRepeatRequest counts from 1.
     */
    @Override
    public void actionRollback() throws Exception {
        final String METHOD_NAME = "actionRollback";
        logger.entering(CLASS_NAME, METHOD_NAME);
        Request_Rollback request_Rollback_ = new Request_Rollback();
        request_Rollback_.setSequenceNumber(backend.consumeNextSequenceNumber());
        backend.sendMessage(request_Rollback_);
        armKeepAliveTimer();
        if (getBackend().getFeatures() != null && getBackend().getFeatures().getSixml().getRequestRepetition()
                && getBackend().getTerminal().getSettings().getRequestRepetition() > 0) {
            // only these ones supports request repetition
            repeatMessage = request_Rollback_;
        }
        logger.exiting(CLASS_NAME, METHOD_NAME);
    }

    @Override
    public void actionSoftwareUpdate() throws Exception {
        final String METHOD_NAME = "actionSoftwareUpdate";
        logger.entering(CLASS_NAME, METHOD_NAME);
        Request_SoftwareUpdate requestSoftwareUpdate_ = new Request_SoftwareUpdate();
        requestSoftwareUpdate_.setSequenceNumber(backend.consumeNextSequenceNumber());
        backend.sendMessage(requestSoftwareUpdate_);
        armKeepAliveTimer();
        logger.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * Attaches ECR data only when the terminal has entries. An empty list sends the request with
     * no EcrData element at all.
     */
    @Override
    public void actionSystemInformation() throws Exception {
        final String METHOD_NAME = "actionSystemInformation";
        logger.entering(CLASS_NAME, METHOD_NAME);
        Request_SystemInformation requestSystemInformation_ = new Request_SystemInformation();
        if (!backend.getTerminal().getEcrData().isEmpty()) {
            // add system data
            EcrData ecrData = new EcrData();
            for (EcrInfo ecrInfo : backend.getTerminal().getEcrData()) {
                // Copies each API EcrInfo field by field into the protocol EcrInfo of the same
                // simple name; only the type needs an enum conversion.
                com.velneria.timapi.protocol.sixml.EcrInfo ecrInfo_ = new com.velneria.timapi.protocol.sixml.EcrInfo();
                ecrInfo_.setEcrInfoArchitecture(ecrInfo.getArchitecture());
                ecrInfo_.setEcrInfoManufacturerName(ecrInfo.getManufacturerName());
                ecrInfo_.setEcrInfoName(ecrInfo.getName());
                ecrInfo_.setEcrInfoSerialNumber(ecrInfo.getSerialNumber());
                ecrInfo_.setEcrInfoType(EcrInfoType.convert(ecrInfo.getType()));
                ecrInfo_.setEcrInfoVers(ecrInfo.getVersion());

                ecrInfo_.setIntegratorSolution(ecrInfo.getIntegratorSolution());
                ecrInfo_.setRemoteIp(ecrInfo.getRemoteIp());

                ecrData.getEcrInfo().add(ecrInfo_);
            }
            requestSystemInformation_.setEcrData(ecrData);
        }
        requestSystemInformation_.setSequenceNumber(backend.consumeNextSequenceNumber());
        backend.sendMessage(requestSystemInformation_);
        armKeepAliveTimer();
        logger.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * Dispatches on the runtime class of requestTransaction. Every branch does the same four steps
     * on its concrete type: clear the field, stamp a sequence number, send and re-arm keep-alive.
     * A null field fails every instanceof test and reaches the final else, as does any class not
     * listed.
     */
    @Override
    public void actionTransaction() throws Exception {
        final String METHOD_NAME = "actionTransaction";
        logger.entering(CLASS_NAME, METHOD_NAME);

        if (requestTransaction instanceof Request_Purchase) {
            Request_Purchase requestTransaction_ = (Request_Purchase) requestTransaction;
            requestTransaction = null;
            requestTransaction_.setSequenceNumber(backend.consumeNextSequenceNumber());
            backend.sendMessage(requestTransaction_);
            armKeepAliveTimer();
        } else if (requestTransaction instanceof Request_Credit) {
            Request_Credit requestTransaction_ = (Request_Credit) requestTransaction;
            requestTransaction = null;
            requestTransaction_.setSequenceNumber(backend.consumeNextSequenceNumber());
            backend.sendMessage(requestTransaction_);
            armKeepAliveTimer();
        } else if (requestTransaction instanceof Request_Reversal) {
            Request_Reversal requestTransaction_ = (Request_Reversal) requestTransaction;
            requestTransaction = null;
            requestTransaction_.setSequenceNumber(backend.consumeNextSequenceNumber());
            backend.sendMessage(requestTransaction_);
            armKeepAliveTimer();
        } else if (requestTransaction instanceof Request_PreAuthorization) {
            Request_PreAuthorization requestTransaction_ = (Request_PreAuthorization) requestTransaction;
            requestTransaction = null;
            requestTransaction_.setSequenceNumber(backend.consumeNextSequenceNumber());
            backend.sendMessage(requestTransaction_);
            armKeepAliveTimer();
        } else if (requestTransaction instanceof Request_FinalizePurchase) {
            Request_FinalizePurchase requestTransaction_ = (Request_FinalizePurchase) requestTransaction;
            requestTransaction = null;
            requestTransaction_.setSequenceNumber(backend.consumeNextSequenceNumber());
            backend.sendMessage(requestTransaction_);
            armKeepAliveTimer();
        } else if (requestTransaction instanceof Request_PurchaseForcedAcceptance) {
            Request_PurchaseForcedAcceptance requestTransaction_ = (Request_PurchaseForcedAcceptance) requestTransaction;
            requestTransaction = null;
            requestTransaction_.setSequenceNumber(backend.consumeNextSequenceNumber());
            backend.sendMessage(requestTransaction_);
            armKeepAliveTimer();
        } else if (requestTransaction instanceof Request_CashAdvance) {
            Request_CashAdvance requestTransaction_ = (Request_CashAdvance) requestTransaction;
            requestTransaction = null;
            requestTransaction_.setSequenceNumber(backend.consumeNextSequenceNumber());
            backend.sendMessage(requestTransaction_);
            armKeepAliveTimer();
        } else if (requestTransaction instanceof Request_PurchaseWithCashback) {
            Request_PurchaseWithCashback requestTransaction_ = (Request_PurchaseWithCashback) requestTransaction;
            requestTransaction = null;
            requestTransaction_.setSequenceNumber(backend.consumeNextSequenceNumber());
            backend.sendMessage(requestTransaction_);
            armKeepAliveTimer();
        } else if (requestTransaction instanceof Request_PurchasePhoneAuthorized) {
            Request_PurchasePhoneAuthorized requestTransaction_ = (Request_PurchasePhoneAuthorized) requestTransaction;
            requestTransaction = null;
            requestTransaction_.setSequenceNumber(backend.consumeNextSequenceNumber());
            backend.sendMessage(requestTransaction_);
            armKeepAliveTimer();
        } else if (requestTransaction instanceof Request_Reservation) {
            Request_Reservation requestTransaction_ = (Request_Reservation) requestTransaction;
            requestTransaction = null;
            requestTransaction_.setSequenceNumber(backend.consumeNextSequenceNumber());
            backend.sendMessage(requestTransaction_);
            armKeepAliveTimer();
        } else if (requestTransaction instanceof Request_AdjustReservation) {
            Request_AdjustReservation requestTransaction_ = (Request_AdjustReservation) requestTransaction;
            requestTransaction = null;
            requestTransaction_.setSequenceNumber(backend.consumeNextSequenceNumber());
            backend.sendMessage(requestTransaction_);
            armKeepAliveTimer();
        } else if (requestTransaction instanceof Request_CancelReservation) {
            Request_CancelReservation requestTransaction_ = (Request_CancelReservation) requestTransaction;
            requestTransaction = null;
            requestTransaction_.setSequenceNumber(backend.consumeNextSequenceNumber());
            backend.sendMessage(requestTransaction_);
            armKeepAliveTimer();
        } else if (requestTransaction instanceof Request_PurchaseReservation) {
            Request_PurchaseReservation requestTransaction_ = (Request_PurchaseReservation) requestTransaction;
            requestTransaction = null;
            requestTransaction_.setSequenceNumber(backend.consumeNextSequenceNumber());
            backend.sendMessage(requestTransaction_);
            armKeepAliveTimer();
        } else if (requestTransaction instanceof Request_PurchaseReservationPhoneAuthorized) {
            Request_PurchaseReservationPhoneAuthorized requestTransaction_ = (Request_PurchaseReservationPhoneAuthorized) requestTransaction;
            requestTransaction = null;
            requestTransaction_.setSequenceNumber(backend.consumeNextSequenceNumber());
            backend.sendMessage(requestTransaction_);
            armKeepAliveTimer();
        } else if (requestTransaction instanceof Request_Giro) {
            Request_Giro requestTransaction_ = (Request_Giro) requestTransaction;
            requestTransaction = null;
            requestTransaction_.setSequenceNumber(backend.consumeNextSequenceNumber());
            backend.sendMessage(requestTransaction_);
            armKeepAliveTimer();
        } else if (requestTransaction instanceof Request_Combined) {
            Request_Combined requestTransaction_ = (Request_Combined) requestTransaction;
            requestTransaction = null;
            requestTransaction_.setSequenceNumber(backend.consumeNextSequenceNumber());
            backend.sendMessage(requestTransaction_);
            armKeepAliveTimer();
        } else if (requestTransaction instanceof Request_AuthorizeCredit) {
            Request_AuthorizeCredit requestTransaction_ = (Request_AuthorizeCredit) requestTransaction;
            requestTransaction = null;
            requestTransaction_.setSequenceNumber(backend.consumeNextSequenceNumber());
            backend.sendMessage(requestTransaction_);
            armKeepAliveTimer();
        } else if (requestTransaction instanceof Request_AuthorizeDeposit) {
            Request_AuthorizeDeposit requestTransaction_ = (Request_AuthorizeDeposit) requestTransaction;
            requestTransaction = null;
            requestTransaction_.setSequenceNumber(backend.consumeNextSequenceNumber());
            backend.sendMessage(requestTransaction_);
            armKeepAliveTimer();
        } else if (requestTransaction instanceof Request_LoadVoucher) {
            Request_LoadVoucher requestTransaction_ = (Request_LoadVoucher) requestTransaction;
            requestTransaction = null;
            requestTransaction_.setSequenceNumber(backend.consumeNextSequenceNumber());
            backend.sendMessage(requestTransaction_);
            armKeepAliveTimer();
        } else if (requestTransaction instanceof Request_CollectPoints) {
            Request_CollectPoints requestTransaction_ = (Request_CollectPoints) requestTransaction;
            requestTransaction = null;
            requestTransaction_.setSequenceNumber(backend.consumeNextSequenceNumber());
            backend.sendMessage(requestTransaction_);
            armKeepAliveTimer();
        } else if (requestTransaction instanceof Request_PurchasePhoneOrdered) {
            Request_PurchasePhoneOrdered requestTransaction_ = (Request_PurchasePhoneOrdered) requestTransaction;
            requestTransaction = null;
            requestTransaction_.setSequenceNumber(backend.consumeNextSequenceNumber());
            backend.sendMessage(requestTransaction_);
            armKeepAliveTimer();
        } else if (requestTransaction instanceof Request_PurchaseMailOrdered) {
            Request_PurchaseMailOrdered requestTransaction_ = (Request_PurchaseMailOrdered) requestTransaction;
            requestTransaction = null;
            requestTransaction_.setSequenceNumber(backend.consumeNextSequenceNumber());
            backend.sendMessage(requestTransaction_);
            armKeepAliveTimer();
        } else {
            throw new IllegalArgumentException();
        }

        logger.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * Replaces any stored login request with one built from the terminal by
     * ConvertTimApi2SIXml.createLoginRequest; actionLogin sends it later.
     */
    @Override
    public void actionSetDefaultLoginRequest() throws Exception {
        final String METHOD_NAME = "actionSetDefaultLoginRequest";
        logger.entering(CLASS_NAME, METHOD_NAME);
        setRequestLogin(ConvertTimApi2SIXml.createLoginRequest(getBackend().getTerminal()));
        logger.exiting(CLASS_NAME, METHOD_NAME);
    }

    /* ***** I/O actions */

    @Override
    public void actionConnect() throws Exception {
        // Only opens the communication channel; login and the feature exchange are separate
        // actions.
        final String METHOD_NAME = "actionConnect";
        logger.entering(CLASS_NAME, METHOD_NAME);
        backend.commConnect();
        logger.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * The status is set to disconnected before notifyTerminalStatusChanged is called, so that
     * notification comes after the status change. The disconnect notification is sent last, with a
     * null argument.
     */
    @Override
    public void actionDisconnect() throws Exception {
        final String METHOD_NAME = "actionDisconnect";
        logger.entering(CLASS_NAME, METHOD_NAME);
        backend.commDisconnect();
        backend.setDisconnectedTerminalStatus();
        backend.notifyTerminalStatusChanged();
        backend.notifyDisconnected(null);
        logger.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * Sent without a sequence number and without re-arming the keep-alive check;
     * TaskKeepAliveCheck re-arms itself before it raises the event that leads here.
     */
    @Override
    public void actionSendKeepAliveNotification() throws Exception {
        final String METHOD_NAME = "actionSendKeepAliveNotification";
        logger.entering(CLASS_NAME, METHOD_NAME);
        backend.sendNotification(new Notification_KeepAlive());
        logger.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * Fails the running request with the same API_CONNECTION_LOST_TERMINAL code as
     * actionErrorConnectionLost.
     */
    @Override
    public void actionSendErrorResponseDisconnect() throws Exception {
        final String METHOD_NAME = "actionSendErrorResponseDisconnect";
        logger.entering(CLASS_NAME, METHOD_NAME);
        backend.failRunningRequest(new TimException(ResultCode.API_CONNECTION_LOST_TERMINAL));
        logger.exiting(CLASS_NAME, METHOD_NAME);
    }

    /* ***** Process response actions */

    @Override
    public void actionProcessResponseActivate() throws Exception {
        // Parses the node as Response_Activate. Its print data and activation sequence counter go
        // into an ActivateResponse, and the counter is also stored on the backend. Any parse or
        // conversion failure, including a missing counter whose intValue throws, fails the running
        // request with API_INVALID_ANSWER, is logged and is rethrown, and the completion call is
        // skipped.
        final String METHOD_NAME = "actionProcessResponseActivate";
        logger.entering(CLASS_NAME, METHOD_NAME);
        ActivateResponse activateResponse = null;
        try {
            Response_Activate response_Activate = new Response_Activate(lastReceivedMessage);
            activateResponse = new ActivateResponse(ConvertSIXml2TimApi.convertPrintDataOrNull(response_Activate
                    .getPrintData()), response_Activate.getActSeqCounter().intValue());
            getBackend().setActSeqCounter(response_Activate.getActSeqCounter().intValue());
        } catch (Exception e) {
            backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
            logger.log(Level.SEVERE, METHOD_NAME + ": exception", e);
            throw e;
        }
        // Reached only after a successful parse. Every success report in this class passes null as
        // its first argument.
        backend.notifyActivateCompleted(null, activateResponse);
        logger.exiting(CLASS_NAME, METHOD_NAME);
    }
	
	/**
	 * Builds one Brands entry per brand in the reply, converting its applications and currency
	 * items in reply order. The list goes to backend.setBrands only after every brand has parsed,
	 * so a failure halfway leaves the brands stored earlier in place and reports
	 * API_INVALID_ANSWER.
	 */
	@Override
	public void actionProcessResponseApplicationInformation() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessResponseApplicationInformation");

		List<Brands> brands = new ArrayList<Brands>();
		
		try {
			Response_ApplicationInformation response = new Response_ApplicationInformation(lastReceivedMessage);
			
			for (Brand brand : response.getBrandList().getBrand()) {
				List<Application> applications = new ArrayList<Application>();
				for (com.velneria.timapi.protocol.sixml.Application applicationRaw : brand.getApplication()) {
					applications.add(new Application(applicationRaw.getAid(), applicationRaw.getApplicationLabel()));
				}
				List<CurrencyItem> currencyItems = new ArrayList<CurrencyItem>();
				for (com.velneria.timapi.protocol.sixml.CurrencyItem currencyItemRaw : brand.getCurrencyList().getCurrencyItem()) {
					CurrencyItem currencyItem = new CurrencyItem(Currency.withCode(currencyItemRaw.getValue()),
							CurrencyType.convert(currencyItemRaw.getCurrencyType()));
					currencyItems.add(currencyItem);
				}
				// A missing acquirer id becomes 0 instead of failing the reply. The last init
				// date, payment protocol and DCC flag are converted as given.
				Brands brandsOne = new Brands(brand.getBrandName(), brand.getDccAvailable(),
						PaymentProtocol.convert(brand.getPaymentProtocol()),
						brand.getAcqId() != null ? brand.getAcqId().intValue() : 0, ConvertSIXml2TimApi.convertTimeDate(brand.getLastInitDate()),
						applications, currencyItems);
				brands.add(brandsOne);
			}
		} catch (Exception ex) {
			backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
			logger.log(Level.SEVERE, "actionProcessResponseApplicationInformation: exception", ex);
			throw(ex);
		}

		// Stored before the completion is reported, so a listener reacting to the completion can
		// already read the new brands from the backend.
		backend.setBrands(brands);
		
		backend.notifyApplicationInformationCompleted(null);

		logger.exiting(CLASS_NAME, "actionProcessResponseApplicationInformation");
	}

	/**
	 * Print data may be absent and becomes null. The counters go through convertCounters, and the
	 * third BalanceResponse argument is always a new empty list in this handler.
	 */
	@Override
	public void actionProcessResponseBalance() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessResponseBalance");
		
		BalanceResponse balanceReponse = null;
		try {
			Response_Balance response = new Response_Balance(lastReceivedMessage);
			
			balanceReponse = new BalanceResponse(
				ConvertSIXml2TimApi.convertPrintDataOrNull(response.getPrintData()),
				ConvertSIXml2TimApi.convertCounters(response.getCounters()),
				new ArrayList<>());
		} catch (Exception ex) {
			backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
			logger.log(Level.SEVERE, "actionProcessResponseBalance: exception", ex);
			throw(ex);
		}
		
		backend.notifyBalanceCompleted(null, balanceReponse);
		
		logger.exiting(CLASS_NAME, "actionProcessResponseBalance");
	}

	/**
	 * The reply carries nothing to convert, so the node is not parsed and completion is reported
	 * at once.
	 */
	@Override
	public void actionProcessResponseChangeSettings() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessResponseChangeSettings");
		
		backend.notifyChangeSettingsCompleted(null);

		logger.exiting(CLASS_NAME, "actionProcessResponseChangeSettings");
	}

	/**
	 * Print data is optional. A commit without it is reported with null print data, the same value
	 * actionSimulateCommitCompleted reports.
	 */
	@Override
	public void actionProcessResponseCommit() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessResponseCommit");
		
		PrintData printData = null;
		
		try {
			Response_Commit response = new Response_Commit(lastReceivedMessage);
			printData = ConvertSIXml2TimApi.convertPrintDataOrNull(response.getPrintData());
		} catch (Exception ex) {
			backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
			logger.log(Level.SEVERE, "actionProcessResponseCommit: exception", ex);
			throw(ex);
		}
		
		backend.notifyCommitCompleted(null, printData);
		
		logger.exiting(CLASS_NAME, "actionProcessResponseCommit");
	}

	/**
	 * Uses convertCounters rather than the OrNull variant that the deactivate and reconciliation
	 * handlers use.
	 */
	@Override
	public void actionProcessResponseCounterRequest() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessResponseCounterRequest");
		
		Counters counters = null;
		
		try {
			Response_CounterRequest response = new Response_CounterRequest(lastReceivedMessage);
			counters = ConvertSIXml2TimApi.convertCounters(response.getCounters());
		} catch (Exception ex) {
			backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
			logger.log(Level.SEVERE, "actionProcessResponseCounterRequest: exception", ex);
			throw(ex);
		}
		
		backend.notifyCounterRequestCompleted(null, counters);
		
		logger.exiting(CLASS_NAME, "actionProcessResponseCounterRequest");
	}

	/**
	 * Print data and counters may each be absent; both go through their OrNull converters.
	 */
	@Override
	public void actionProcessResponseDeactivate() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessResponseDeactivate");

		DeactivateResponse deactivateReponse = null;
		try {
			Response_Deactivate response = new Response_Deactivate(lastReceivedMessage);
			
			deactivateReponse = new DeactivateResponse(
					ConvertSIXml2TimApi.convertPrintDataOrNull(response.getPrintData()),
					ConvertSIXml2TimApi.convertCountersOrNull(response.getCounters()));
		} catch (Exception ex) {
			backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
			logger.log(Level.SEVERE, "actionProcessResponseDeactivate: exception", ex);
			throw(ex);
		}
		
		backend.notifyDeactivateCompleted(null, deactivateReponse);
		
		logger.exiting(CLASS_NAME, "actionProcessResponseDeactivate");
	}

	/**
	 * Uses convertPrintData, not convertPrintDataOrNull; the other handlers in this class that
	 * convert print data use the OrNull variant.
	 */
	@Override
	public void actionProcessResponseDccRates() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessResponseDccRates");
		
		PrintData printData = null;
		
		try {
			Response_DccRates response = new Response_DccRates(lastReceivedMessage);
			printData = ConvertSIXml2TimApi.convertPrintData(response.getPrintData());
		} catch (Exception ex) {
			backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
			logger.log(Level.SEVERE, "actionProcessResponseDccRates: exception", ex);
			throw(ex);
		}
		
		backend.notifyDccRatesCompleted(null, printData);
		
		logger.exiting(CLASS_NAME, "actionProcessResponseDccRates");
	}

	/**
	 * Turns a terminal error reply into a failure of the running request instead of a completion.
	 * Parsing is not wrapped in a try block here, so an exception while reading the node
	 * propagates without a failRunningRequest call.
	 */
	@Override
	public void actionProcessResponseError() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessResponseError");
		
		Response_Error response = new Response_Error(lastReceivedMessage);
		
		// A missing result code, or one that convertIfValid cannot map, leaves null here, which
		// the next step replaces with SIXML_GENERAL_ERROR.
		ResultCode resultCode = response.getResultCode() == null ? null : com.velneria.timapi.protocol.constants.sixml.ResultCode.convertIfValid(response.getResultCode().intValue());
		if (resultCode == null) {
			resultCode = ResultCode.SIXML_GENERAL_ERROR;
		}
		
		// Keyed by the additional error info type: when the same type appears twice, the later
		// value replaces the earlier one. A reply without the list gives an empty map, not null.
		Map<String, String> moreErrorInformation = new HashMap<String, String>();
		if (response.getAdditionalErrorInfoList() != null) {
			for (AdditionalErrorInfo eachRaw : response.getAdditionalErrorInfoList().getAdditionalErrorInfo()) {
				moreErrorInformation.put(eachRaw.getAdditionalErrorInfoType(), eachRaw.getValue());
			}
		}

		// The message text is looked up by result code and terminal. Native error, PP info, print
		// data and basket are each passed as null when the reply lacks them.
		backend.failRunningRequest(new TimException(resultCode,
				ErrorMessages.getErrorMessage(resultCode, backend.getTerminal()),
				ConvertSIXml2TimApi.convertNativeErrorOrNull(response.getNativeError()),
				ConvertSIXml2TimApi.convertPpInfoOrNull(response.getPpInfo()),
				moreErrorInformation,
				ConvertSIXml2TimApi.convertPrintDataOrNull(response.getPrintData()),
				ConvertSIXml2TimApi.convertBasketOrNull(response.getBasket())));

		logger.exiting(CLASS_NAME, "actionProcessResponseError");
	}
	
	/**
	 * Parses the terminal's feature list into a Features object and stores it together with the
	 * terminal id. It then adapts a login request that is still waiting and checks the pending
	 * request. Unknown feature types are skipped. Every feature absent from the reply keeps its
	 * default: false, DISABLED or an empty set.
	 */
	@Override
	public void actionProcessResponseFeatureRequest() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessResponseFeatureRequest");
		
		// The empty default is replaced by the reply's terminal id. If parsing fails, the method
		// throws before anything is stored.
		String terminalId = "";
		Features features = null;
		
		try {
			Response_FeatureRequest response = new Response_FeatureRequest(lastReceivedMessage);
			
			terminalId = response.getTerminalId();

			// convert features
			Map<String, FeaturesSixml.Support> featureSupport = new HashMap<String, FeaturesSixml.Support>();
			// Maps the three support codes. Any other text makes get return null, so the
			// auto-commit, shift or shutter setting then ends up null rather than DISABLED.
			featureSupport.put("0", FeaturesSixml.Support.DISABLED);
			featureSupport.put("1", FeaturesSixml.Support.SUPPORTED);
			featureSupport.put("2", FeaturesSixml.Support.MANDATORY);
			
			// default every feature to "not supported"
			boolean hardware_display_cardholder_installed = false;
			boolean hardware_display_merchant_installed = false;
			boolean hardware_printer_installed = false;
			boolean hardware_setting_display_brightness = false;
			boolean hardware_setting_display_contrast = false;
			boolean hardware_setting_tones_alert = false;
			boolean hardware_setting_tones_keypad = false;
			boolean hardware_setting_powerManagementMode = false;

			boolean payment_dcc = false;
			boolean payment_declined_receipts = false;
			boolean payment_partial_approval = false;
			boolean payment_ep2_available = false;
			boolean payment_ep2_dcc = false;
			boolean payment_ep2_declined_receipts = false;
			boolean payment_ep2_multi_account_selection = false;
			boolean payment_ep2_multi_contract_selection = false;

			EnumSet<AdminFunctions> adminFunctions = EnumSet.noneOf(AdminFunctions.class);
			FeaturesSixml.Support autoCommit = FeaturesSixml.Support.DISABLED;
			FeaturesSixml.Support autoShiftManagement = FeaturesSixml.Support.DISABLED;
			FeaturesSixml.Support autoShutterManagement = FeaturesSixml.Support.DISABLED;
			boolean requestRepetition = false;
			EnumSet<FinancialTransactions> financialTransactions = EnumSet.noneOf(FinancialTransactions.class);
			EnumSet<Guides> guides = EnumSet.noneOf(Guides.class);
			EnumSet<NonFinancialTransactions> nonFinancialTransactions = EnumSet.noneOf(NonFinancialTransactions.class);
			Set<ProtocolLevel> protocolLevels = new HashSet<ProtocolLevel>();
			boolean sleepTimer = false;
			EnumSet<StatusFunctions> statusFunctions = EnumSet.noneOf(StatusFunctions.class);
			EnumSet<DialogFunctions> dialogFunctions = EnumSet.noneOf(DialogFunctions.class);
			boolean allowClosedCardInsertion = false;
			boolean fastNotificationMode = false;
			boolean persistentState = false;
			
			// A later entry of the same type overwrites an earlier one. The protocol level is the
			// exception: every valid level found is collected into the set.
			for (Feature eachRaw : response.getFeatures().getFeature()) {
				// withValueIfValid gives null for a type this client does not know, and such
				// entries are ignored instead of failing the reply.
				FeatureType featureType = FeatureType.withValueIfValid(eachRaw.getFeatureType());
				if (featureType == null) {
					continue;
				}
				
				switch (featureType) {
				// Boolean features are true only for the exact text "1". "0", "2" or any other
				// text gives false, and a missing value throws a NullPointerException that the
				// catch below reports as API_INVALID_ANSWER.
				case HARDWARE_DISPLAY_CARDHOLDER_INSTALLED: hardware_display_cardholder_installed = eachRaw.getValue().equals("1"); break;
				case HARDWARE_DISPLAY_MERCHANT_INSTALLED: hardware_display_merchant_installed = eachRaw.getValue().equals("1"); break;
				case HARDWARE_PRINTER_INSTALLED: hardware_printer_installed = eachRaw.getValue().equals("1"); break;
				case HARDWARE_SETTING_DISPLAY_BRIGHTNESS: hardware_setting_display_brightness = eachRaw.getValue().equals("1"); break;
				case HARDWARE_SETTING_DISPLAY_CONTRAST: hardware_setting_display_contrast = eachRaw.getValue().equals("1"); break;
				case HARDWARE_SETTING_TONES_ALERT: hardware_setting_tones_alert = eachRaw.getValue().equals("1"); break;
				case HARDWARE_SETTING_TONES_KEYPAD: hardware_setting_tones_keypad = eachRaw.getValue().equals("1"); break;
				case HARDWARE_SETTING_POWER_MANAGEMENT_MODE: hardware_setting_powerManagementMode = eachRaw.getValue().equals("1"); break;

				case PAYMENT_DCC: payment_dcc = eachRaw.getValue().equals("1"); break;
				case PAYMENT_DECLINED_RECEIPTS: payment_declined_receipts = eachRaw.getValue().equals("1"); break;
				case PAYMENT_PARTIAL_APPROVAL: payment_partial_approval = eachRaw.getValue().equals("1"); break;
				case EP2_AVAILABLE: payment_ep2_available = eachRaw.getValue().equals("1"); break;
				case EP2_DCC: payment_ep2_dcc = eachRaw.getValue().equals("1"); break;
				case EP2_DECLINED_RECEIPTS: payment_ep2_declined_receipts = eachRaw.getValue().equals("1"); break;
				case EP2_MULTI_ACCOUNT_SELECTION: payment_ep2_multi_account_selection = eachRaw.getValue().equals("1"); break;
				case EP2_MULTI_CONTRACT_SELECTION: payment_ep2_multi_contract_selection = eachRaw.getValue().equals("1"); break;

				// Bit-mask features are read as hexadecimal: for example "1F" parses to 31, which
				// is then handed to the matching convert. Text that is not hex throws
				// NumberFormatException, caught below as API_INVALID_ANSWER.
				case SIXML_ADMIN_FUNCTIONS: adminFunctions = com.velneria.timapi.protocol.constants.sixml.AdminFunctions.convert(Integer.parseInt(eachRaw.getValue(), 16)); break;
				// The auto-commit result is what conditionSupportedFeatureAutoCommit and
				// conditionMandatoryFeatureAutoCommit read later through the stored features.
				case SIXML_AUTO_COMMIT: autoCommit = featureSupport.get(eachRaw.getValue()); break;
				case SIXML_AUTO_SHIFT_MANAGEMENT: autoShiftManagement = featureSupport.get(eachRaw.getValue()); break;
				case SIXML_AUTO_SHUTTER_MANAGEMENT: autoShutterManagement = featureSupport.get(eachRaw.getValue()); break;
				case SIXML_DIALOG_FUNCTIONS: dialogFunctions = com.velneria.timapi.protocol.constants.sixml.DialogFunctions.convert(Integer.parseInt(eachRaw.getValue(), 16)); break;
				case SIXML_FINANCIAL_TRANSACTIONS: financialTransactions = com.velneria.timapi.protocol.constants.sixml.FinancialTransactions.convert(Integer.parseInt(eachRaw.getValue(), 16)); break;
				case SIXML_GUIDES: guides = com.velneria.timapi.protocol.constants.sixml.Guides.convert(Integer.parseInt(eachRaw.getValue(), 16)); break;
				case SIXML_NON_FINANCIAL_TRANSACTIONS: nonFinancialTransactions = com.velneria.timapi.protocol.constants.sixml.NonFinancialTransactions.convert(Integer.parseInt(eachRaw.getValue(), 16)); break;
				// The protocol level is parsed as decimal, not hex. A level that convertIfValid
				// does not know is dropped instead of failing the reply.
				case SIXML_PROTOCOL_LEVEL: ProtocolLevel protocolLevel = com.velneria.timapi.protocol.constants.sixml.ProtocolLevel.convertIfValid(Integer.parseInt(eachRaw.getValue())); if (protocolLevel != null) { protocolLevels.add(protocolLevel); }; break;
				case SIXML_SLEEP_TIMER: sleepTimer = eachRaw.getValue().equals("1"); break;
				case SIXML_STATUS_FUNCTIONS: statusFunctions = com.velneria.timapi.protocol.constants.sixml.StatusFunctions.convert(Integer.parseInt(eachRaw.getValue(), 16)); break;
				case SIXML_REQUEST_REPETITION: requestRepetition = eachRaw.getValue().equals("1"); break;
				case SIXML_ALLOW_CLOSED_CARD_INSERTION: allowClosedCardInsertion = eachRaw.getValue().equals("1"); break;
				case SIXML_FAST_NOTIFICATION_MODE: fastNotificationMode = eachRaw.getValue().equals("1"); break;
				case SIXML_PERSISTENT_STATE: persistentState = eachRaw.getValue().equals("1"); break;
				
				default: break;
				}
			}
	
			// Groups the values into hardware, payment and protocol features; the argument order
			// must match the three constructors.
			features = new Features(new FeaturesHardware(hardware_display_cardholder_installed, hardware_display_merchant_installed, hardware_printer_installed,
				hardware_setting_display_brightness, hardware_setting_display_contrast, hardware_setting_tones_alert, hardware_setting_tones_keypad, hardware_setting_powerManagementMode),
				new FeaturesPayment(payment_dcc, payment_declined_receipts, payment_partial_approval, payment_ep2_available,
				payment_ep2_dcc, payment_ep2_declined_receipts, payment_ep2_multi_account_selection, payment_ep2_multi_contract_selection),
				new FeaturesSixml(adminFunctions, autoCommit, autoShiftManagement, autoShutterManagement, requestRepetition,
				financialTransactions, guides, nonFinancialTransactions, protocolLevels, sleepTimer, statusFunctions, dialogFunctions,
				allowClosedCardInsertion,fastNotificationMode,persistentState));
		} catch (Exception ex) {
			backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
			logger.log(Level.SEVERE, "actionProcessResponseFeatureRequest: exception", ex);
			throw(ex);
		}
		
		// Terminal id and features are stored before the login and pending-request checks below,
		// so they stay stored even when one of those checks throws.
		backend.setTerminalId(terminalId);
		backend.setFeatures(features);
		
		// The stored login request's protocol options are rewritten here to match this terminal,
		// but only while that request is still waiting to be sent.
		if (requestLogin != null) {
			// if the device does not support auto commit, we will need to disable autocommit
			if (backend.getTerminal().getSettings().isAutoCommit() && (features.getSixml().getAutoCommit() == FeaturesSixml.Support.DISABLED)) {
				// Every option of the auto-commit type is set to "0", not just the first one.
				for (ProtocolOption eachOption : requestLogin.getProtocolOptionList().getProtocolOption()) {
					if (eachOption.getOptionType().equals(OptionType.SIXML_AUTO_COMMIT.value)) {
						eachOption.setValue("0");
					}
				}
			}
			
			// A result of 0 means no protocol level could be matched. The running request is
			// failed, and the same API_FUNCTION_DISALLOWED code is thrown to the caller.
			int protocolLevelDesired = ConvertTimApi2SIXml.findMatchingProtocolLevel(backend.getTerminal());
			if (protocolLevelDesired == 0) {
				backend.failRunningRequest(new TimException(ResultCode.API_FUNCTION_DISALLOWED));
				throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
			}
			// The chosen level is written as decimal text, so 3 becomes "3", into every
			// protocol-level option.
			for (ProtocolOption eachOption : requestLogin.getProtocolOptionList().getProtocolOption()) {
				if (eachOption.getOptionType().equals(OptionType.SIXML_PROTOCOL_LEVEL.value)) {
					eachOption.setValue(String.format("%d", protocolLevelDesired));
				}
			}
		}
		
		// check if pending request is allowed
		if ((pendingRequest != null) && !backend.isPendingRequestAllowed()) {
			backend.failRunningRequest(new TimException(ResultCode.API_FUNCTION_DISALLOWED));
			throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
		}
		
		logger.exiting(CLASS_NAME, "actionProcessResponseFeatureRequest");
	}

	/**
	 * Builds the hardware list and the kernel-version and settings maps from the reply, then
	 * reports them with statistics and battery data. The maps are keyed by converted type, so a
	 * repeated type keeps the last value.
	 */
	@Override
	public void actionProcessResponseHardwareInformation() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessResponseHardwareInformation");

		HardwareInformationResponse responseObj = null;
		try {
			Response_HardwareInformation response = new Response_HardwareInformation(lastReceivedMessage);

			List<Hardware> listHardware = new ArrayList<Hardware>();
			for (com.velneria.timapi.protocol.sixml.Hardware hw : response.getHardwareList().getHardware()) {
				Hardware hwObj = new Hardware(HardwareType.convert(hw.getHardwareType()),
						hw.getSerialNumber(),
						ConvertSIXml2TimApi.convertTimeDateOrNull(hw.getProductionDate()),
						hw.getProductVersion(),
						hw.getFirmwareVersion(),
						SecurityStatus.convertIfValid(hw.getSecurityStatus()),
						ConvertSIXml2TimApi.convertTimeDateOrNull(hw.getLastCleaningDate()),
						hw.getImsi(),
						hw.getImei(),
						hw.getIccid(),
						hw.getHardwareAddress(),
						hw.getHardwareDescription());
				listHardware.add(hwObj);
			}

			// Kernel types arrive as numbers and are converted before use as keys; a missing
			// kernel type throws on intValue and is reported as API_INVALID_ANSWER.
			Map<KernelType, String> mapKernelVersions = new HashMap<KernelType, String>();
			for (KernelVersion kv : response.getKernelVersionList().getKernelVersion()) {
				mapKernelVersions.put(com.velneria.timapi.protocol.constants.sixml.KernelType.convert(kv.getKernelType().intValue()), kv.getValue());
			}

			Map<SettingType, String> mapSettings = new HashMap<SettingType, String>();
			for (Setting setting : response.getSettingsList().getSetting()) {
				mapSettings.put(com.velneria.timapi.protocol.constants.sixml.SettingType.convert(setting.getSettingType()), setting.getValue());
			}

			Map<String, String> mapStatistics = new HashMap<String, String>();
			// Statistics are copied only when the terminal settings include the UNATTENDED guide
			// and the reply has a statistics list. Otherwise an empty map is passed on.
			if (this.backend.getTerminal().getSettings().getGuides().contains(Guides.UNATTENDED)
					&& response.getStatisticsList() != null) {
				for (Statistic statistic : response.getStatisticsList().getStatistic()) {
					mapStatistics.put(statistic.getStatisticType(), statistic.getValue());
				}
			}

			final int batteryLevel;
			final boolean batteryCharging;
			// When battery information is present, its level and charging flag are unboxed. A
			// missing level inside it throws and is reported as API_INVALID_ANSWER.
			if (response.getBatteryInformation() != null) {
				batteryLevel = response.getBatteryInformation().getBatteryLevel().intValue();
				batteryCharging = response.getBatteryInformation().getBatteryChargingFlag();
			} else {
				// defaults in case no battery info is returned
				batteryLevel = 100;
				batteryCharging = true;
			}

			responseObj = new HardwareInformationResponse(listHardware, mapKernelVersions, mapSettings, mapStatistics, batteryLevel, batteryCharging);
		} catch (Exception e) {
			this.backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
			logger.log(Level.SEVERE, "actionProcessResponseHardwareInformation: exception", e);
			throw e;
		}

		this.backend.notifyHardwareInformationCompleted(null, responseObj);
		logger.exiting(CLASS_NAME, "actionProcessResponseHardwareInformation");
	}

	/**
	 * Card data may be absent. The converted value, possibly null, is passed to the completion and
	 * also logged by logger.exiting.
	 */
	@Override
	public void actionProcessResponseInitTransaction() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessResponseInitTransaction");

		CardData cardData = null;
		try {
			Response_InitTransaction response = new Response_InitTransaction(lastReceivedMessage);
			cardData = ConvertSIXml2TimApi.convertCardDataOrNull(response.getCardData());
		} catch (Exception e) {
			this.backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
			logger.log(Level.SEVERE, "actionProcessResponseInitTransaction: exception", e);
			throw e;
		}

		this.backend.notifyInitTransactionCompleted(null, cardData);
		logger.exiting(CLASS_NAME, "actionProcessResponseInitTransaction", cardData);
	}

	/**
	 * Does no parsing and reports nothing. The only notifyLoginCompleted call in this class is in
	 * actionNotifyLoginCompleted.
	 */
	@Override
	public void actionProcessResponseLogin() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessResponseLogin");
		logger.exiting(CLASS_NAME, "actionProcessResponseLogin");
	}

	/**
	 * Reports completion without parsing the reply; actionSimulateLogoutCompleted makes the same
	 * call without any terminal exchange.
	 */
	@Override
	public void actionProcessResponseLogout() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessResponseLogout");
		this.backend.notifyLogoutCompleted(null);
		logger.exiting(CLASS_NAME, "actionProcessResponseLogout");
	}

	/**
	 * Reports completion without reading the reply node.
	 */
	@Override
	public void actionProcessResponseReboot() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessResponseReboot");
		this.backend.notifyRebootCompleted(null);
		logger.exiting(CLASS_NAME, "actionProcessResponseReboot");
	}

	/**
	 * Print data is optional and becomes null when absent. Any parse failure is reported as
	 * API_INVALID_ANSWER and rethrown.
	 */
	@Override
	public void actionProcessResponseRollback() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessResponseRollback");

		PrintData printData = null;
		try {
			Response_Rollback response = new Response_Rollback(lastReceivedMessage);
			printData = ConvertSIXml2TimApi.convertPrintDataOrNull(response.getPrintData());
		} catch (Exception e) {
			this.backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
			logger.log(Level.SEVERE, "actionProcessResponseRollback: exception", e);
			throw e;
		}

		this.backend.notifyRollbackCompleted(null, printData);
		logger.exiting(CLASS_NAME, "actionProcessResponseRollback");
	}

	/**
	 * Print data may be absent. The more-receipts flag from the reply is passed on unchanged.
	 */
	@Override
	public void actionProcessResponseReceiptRequest() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessResponseReceiptRequest");

		ReceiptRequestResponse responseObj = null;
		try {
			Response_ReceiptRequest response = new Response_ReceiptRequest(lastReceivedMessage);
			responseObj = new ReceiptRequestResponse(ConvertSIXml2TimApi.convertPrintDataOrNull(response.getPrintData()),
					response.getHasMoreReceipts());
		} catch (Exception e) {
			this.backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
			logger.log(Level.SEVERE, "actionProcessResponseReceiptRequest: exception", e);
			throw e;
		}

		this.backend.notifyReceiptRequestCompleted(null, responseObj);
		logger.exiting(CLASS_NAME, "actionProcessResponseReceiptRequest");
	}

	/**
	 * Counters and print data may each be absent and are passed on as null.
	 */
	@Override
	public void actionProcessResponseReconciliation() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessResponseReconciliation");

		ReconciliationResponse responseObj = null;
		try {
			Response_Reconciliation response = new Response_Reconciliation(lastReceivedMessage);
			responseObj = new ReconciliationResponse(
					ConvertSIXml2TimApi.convertCountersOrNull(response.getCounters()),
					ConvertSIXml2TimApi.convertPrintDataOrNull(response.getPrintData()));
		} catch (Exception e) {
			this.backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
			logger.log(Level.SEVERE, "actionProcessResponseReconciliation: exception", e);
			throw e;
		}

		this.backend.notifyReconciliationCompleted(null, responseObj);
		logger.exiting(CLASS_NAME, "actionProcessResponseReconciliation");
	}

	/**
	 * Only the optional print data is taken from the reply.
	 */
	@Override
	public void actionProcessResponseReconfig() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessResponseReconfig");

		PrintData printData = null;
		try {
			Response_Reconfig response = new Response_Reconfig(lastReceivedMessage);
			printData = ConvertSIXml2TimApi.convertPrintDataOrNull(response.getPrintData());
		} catch (Exception e) {
			this.backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
			logger.log(Level.SEVERE, "actionProcessResponseReconfig: exception", e);
			throw e;
		}

		this.backend.notifyReconfigCompleted(null, printData);
		logger.exiting(CLASS_NAME, "actionProcessResponseReconfig");
	}

	/**
	 * Converts the raw update status; any exception from parsing or converting is reported as
	 * API_INVALID_ANSWER and rethrown.
	 */
	@Override
	public void actionProcessResponseSoftwareUpdate() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessResponseSoftwareUpdate");

		UpdateStatus updateStatus = null;
		try {
			Response_SoftwareUpdate response = new Response_SoftwareUpdate(lastReceivedMessage);
			updateStatus = com.velneria.timapi.protocol.constants.sixml.UpdateStatus.convert(response.getUpdateStatus());
		} catch (Exception e) {
			this.backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
			logger.log(Level.SEVERE, "actionProcessResponseSoftwareUpdate: exception", e);
			throw e;
		}

		this.backend.notifySoftwareUpdateCompleted(null, updateStatus);
		logger.exiting(CLASS_NAME, "actionProcessResponseSoftwareUpdate");
	}

	/**
	 * Stores the receipt headers and language as ConfigData on the backend, then reports the
	 * network information. ConfigData is stored before the network part is read, so a failure
	 * there still leaves the new config data set.
	 */
	@Override
	public void actionProcessResponseSystemInformation() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessResponseSystemInformation");

		SystemInformationResponse responseObj = null;
		try {
			Response_SystemInformation response = new Response_SystemInformation(lastReceivedMessage);

			List<String> receiptHeaders = new ArrayList<String>();
			for (ReceiptHeader header : response.getConfigData().getReceiptHeader()) {
				while (receiptHeaders.size() < header.getLineNum().intValue()) {
					receiptHeaders.add("");
				}
				receiptHeaders.set(header.getLineNum().intValue() - 1, header.getValue());
			}
			this.backend.setConfigData(new ConfigData(receiptHeaders, response.getConfigData().getLanguage()));

			responseObj = new SystemInformationResponse(new NetworkInformation(
					response.getNetworkInformation().getTerminalIp(),
					response.getNetworkInformation().getTerminalIpMask(),
					response.getNetworkInformation().getTerminalIpGw(),
					response.getNetworkInformation().getTerminalIpDns()));
		} catch (Exception e) {
			this.backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
			logger.log(Level.SEVERE, "actionProcessResponseSystemInformation: exception", e);
			throw e;
		}

		this.backend.notifySystemInformationCompleted(null, responseObj);
		logger.exiting(CLASS_NAME, "actionProcessResponseSystemInformation");
	}

  /*
   * Converts the last received SIXml transaction response into a transaction
   * response and reports it to the backend. On failure the running request is
   * failed with an invalid answer result and the exception is rethrown.
   */
  @Override
  public void actionProcessResponseTransaction() throws Exception
  {
    logger.entering(CLASS_NAME, "actionProcessResponseTransaction");

    TransactionResponse transactionResponse = null;
    try
    {

      // Read once for all cases; only the GASTRO guide is tested below, to decide whether a tip is
      // read.
      EnumSet<Guides> guides = getBackend().getTerminal().getSettings().getGuides();
      // The Function attribute decides which Response_ wrapper parses the node. A missing or
      // unknown attribute throws inside the try block and therefore also ends as
      // API_INVALID_ANSWER.
      final Function function = Function.withValue(lastReceivedMessage.getAttributes().get("Function"));
      switch (function)
      {
        // In every case, the TransactionResponse arguments line up by position with the getters
        // used in PURCHASE and PURCHASE_WITH_CASHBACK. Those are amount, other amount, amount due,
        // DCC amount, saldo, transaction information, DCC disclaimer, card data, print data, tip,
        // additional info, basket and loyalty cashback. A null marks a value that the function
        // does not supply.
        case AUTHORIZE_CREDIT:
        {
          Response_AuthorizeCredit message = new Response_AuthorizeCredit(lastReceivedMessage);
          transactionResponse = new TransactionResponse(TransactionType.AUTHORIZE_CREDIT,
              ConvertSIXml2TimApi.convertAmount(message.getAmount()),
              null,
              null,
              null,
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountSaldo()),
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              null,
              ConvertSIXml2TimApi.convertCardDataOrNull(message.getCardData()),
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              null,
              new HashMap<Long, String>(),
              null,
              null);
        }
        break;

        case AUTHORIZE_DEPOSIT:
        {
          Response_AuthorizeDeposit message = new Response_AuthorizeDeposit(lastReceivedMessage);
          transactionResponse = new TransactionResponse(TransactionType.AUTHORIZE_DEPOSIT,
              ConvertSIXml2TimApi.convertAmount(message.getAmount()),
              null,
              null,
              null,
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountSaldo()),
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              null,
              ConvertSIXml2TimApi.convertCardDataOrNull(message.getCardData()),
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              null,
              new HashMap<Long, String>(),
              null,
              null);
        }
        break;

        case CANCEL_RESERVATION:
        {
          Response_CancelReservation message = new Response_CancelReservation(lastReceivedMessage);
          transactionResponse = new TransactionResponse(TransactionType.CANCEL_RESERVATION,
              ConvertSIXml2TimApi.convertAmount(message.getAmount()),
              null,
              null,
              null,
              null,
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              null,
              null,
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              null,
              new HashMap<Long, String>(),
              null,
              null);
        }
        break;

        case CASH_ADVANCE:
        {
          Response_CashAdvance message = new Response_CashAdvance(lastReceivedMessage);
          transactionResponse = new TransactionResponse(TransactionType.CASH_ADVANCE,
              ConvertSIXml2TimApi.convertAmount(message.getAmount()),
              null,
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountDue()),
              ConvertSIXml2TimApi.convertAmountDccOrNull(message.getAmountDcc()),
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountSaldo()),
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              message.getDccDisclaimer(),
              ConvertSIXml2TimApi.convertCardDataOrNull(message.getCardData()),
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              null,
              new HashMap<Long, String>(),
              null,
              null);
        }
        break;

        // Here the saldo goes through convertAmount rather than the OrNull variant, and the
        // additional-info argument is null instead of an empty map; LOAD_VOUCHER does the same.
        case COLLECT_POINTS:
        {
          Response_CollectPoints message = new Response_CollectPoints(lastReceivedMessage);
          transactionResponse = new TransactionResponse(TransactionType.COLLECT_POINTS,
              ConvertSIXml2TimApi.convertAmount(message.getAmount()),
              null,
              null,
              null,
              ConvertSIXml2TimApi.convertAmount(message.getAmountSaldo()),
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              null,
              ConvertSIXml2TimApi.convertCardDataOrNull(message.getCardData()),
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              null,
              null,
              null,
              null);
        }
        break;

        case COMBINED:
        {
          Response_Combined message = new Response_Combined(lastReceivedMessage);
          transactionResponse = new TransactionResponse(TransactionType.COMBINED,
              ConvertSIXml2TimApi.convertAmount(message.getAmount()),
              null,
              null,
              null,
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountSaldo()),
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              null,
              ConvertSIXml2TimApi.convertCardDataOrNull(message.getCardData()),
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              null,
              new HashMap<Long, String>(),
              null,
              null);
        }
        break;

        // The amount goes through convertAmountOrNull, as it does for REVERSAL, and the reply's
        // basket is passed through.
        case CREDIT:
        {
          Response_Credit message = new Response_Credit(lastReceivedMessage);
          transactionResponse = new TransactionResponse(TransactionType.CREDIT,
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmount()),
              null,
              null,
              ConvertSIXml2TimApi.convertAmountDccOrNull(message.getAmountDcc()),
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountSaldo()),
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              message.getDccDisclaimer(),
              ConvertSIXml2TimApi.convertCardDataOrNull(message.getCardData()),
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              null,
              new HashMap<Long, String>(),
              ConvertSIXml2TimApi.convertBasketOrNull(message.getBasket()),
              null);
        }
        break;

        case ADJUST_RESERVATION:
        {
          Response_AdjustReservation message = new Response_AdjustReservation(lastReceivedMessage);
          transactionResponse = new TransactionResponse(TransactionType.ADJUST_RESERVATION,
              ConvertSIXml2TimApi.convertAmount(message.getAmount()),
              null,
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountDue()),
              ConvertSIXml2TimApi.convertAmountDccOrNull(message.getAmountDcc()),
              null,
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              message.getDccDisclaimer(),
              ConvertSIXml2TimApi.convertCardDataOrNull(message.getCardData()),
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              null,
              new HashMap<Long, String>(),
              null,
              null);
        }
        break;

        // Neither card data nor saldo is taken from this reply; the basket is passed through.
        case FINALIZE_PURCHASE:
        {
          Response_FinalizePurchase message = new Response_FinalizePurchase(lastReceivedMessage);
          transactionResponse = new TransactionResponse(TransactionType.FINALIZE_PURCHASE,
              ConvertSIXml2TimApi.convertAmount(message.getAmount()),
              null,
              null,
              null,
              null,
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              null,
              null,
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              null,
              new HashMap<Long, String>(),
              ConvertSIXml2TimApi.convertBasketOrNull(message.getBasket()),
              null);
        }
        break;

        case GIRO:
        {
          Response_Giro message = new Response_Giro(lastReceivedMessage);
          transactionResponse = new TransactionResponse(TransactionType.GIRO,
              ConvertSIXml2TimApi.convertAmount(message.getAmount()),
              null,
              null,
              null,
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountSaldo()),
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              null,
              ConvertSIXml2TimApi.convertCardDataOrNull(message.getCardData()),
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              null,
              new HashMap<Long, String>(),
              null,
              null);
        }
        break;

        case LOAD_VOUCHER:
        {
          Response_LoadVoucher message = new Response_LoadVoucher(lastReceivedMessage);
          transactionResponse = new TransactionResponse(TransactionType.LOAD_VOUCHER,
              ConvertSIXml2TimApi.convertAmount(message.getAmount()),
              null,
              null,
              null,
              ConvertSIXml2TimApi.convertAmount(message.getAmountSaldo()),
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              null,
              ConvertSIXml2TimApi.convertCardDataOrNull(message.getCardData()),
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              null,
              null,
              null,
              null);
        }
        break;

        // The only case that uses convertTransactionInformation rather than its OrNull variant. It
        // is also one of the two cases, with PURCHASE, that convert the reply's additional info
        // instead of passing an empty map.
        case PRE_AUTHORIZATION:
        {
          Response_PreAuthorization message = new Response_PreAuthorization(lastReceivedMessage);
          transactionResponse = new TransactionResponse(TransactionType.PRE_AUTHORIZATION,
              ConvertSIXml2TimApi.convertAmount(message.getAmount()),
              null,
              null,
              ConvertSIXml2TimApi.convertAmountDccOrNull(message.getAmountDcc()),
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountSaldo()),
              ConvertSIXml2TimApi.convertTransactionInformation(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              message.getDccDisclaimer(),
              ConvertSIXml2TimApi.convertCardDataOrNull(message.getCardData()),
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              null,
              ConvertSIXml2TimApi.convertAdditionalInfoOrEmpty(message.getAdditionalInfoList()),
              ConvertSIXml2TimApi.convertBasketOrNull(message.getBasket()),
              null);
        }
        break;

        // PURCHASE is the only case that passes a loyalty cashback amount as the last argument.
        case PURCHASE:
        {
          Response_Purchase message = new Response_Purchase(lastReceivedMessage);
          // The tip is read only when the terminal settings include the GASTRO guide. Otherwise
          // the tip argument is null even if the reply carries a tip. PURCHASE_RESERVATION and its
          // phone-authorized variant apply the same rule.
          final Amount tip = guides.contains(Guides.GASTRO) ? ConvertSIXml2TimApi.convertAmountTipOrNull(message.getAmountTip()) : null;
          transactionResponse = new TransactionResponse(TransactionType.PURCHASE,
              ConvertSIXml2TimApi.convertAmount(message.getAmount()),
              null,
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountDue()),
              ConvertSIXml2TimApi.convertAmountDccOrNull(message.getAmountDcc()),
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountSaldo()),
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              message.getDccDisclaimer(),
              ConvertSIXml2TimApi.convertCardDataOrNull(message.getCardData()),
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              tip,
              ConvertSIXml2TimApi.convertAdditionalInfoOrEmpty(message.getAdditionalInfoList()),
              ConvertSIXml2TimApi.convertBasketOrNull(message.getBasket()),
              ConvertSIXml2TimApi.convertAmountOrNull(message.getLoyaltyCashbackAmount()));
        }
        break;

        case PURCHASE_FORCED_ACCEPTANCE:
        {
          Response_PurchaseForcedAcceptance message = new Response_PurchaseForcedAcceptance(lastReceivedMessage);
          transactionResponse = new TransactionResponse(TransactionType.PURCHASE_FORCED_ACCEPTANCE,
              ConvertSIXml2TimApi.convertAmount(message.getAmount()),
              null,
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountDue()),
              ConvertSIXml2TimApi.convertAmountDccOrNull(message.getAmountDcc()),
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountSaldo()),
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              message.getDccDisclaimer(),
              ConvertSIXml2TimApi.convertCardDataOrNull(message.getCardData()),
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              null,
              new HashMap<Long, String>(),
              null,
              null);
        }
        break;
        case PURCHASE_MAIL_ORDERED:
        {
          Response_PurchaseMailOrdered message = new Response_PurchaseMailOrdered(lastReceivedMessage);
          transactionResponse = new TransactionResponse(TransactionType.PURCHASE_MAIL_ORDERED,
              ConvertSIXml2TimApi.convertAmount(message.getAmount()),
              null,
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountDue()),
              ConvertSIXml2TimApi.convertAmountDccOrNull(message.getAmountDcc()),
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountSaldo()),
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              message.getDccDisclaimer(),
              ConvertSIXml2TimApi.convertCardDataOrNull(message.getCardData()),
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              null,
              new HashMap<Long, String>(),
              null,
              null);
        }
        break;

        case PURCHASE_PHONE_AUTHORIZED:
        {
          Response_PurchasePhoneAuthorized message = new Response_PurchasePhoneAuthorized(lastReceivedMessage);
          transactionResponse = new TransactionResponse(TransactionType.PURCHASE_PHONE_AUTHORIZED,
              ConvertSIXml2TimApi.convertAmount(message.getAmount()),
              null,
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountDue()),
              ConvertSIXml2TimApi.convertAmountDccOrNull(message.getAmountDcc()),
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountSaldo()),
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              message.getDccDisclaimer(),
              ConvertSIXml2TimApi.convertCardDataOrNull(message.getCardData()),
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              null,
              new HashMap<Long, String>(),
              null,
              null);
        }
        break;
        case PURCHASE_PHONE_ORDERED:
        {
          Response_PurchasePhoneOrdered message = new Response_PurchasePhoneOrdered(lastReceivedMessage);
          transactionResponse = new TransactionResponse(TransactionType.PURCHASE_PHONE_ORDERED,
              ConvertSIXml2TimApi.convertAmount(message.getAmount()),
              null,
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountDue()),
              ConvertSIXml2TimApi.convertAmountDccOrNull(message.getAmountDcc()),
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountSaldo()),
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              message.getDccDisclaimer(),
              ConvertSIXml2TimApi.convertCardDataOrNull(message.getCardData()),
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              null,
              new HashMap<Long, String>(),
              null,
              null);
        }
        break;

        case PURCHASE_RESERVATION:
        {
          Response_PurchaseReservation message = new Response_PurchaseReservation(lastReceivedMessage);
          final Amount tip = guides.contains(Guides.GASTRO) ? ConvertSIXml2TimApi.convertAmountTipOrNull(message.getAmountTip()) : null;
          transactionResponse = new TransactionResponse(TransactionType.PURCHASE_RESERVATION,
              ConvertSIXml2TimApi.convertAmount(message.getAmount()),
              null,
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountDue()),
              ConvertSIXml2TimApi.convertAmountDccOrNull(message.getAmountDcc()),
              null,
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              message.getDccDisclaimer(),
              ConvertSIXml2TimApi.convertCardDataOrNull(message.getCardData()),
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              tip,
              new HashMap<Long, String>(),
              null,
              null);
        }
        break;

        case PURCHASE_RESERVATION_PHONE_AUTHORIZED:
        {
          Response_PurchaseReservationPhoneAuthorized message = new Response_PurchaseReservationPhoneAuthorized(lastReceivedMessage);
          final Amount tip = guides.contains(Guides.GASTRO) ? ConvertSIXml2TimApi.convertAmountTipOrNull(message.getAmountTip()) : null;
          transactionResponse = new TransactionResponse(TransactionType.PURCHASE_RESERVATION_PHONE_AUTHORIZED,
              ConvertSIXml2TimApi.convertAmount(message.getAmount()),
              null,
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountDue()),
              ConvertSIXml2TimApi.convertAmountDccOrNull(message.getAmountDcc()),
              null,
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              message.getDccDisclaimer(),
              ConvertSIXml2TimApi.convertCardDataOrNull(message.getCardData()),
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              tip,
              new HashMap<Long, String>(),
              null,
              null);

        }
        break;

        // The only case that fills the second argument: the other amount, converted with
        // convertAmount.
        case PURCHASE_WITH_CASHBACK:
        {
          Response_PurchaseWithCashback message = new Response_PurchaseWithCashback(lastReceivedMessage);
          transactionResponse = new TransactionResponse(TransactionType.PURCHASE_WITH_CASHBACK,
              ConvertSIXml2TimApi.convertAmount(message.getAmount()),
              ConvertSIXml2TimApi.convertAmount(message.getAmountOther()),
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountDue()),
              ConvertSIXml2TimApi.convertAmountDccOrNull(message.getAmountDcc()),
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountSaldo()),
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              message.getDccDisclaimer(),
              ConvertSIXml2TimApi.convertCardDataOrNull(message.getCardData()),
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              null,
              new HashMap<Long, String>(),
              null,
              null);
        }
        break;

        // Card data is always null for a reversal, as it is for CANCEL_RESERVATION and
        // FINALIZE_PURCHASE.
        case REVERSAL:
        {
          Response_Reversal message = new Response_Reversal(lastReceivedMessage);
          transactionResponse = new TransactionResponse(TransactionType.REVERSAL,
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmount()),
              null,
              null,
              ConvertSIXml2TimApi.convertAmountDccOrNull(message.getAmountDcc()),
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountSaldo()),
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              message.getDccDisclaimer(),
              null,
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              null,
              new HashMap<Long, String>(),
              null,
              null);
        }
        break;

        case RESERVATION:
        {
          Response_Reservation message = new Response_Reservation(lastReceivedMessage);
          transactionResponse = new TransactionResponse(TransactionType.RESERVATION,
              ConvertSIXml2TimApi.convertAmount(message.getAmount()),
              null,
              ConvertSIXml2TimApi.convertAmountOrNull(message.getAmountDue()),
              ConvertSIXml2TimApi.convertAmountDccOrNull(message.getAmountDcc()),
              null,
              ConvertSIXml2TimApi.convertTransactionInformationOrNull(getBackend().getTerminalId(), message.getTransactionInformation(), true),
              message.getDccDisclaimer(),
              ConvertSIXml2TimApi.convertCardDataOrNull(message.getCardData()),
              ConvertSIXml2TimApi.convertPrintDataOrNull(message.getPrintData()),
              null,
              new HashMap<Long, String>(),
              null,
              null);
        }
        break;
        // Reached for Function values that have no case here, for example BALANCE_INQUIRY. The
        // exception is caught below and becomes API_INVALID_ANSWER.
        default:
          throw new IllegalArgumentException();
      }
    }
    catch (Exception e)
    {
      backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));

      logger.log(Level.SEVERE, "actionProcessResponseTransaction: exception", e);

      throw e;
    }

    // Reached only when a case has built the response, so transactionResponse is never null here.
    backend.notifyTransactionCompleted(null, transactionResponse);

    logger.exiting(CLASS_NAME, "actionProcessResponseTransaction");
  }

	/**
	 * Raises eventTimeout once when an armed timeout expires. A failure inside the event is
	 * logged, and the machine is switched to ErrorState instead of letting the exception leave
	 * run() into the timer's thread.
	 */
	private class TaskTimeout extends TimerTask {
		@Override
		public void run() {
			// Cancels and clears taskTimeout before the event runs, so the field no longer points
			// at a task that has already fired.
			cancelTaskTimeout();
			try {
				// The event runs while holding this state machine's monitor, the same lock taken
				// by any code that synchronizes on this object.
				synchronized (StateMachine.this) {
					eventTimeout();
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Exception while running TaskTimer", e);
				setState(new ErrorState(StateMachine.this));
			}
		}
	}

	/**
	 * Converts a terminal status notification into a TerminalStatus, recomputes the BUSY-to-IDLE
	 * flag, stores the new status and notifies listeners. Nothing here is wrapped in a try block,
	 * so a parse failure propagates and leaves the stored status unchanged.
	 */
	@Override
	public void actionProcessNotificationStatusChanged() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessNotificationStatusChanged");

		Notification_TerminalStatus sixmlStatus = new Notification_TerminalStatus(lastReceivedMessage);

		// display content
		List<String> lines = new ArrayList<>();
		{
			for (DisplayLine line : sixmlStatus.getDisplayContent().getDisplayLine()) {
				int lineNum = line.getLineNum().intValue();
				while (lines.size() < lineNum) {
					lines.add("");
				}
				lines.set(lineNum - 1, line.getValue());
			}
		}

		// Captured before setTerminalStatus replaces it, so that the transition test below can
		// compare the old and new transaction status.
		TerminalStatus oldStatus = this.backend.getTerminalStatus();
		// Receipt information and software-update availability default to false when absent. Sleep
		// mode goes through convertIfValid, while the other four statuses use convert.
		TerminalStatus newStatus = new TerminalStatus(lines, //
				ConnectionStatus.convert(sixmlStatus.getConnectionStatus()), //
				ManagementStatus.convert(sixmlStatus.getManagementStatus()), //
				CardReaderStatus.convert(sixmlStatus.getCardReaderStatus()), //
				TransactionStatus.convert(sixmlStatus.getTransactionStatus()), //
				SleepModeStatus.convertIfValid(sixmlStatus.getSleepModeStatus()), //
				sixmlStatus.getReceiptInformation() != null ? sixmlStatus.getReceiptInformation().booleanValue() : false, //
				ConvertSIXml2TimApi.convertCardDataOrNull(sixmlStatus.getCardData()), //
				sixmlStatus.getSwUpdateAvailable() != null ? sixmlStatus.getSwUpdateAvailable().booleanValue() : false, //
				ConvertSIXml2TimApi.convertAmountOrNull(sixmlStatus.getFinalAmount()));

		// Get the terminalId from the notification
		if (this.backend.getTerminalId() == null && sixmlStatus.getTerminalId() != null) {
			// The id from the notification is used only when none is known yet, so an id already
			// stored from the feature reply is never overwritten here.
			this.backend.setTerminalId(sixmlStatus.getTerminalId());
		}

		// remember whether the transaction status went from BUSY to IDLE while a request is pending
		if (this.pendingRequest != null && !this.backend.hasPendingMessage() //
				&& oldStatus != null && oldStatus.getTransactionStatus() == com.velneria.timapi.constants.TransactionStatus.BUSY //
				&& newStatus.getTransactionStatus() == com.velneria.timapi.constants.TransactionStatus.IDLE) {
			// All four conditions must hold. No pending request, a pending backend message or no
			// previous status leaves the flag false.
			this.trxStateChangedBusyToIdle = true;
		} else {
			// Cleared on every other notification, so a flag set earlier does not survive a later
			// status that is not a transition.
			this.trxStateChangedBusyToIdle = false;
		}

		// The new status is stored before listeners are told, so they can read it from the
		// backend.
		backend.setTerminalStatus(newStatus);
		backend.notifyTerminalStatusChanged();

		logger.exiting(CLASS_NAME, "actionProcessNotificationStatusChanged");
	}

	/**
	 * Unboxes the license value; a missing value throws a NullPointerException, which nothing in
	 * this method catches.
	 */
	@Override
	public void actionProcessNotificationLicenseChanged() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessNotificationLicenseChanged");

		Notification_LicenseChanged n = new Notification_LicenseChanged(lastReceivedMessage);
		int license = n.getLicense().intValue();
		backend.setLicense(license);

		logger.exiting(CLASS_NAME, "actionProcessNotificationLicenseChanged");
	}

	/**
	 * Reports login completion; actionProcessResponseLogin itself reports nothing.
	 */
	@Override
	public void actionNotifyLoginCompleted() throws Exception {
		logger.entering(CLASS_NAME, "actionNotifyLoginCompleted");

		backend.notifyLoginCompleted(null);

		logger.exiting(CLASS_NAME, "actionNotifyLoginCompleted");
	}

	/**
	 * Reports logout completion without any message having been sent or received.
	 */
	@Override
	public void actionSimulateLogoutCompleted() throws Exception {
		logger.entering(CLASS_NAME, "actionSimulateLogoutCompleted");

		backend.notifyLogoutCompleted(null);

		logger.exiting(CLASS_NAME, "actionSimulateLogoutCompleted");
	}

	/**
	 * Reports commit completion with null print data, with no terminal exchange.
	 */
	@Override
	public void actionSimulateCommitCompleted() throws Exception {
		logger.entering(CLASS_NAME, "actionSimulateCommitCompleted");

		backend.notifyCommitCompleted(null, null);

		logger.exiting(CLASS_NAME, "actionSimulateCommitCompleted");
	}

	/**
	 * Clears only the request slot. A pending cancel stays until actionClearPendingCancel.
	 */
	@Override
	public void actionClearPendingEvent() throws Exception {
		logger.entering(CLASS_NAME, "actionClearPendingEvent");

		pendingRequest = null;

		logger.exiting(CLASS_NAME, "actionClearPendingEvent");
	}

	@Override
	public void actionClearPendingCancel() throws Exception {
		logger.entering(CLASS_NAME, "actionClearPendingCancel");

		hasPendingCancel = false;

		logger.exiting(CLASS_NAME, "actionClearPendingCancel");
	}

	/**
	 * This and the other actionSetPending methods store their type in the single pendingRequest
	 * slot, replacing any type stored earlier.
	 */
	@Override
	public void actionSetPendingActivate() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingActivate");

		pendingRequest = RequestType.ACTIVATE;

		logger.exiting(CLASS_NAME, "actionSetPendingActivate");
	}

	@Override
	public void actionSetPendingApplicationInformation() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingApplicationInformation");

		pendingRequest = RequestType.APPLICATION_INFORMATION;

		logger.exiting(CLASS_NAME, "actionSetPendingApplicationInformation");
	}

	@Override
	public void actionSetPendingBalance() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingBalance");

		pendingRequest = RequestType.BALANCE;

		logger.exiting(CLASS_NAME, "actionSetPendingBalance");
	}

	@Override
	public void actionSetPendingChangeSettings() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingChangeSettings");

		pendingRequest = RequestType.CHANGE_SETTINGS;

		logger.exiting(CLASS_NAME, "actionSetPendingChangeSettings");
	}

	@Override
	public void actionSetPendingCounterRequest() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingCounterRequest");

		pendingRequest = RequestType.COUNTER_REQUEST;

		logger.exiting(CLASS_NAME, "actionSetPendingCounterRequest");
	}

	@Override
	public void actionSetPendingCommit() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingCommit");

		pendingRequest = RequestType.COMMIT;

		logger.exiting(CLASS_NAME, "actionSetPendingCommit");
	}

	@Override
	public void actionSetPendingDccRates() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingDccRates");

		pendingRequest = RequestType.DCC_RATES;

		logger.exiting(CLASS_NAME, "actionSetPendingDccRates");
	}

	@Override
	public void actionSetPendingDeactivate() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingDeactivate");

		pendingRequest = RequestType.DEACTIVATE;

		logger.exiting(CLASS_NAME, "actionSetPendingDeactivate");
	}

	@Override
	public void actionSetPendingHardwareInformation() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingHardwareInformation");

		pendingRequest = RequestType.HARDWARE_INFORMATION;

		logger.exiting(CLASS_NAME, "actionSetPendingHardwareInformation");
	}

	@Override
	public void actionSetPendingInitTransaction() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingInitTransaction");

		pendingRequest = RequestType.INIT_TRANSACTION;

		logger.exiting(CLASS_NAME, "actionSetPendingInitTransaction");
	}

	@Override
	public void actionSetPendingLogin() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingLogin");

		pendingRequest = RequestType.LOGIN;

		logger.exiting(CLASS_NAME, "actionSetPendingLogin");
	}

	@Override
	public void actionSetPendingLogout() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingLogout");

		pendingRequest = RequestType.LOGOUT;

		logger.exiting(CLASS_NAME, "actionSetPendingLogout");
	}

	@Override
	public void actionSetPendingReboot() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingReboot");

		pendingRequest = RequestType.REBOOT;

		logger.exiting(CLASS_NAME, "actionSetPendingReboot");
	}

	@Override
	public void actionSetPendingReconfig() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingReconfig");

		pendingRequest = RequestType.RECONFIG;

		logger.exiting(CLASS_NAME, "actionSetPendingReconfig");
	}

	@Override
	public void actionSetPendingReceiptRequest() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingReceiptRequest");

		pendingRequest = RequestType.RECEIPT_REQUEST;

		logger.exiting(CLASS_NAME, "actionSetPendingReceiptRequest");
	}

	@Override
	public void actionSetPendingReconciliation() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingReconciliation");

		pendingRequest = RequestType.RECONCILIATION;

		logger.exiting(CLASS_NAME, "actionSetPendingReconciliation");
	}

	@Override
	public void actionSetPendingSoftwareUpdate() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingSoftwareUpdate");

		pendingRequest = RequestType.SOFTWARE_UPDATE;

		logger.exiting(CLASS_NAME, "actionSetPendingSoftwareUpdate");
	}

	@Override
	public void actionSetPendingSystemInformation() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingSystemInformation");

		pendingRequest = RequestType.SYSTEM_INFORMATION;

		logger.exiting(CLASS_NAME, "actionSetPendingSystemInformation");
	}

	@Override
	public void actionSetPendingTransaction() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingTransaction");

		pendingRequest = RequestType.TRANSACTION;

		logger.exiting(CLASS_NAME, "actionSetPendingTransaction");
	}
	
	@Override
	public void actionSetPendingLoyaltyData() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingLoyaltyData");

		pendingRequest = RequestType.LOYALTY_DATA;

		logger.exiting(CLASS_NAME, "actionSetPendingLoyaltyData");
	}
	
	@Override
	public void actionSetPendingStartCheckout() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingStartCheckout");

		pendingRequest = RequestType.START_CHECKOUT;

		logger.exiting(CLASS_NAME, "actionSetPendingStartCheckout");
	}

	@Override
	public void actionSetPendingFinishCheckout() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingFinishCheckout");

		pendingRequest = RequestType.FINISH_CHECKOUT;

		logger.exiting(CLASS_NAME, "actionSetPendingFinishCheckout");
	}

	@Override
	public void actionSetPendingProvideLoyaltyBasket() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingProvideLoyaltyBasket");

		pendingRequest = RequestType.PROVIDE_LOYALTY_BASKET;

		logger.exiting(CLASS_NAME, "actionSetPendingProvideLoyaltyBasket");
	}

	@Override
	public void actionSetPendingProvideVasResult() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingProvideVasResult");

		pendingRequest = RequestType.PROVIDE_VAS_RESULT;

		logger.exiting(CLASS_NAME, "actionSetPendingProvideVasResult");
	}

	/**
	 * Sets only the cancel flag; the pending request type, if any, stays as it was.
	 */
	@Override
	public void actionSetPendingCancel() throws Exception {
		logger.entering(CLASS_NAME, "actionSetPendingCancel");

		hasPendingCancel = true;

		logger.exiting(CLASS_NAME, "actionSetPendingCancel");
	}

	/**
	 * Fails the running request with API_CONNECTION_LOST_TERMINAL; this method does no disconnect
	 * itself.
	 */
	@Override
	public void actionErrorConnectionLost() throws Exception {
		logger.entering(CLASS_NAME, "actionErrorConnectionLost");

		backend.failRunningRequest(new TimException(ResultCode.API_CONNECTION_LOST_TERMINAL));

		logger.exiting(CLASS_NAME, "actionErrorConnectionLost");
	}

	/**
	 * Used where a reply cannot be taken; reports the same API_INVALID_ANSWER code that the
	 * process handlers use when parsing fails.
	 */
	@Override
	public void actionErrorInvalidResponse() throws Exception {
		logger.entering(CLASS_NAME, "actionErrorInvalidResponse");

		backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));

		logger.exiting(CLASS_NAME, "actionErrorInvalidResponse");
	}

	/**
	 * Throws REQUEST_PENDING straight to the caller of the event instead of going through
	 * failRunningRequest. The exiting trace is never logged.
	 */
	@Override
	public void actionErrorRequestInProgress() throws Exception {
		logger.entering(CLASS_NAME, "actionErrorRequestInProgress");

		throw new TimException(ResultCode.REQUEST_PENDING);
	}

	/**
	 * Throws SIXML_WRONG_STATE to the caller of the event; the running request is not failed
	 * through the backend.
	 */
	@Override
	public void actionErrorWrongState() throws Exception {
		logger.entering(CLASS_NAME, "actionErrorWrongState");

		throw new TimException(ResultCode.SIXML_WRONG_STATE);
	}

	/**
	 * Fails the running request with TIM_COMMUNICATION_FAILURE instead of throwing, so the timer
	 * task that led here does not go into its ErrorState path.
	 */
	@Override
	public void actionErrorTimeout() throws Exception {
		logger.entering(CLASS_NAME, "actionErrorTimeout");

		backend.failRunningRequest(new TimException(ResultCode.TIM_COMMUNICATION_FAILURE));

		logger.exiting(CLASS_NAME, "actionErrorTimeout");
	}

	/**
	 * Throws API_DISABLED_FEATURE to the caller of the event, like the other throwing error
	 * actions.
	 */
	@Override
	public void actionErrorDisabledFeature() throws Exception {
		logger.entering(CLASS_NAME, "actionErrorDisabledFeature");

		throw new TimException(ResultCode.API_DISABLED_FEATURE);
	}

	/**
	 * Fails the running request with API_CANCEL_ECR instead of throwing.
	 */
	@Override
	public void actionErrorCancelledByEcr() throws Exception {
		logger.entering(CLASS_NAME, "actionErrorCancelledByEcr");

		backend.failRunningRequest(new TimException(ResultCode.API_CANCEL_ECR));

		logger.exiting(CLASS_NAME, "actionErrorCancelledByEcr");
	}

	/**
	 * Replaces any armed timeout with a new TaskTimeout.
	 */
	@Override
	public void actionArmTimeoutTransaction() throws Exception {
		logger.entering(CLASS_NAME, "actionArmTimeoutTransaction");

		actionCancelTimeout();
		// A new task object is created each time, because a TimerTask that has been cancelled
		// never runs again.
		this.taskTimeout = new TaskTimeout();
		// we set timer to 120 seconds!
		Backend.sharedTimer.schedule(this.taskTimeout, 120000);

		logger.exiting(CLASS_NAME, "actionArmTimeoutTransaction");
	}

	/**
	 * The 30000 ms variant. It calls cancelTaskTimeout directly, which does what
	 * actionCancelTimeout does minus the trace logging.
	 */
	@Override
	public void actionArmTimeoutRequest() throws Exception {
		logger.entering(CLASS_NAME, "actionArmTimeoutRequest");

		cancelTaskTimeout();
		this.taskTimeout = new TaskTimeout();
		// we set timer to 30 seconds!
		Backend.sharedTimer.schedule(this.taskTimeout, 30000);

		logger.exiting(CLASS_NAME, "actionArmTimeoutRequest");
	}

	/**
	 * The 180000 ms variant; like the others, it first drops any timeout already armed.
	 */
	@Override
	public void actionArmTimeoutLongRequest() throws Exception {
		logger.entering(CLASS_NAME, "actionArmTimeoutLongRequest");

		actionCancelTimeout();
		this.taskTimeout = new TaskTimeout();
		// we set timer to 180 seconds!
		Backend.sharedTimer.schedule(this.taskTimeout, 180000);

		logger.exiting(CLASS_NAME, "actionArmTimeoutLongRequest");
	}

	/**
	 * Drops whichever of the three timeouts is armed; does nothing when none is.
	 */
	@Override
	public void actionCancelTimeout() throws Exception {
		logger.entering(CLASS_NAME, "actionCancelTimeout");

		cancelTaskTimeout();

		logger.exiting(CLASS_NAME, "actionCancelTimeout");
	}

	/**
	 * Stamps the current time in epoch milliseconds. conditionRunAwayProtection measures its 1000
	 * ms window from this stamp.
	 */
	@Override
	public void actionRunAwayProtection() throws Exception {
		this.runAwayTime = new Date().getTime();
	}

	/**
	 * Guide conditions read the terminal settings on each call, like the auto-* conditions.
	 */
	@Override
	public boolean conditionHasGuideUnattended() {
		return backend.getTerminal().getSettings().getGuides().contains(Guides.UNATTENDED);
	}

	/**
	 * The reader, maintenance-window and service-menu conditions below compare the single pending
	 * slot, like the earlier ones.
	 */
	@Override
	public boolean conditionHasPendingCloseReader() {
		return pendingRequest == RequestType.CLOSE_READER;
	}

	@Override
	public boolean conditionHasPendingOpenReader() {
		return pendingRequest == RequestType.OPEN_READER;
	}

	@Override
	public boolean conditionHasPendingEjectCard() {
		return pendingRequest == RequestType.EJECT_CARD;
	}

	@Override
	public boolean conditionHasPendingOpenMaintenanceWindow() {
		return pendingRequest == RequestType.OPEN_MAINTENANCE_WINDOW;
	}

	@Override
	public boolean conditionHasPendingCloseMaintenanceWindow() {
		return pendingRequest == RequestType.CLOSE_MAINTENANCE_WINDOW;
	}

	@Override
	public boolean conditionHasPendingActivateServiceMenu() {
		return pendingRequest == RequestType.ACTIVATE_SERVICE_MENU;
	}

	@Override
	public boolean conditionHasGuideAdvancedRetail() {
		return backend.getTerminal().getSettings().getGuides().contains(Guides.ADVANCED_RETAIL);
	}

	@Override
	public boolean conditionHasGuideBanking() {
		return backend.getTerminal().getSettings().getGuides().contains(Guides.BANKING);
	}

	@Override
	public boolean conditionHasGuideValueAddedServices() {
		return backend.getTerminal().getSettings().getGuides().contains(Guides.VALUE_ADDED_SERVICES);
	}

  @Override
  public boolean conditionHasPendingBalanceInquiry() {
    return (pendingRequest != null && pendingRequest == RequestType.BALANCE_INQUIRY) ? true : false;
  }

  /**
   * The reader, card and maintenance requests below carry nothing but the sequence number and are
   * built new on each call.
   */
  @Override
  public void actionCloseReader() throws Exception {
    logger.entering(CLASS_NAME, "actionCloseReader");
    Request_CloseReader request = new Request_CloseReader();
    request.setSequenceNumber(backend.consumeNextSequenceNumber());
    backend.sendMessage(request);
    armKeepAliveTimer();
    logger.exiting(CLASS_NAME, "actionCloseReader");
  }

  @Override
  public void actionOpenReader() throws Exception {
    logger.entering(CLASS_NAME, "actionOpenReader");
    Request_OpenReader request = new Request_OpenReader();
    request.setSequenceNumber(backend.consumeNextSequenceNumber());
    backend.sendMessage(request);
    armKeepAliveTimer();
    logger.exiting(CLASS_NAME, "actionOpenReader");
  }

  @Override
  public void actionEjectCard() throws Exception {
    logger.entering(CLASS_NAME, "actionEjectCard");
    Request_EjectCard request = new Request_EjectCard();
    request.setSequenceNumber(backend.consumeNextSequenceNumber());
    backend.sendMessage(request);
    armKeepAliveTimer();
    logger.exiting(CLASS_NAME, "actionEjectCard");
  }

  @Override
  public void actionOpenMaintenanceWindow() throws Exception {
    logger.entering(CLASS_NAME, "actionOpenMaintenanceWindow");
    Request_OpenMaintenanceWindow request = new Request_OpenMaintenanceWindow();
    request.setSequenceNumber(backend.consumeNextSequenceNumber());
    backend.sendMessage(request);
    armKeepAliveTimer();
    logger.exiting(CLASS_NAME, "actionOpenMaintenanceWindow");
  }

  @Override
  public void actionCloseMaintenanceWindow() throws Exception {
    logger.entering(CLASS_NAME, "actionCloseMaintenanceWindow");
    Request_CloseMaintenanceWindow request = new Request_CloseMaintenanceWindow();
    request.setSequenceNumber(backend.consumeNextSequenceNumber());
    backend.sendMessage(request);
    armKeepAliveTimer();
    logger.exiting(CLASS_NAME, "actionCloseMaintenanceWindow");
  }

  /**
   * Sends a Notification_HoldCommit. It carries no sequence number, but unlike actionCancel this
   * method re-arms the keep-alive check.
   */
  @Override
  public void actionHoldCommit() throws Exception {
    logger.entering(CLASS_NAME, "actionHoldCommit");
    backend.sendNotification(new Notification_HoldCommit());
    armKeepAliveTimer();
    logger.exiting(CLASS_NAME, "actionHoldCommit");
  }

  @Override
  public void actionActivateServiceMenu() throws Exception {
    logger.entering(CLASS_NAME, "actionActivateServiceMenu");
    Request_ActivateServiceMenu request = new Request_ActivateServiceMenu();
    request.setSequenceNumber(backend.consumeNextSequenceNumber());
    backend.sendMessage(request);
    armKeepAliveTimer();
    logger.exiting(CLASS_NAME, "actionActivateServiceMenu");
  }

  /**
   * Takes and clears the stored adjustment, as actionCancel does with its notification. A second
   * run without a new setter call sends null. The keep-alive check is re-armed.
   */
  @Override
  public void actionAmtAdjustment() throws Exception {
    logger.entering(CLASS_NAME, "actionAmtAdjustment");
    Notification_AmtAdjustment notification = notificationAmtAdjustment;
    notificationAmtAdjustment = null;
    backend.sendNotification(notification);
    armKeepAliveTimer();
    logger.exiting(CLASS_NAME, "actionAmtAdjustment");
  }

  /**
   * This reply and the five that follow carry nothing to convert, so completion is reported
   * without parsing the node.
   */
  @Override
  public void actionProcessResponseCloseReader() throws Exception {
    logger.entering(CLASS_NAME, "actionProcessResponseCloseReader");
    backend.notifyCloseReaderCompleted(null);
    logger.exiting(CLASS_NAME, "actionProcessResponseCloseReader");
  }

  @Override
  public void actionProcessResponseOpenReader() throws Exception {
    logger.entering(CLASS_NAME, "actionProcessResponseOpenReader");
    backend.notifyOpenReaderCompleted(null);
    logger.exiting(CLASS_NAME, "actionProcessResponseOpenReader");
  }

  @Override
  public void actionProcessResponseEjectCard() throws Exception {
    logger.entering(CLASS_NAME, "actionProcessResponseEjectCard");
    backend.notifyEjectCardCompleted(null);
    logger.exiting(CLASS_NAME, "actionProcessResponseEjectCard");
  }

  @Override
  public void actionProcessResponseOpenMaintenanceWindow() throws Exception {
    logger.entering(CLASS_NAME, "actionProcessResponseOpenMaintenanceWindow");
    backend.notifyOpenMaintenanceWindowCompleted(null);
    logger.exiting(CLASS_NAME, "actionProcessResponseOpenMaintenanceWindow");
  }

  @Override
  public void actionProcessResponseCloseMaintenanceWindow() throws Exception {
    logger.entering(CLASS_NAME, "actionProcessResponseCloseMaintenanceWindow");
    backend.notifyCloseMaintenanceWindowCompleted(null);
    logger.exiting(CLASS_NAME, "actionProcessResponseCloseMaintenanceWindow");
  }

  @Override
  public void actionProcessResponseActivateServiceMenu() throws Exception {
    logger.entering(CLASS_NAME, "actionProcessResponseActivateServiceMenu");
    backend.notifyActivateServiceMenuCompleted(null);
    logger.exiting(CLASS_NAME, "actionProcessResponseActivateServiceMenu");
  }

  @Override
  public void actionSetPendingCloseReader() throws Exception {
    logger.entering(CLASS_NAME, "actionSetPendingCloseReader");
    pendingRequest = RequestType.CLOSE_READER;
    logger.exiting(CLASS_NAME, "actionSetPendingCloseReader");
  }

  @Override
  public void actionSetPendingOpenReader() throws Exception {
    logger.entering(CLASS_NAME, "actionSetPendingOpenReader");
    pendingRequest = RequestType.OPEN_READER;
    logger.exiting(CLASS_NAME, "actionSetPendingOpenReader");
  }

  @Override
  public void actionSetPendingEjectCard() throws Exception {
    logger.entering(CLASS_NAME, "actionSetPendingEjectCard");
    pendingRequest = RequestType.EJECT_CARD;
    logger.exiting(CLASS_NAME, "actionSetPendingEjectCard");
  }

  @Override
  public void actionSetPendingOpenMaintenanceWindow() throws Exception {
    logger.entering(CLASS_NAME, "actionSetPendingOpenMaintenanceWindow");
    pendingRequest = RequestType.OPEN_MAINTENANCE_WINDOW;
    logger.exiting(CLASS_NAME, "actionSetPendingOpenMaintenanceWindow");
  }

  @Override
  public void actionSetPendingCloseMaintenanceWindow() throws Exception {
    logger.entering(CLASS_NAME, "actionSetPendingCloseMaintenanceWindow");
    pendingRequest = RequestType.CLOSE_MAINTENANCE_WINDOW;
    logger.exiting(CLASS_NAME, "actionSetPendingCloseMaintenanceWindow");
  }

  @Override
  public void actionSetPendingActivateServiceMenu() throws Exception {
    logger.entering(CLASS_NAME, "actionSetPendingActivateServiceMenu");
    pendingRequest = RequestType.ACTIVATE_SERVICE_MENU;
    logger.exiting(CLASS_NAME, "actionSetPendingActivateServiceMenu");
  }

  /**
   * Consumes the stored balance inquiry; the reply is handled by
   * actionProcessResponseBalanceInquiry.
   */
  @Override
  public void actionBalanceInquiry() throws Exception {
    logger.entering(CLASS_NAME, "actionBalanceInquiry");
    Request_BalanceInquiry request = requestBalanceInquiry;
    requestBalanceInquiry = null;
    request.setSequenceNumber(backend.consumeNextSequenceNumber());
    backend.sendMessage(request);
    armKeepAliveTimer();
    logger.exiting(CLASS_NAME, "actionBalanceInquiry");
  }

  /**
   * Builds the BalanceInquiryResponse from saldo, print data, card data, disclaimer and
   * transaction information. The saldo goes through convertAmount and the rest through OrNull
   * variants. Nothing here is wrapped in a try block, so a parse failure is not reported through
   * failRunningRequest.
   */
  @Override
  public void actionProcessResponseBalanceInquiry() throws Exception {
    logger.entering(CLASS_NAME, "actionProcessResponseBalanceInquiry");
    Response_BalanceInquiry response = new Response_BalanceInquiry(lastReceivedMessage);

    // The last converter argument is false here, whereas every transaction case passes true.
    BalanceInquiryResponse balanceInquiryResponse = new BalanceInquiryResponse(ConvertSIXml2TimApi.convertAmount(response.getAmountSaldo()),
        ConvertSIXml2TimApi.convertPrintDataOrNull(response.getPrintData()),
        ConvertSIXml2TimApi.convertCardDataOrNull(response.getCardData()),
        response.getDisclaimer(),
        ConvertSIXml2TimApi.convertTransactionInformationOrNull(backend.getTerminalId(), response.getTransactionInformation(), false));
    backend.notifyBalanceInquiryCompleted(null, balanceInquiryResponse);

    logger.exiting(CLASS_NAME, "actionProcessResponseBalanceInquiry");
  }

  @Override
  public void actionSetPendingBalanceInquiry() throws Exception {
    logger.entering(CLASS_NAME, "actionSetPendingBalanceInquiry");
    pendingRequest = RequestType.BALANCE_INQUIRY;
    logger.exiting(CLASS_NAME, "actionSetPendingBalanceInquiry");
  }

  @Override
  public void actionLoyaltyData() throws Exception {
    logger.entering(CLASS_NAME, "actionLoyaltyData");
    Request_LoyaltyData request = requestLoyaltyData;
    requestLoyaltyData = null;
    request.setSequenceNumber(backend.consumeNextSequenceNumber());
    backend.sendMessage(request);
    armKeepAliveTimer();
    logger.exiting(CLASS_NAME, "actionLoyaltyData");
  }

  /**
   * The card data goes through convertCardData rather than the OrNull variant used elsewhere.
   * Parsing is not wrapped in a try block.
   */
  @Override
  public void actionProcessResponseLoyaltyData() throws Exception {
    logger.entering(CLASS_NAME, "actionProcessResponseLoyaltyData");

    Response_LoyaltyData response = new Response_LoyaltyData(lastReceivedMessage);
    backend.notifyLoyaltyDataCompleted(null, ConvertSIXml2TimApi.convertCardData(response.getCardData()));

    logger.exiting(CLASS_NAME, "actionProcessResponseLoyaltyData");
  }

  /**
   * True only when the terminal settings include the DIALOG guide; read on each call.
   */
  @Override
  public boolean conditionHasGuideDialog() {
    return backend.getTerminal().getSettings().getGuides().contains(Guides.DIALOG);
  }

  @Override
  public boolean conditionHasPendingOpenDialogMode() {
    return (pendingRequest != null && pendingRequest == RequestType.OPEN_DIALOG_MODE) ? true : false;
  }

  @Override
  public boolean conditionHasPendingCloseDialogMode() {
    return (pendingRequest != null && pendingRequest == RequestType.CLOSE_DIALOG_MODE) ? true : false;
  }

  @Override
  public boolean conditionHasPendingShowSignatureCapture() {
    return (pendingRequest != null && pendingRequest == RequestType.SHOW_SIGNATURE_CAPTURE) ? true : false;
  }

  @Override
  public boolean conditionHasPendingShowDialog() {
    return (pendingRequest != null && pendingRequest == RequestType.SHOW_DIALOG) ? true : false;
  }

  @Override
  public boolean conditionHasPendingSendCardCommand() {
    return (pendingRequest != null && pendingRequest == RequestType.SEND_CARD_COMMAND) ? true : false;
  }

  /**
   * Carries only the sequence number; the reply is handled by actionProcessResponseStartCheckout.
   */
  @Override
  public void actionStartCheckout() throws Exception {
    logger.entering(CLASS_NAME, "actionStartCheckout");
    Request_StartCheckout request = new Request_StartCheckout();
    request.setSequenceNumber(backend.consumeNextSequenceNumber());
    backend.sendMessage(request);
    armKeepAliveTimer();
    logger.exiting(CLASS_NAME, "actionStartCheckout");
  }

  @Override
  public void actionProcessResponseStartCheckout() throws Exception {
    logger.entering(CLASS_NAME, "actionProcessResponseStartCheckout");
    // Built only to parse the reply, and the object is discarded, so a reply that does not parse
    // throws before completion is reported.
    new Response_StartCheckout(lastReceivedMessage);
    backend.notifyStartCheckoutCompleted(null);
    logger.exiting(CLASS_NAME, "actionProcessResponseStartCheckout");
  }

  @Override
  public void actionFinishCheckout() throws Exception {
    logger.entering(CLASS_NAME, "actionFinishCheckout");
    Request_FinishCheckout request = new Request_FinishCheckout();
    request.setSequenceNumber(backend.consumeNextSequenceNumber());
    backend.sendMessage(request);
    armKeepAliveTimer();
    logger.exiting(CLASS_NAME, "actionFinishCheckout");
  }

  /**
   * Converts the checkout information with the same converter that
   * actionProcessNotificationVasInfo uses.
   */
  @Override
  public void actionProcessResponseFinishCheckout() throws Exception {
    logger.entering(CLASS_NAME, "actionProcessResponseFinishCheckout");
    Response_FinishCheckout response = new Response_FinishCheckout(lastReceivedMessage);
    backend.notifyFinishCheckoutCompleted(null, ConvertSIXml2TimApi.convertCheckoutInformation(response.getVasCheckoutInformation()));
    logger.exiting(CLASS_NAME, "actionProcessResponseFinishCheckout");
  }

  /**
   * Sends the request stored by setRequestProvideLoyaltyData and clears that field first.
   */
  @Override
  public void actionProvideLoyaltyBasket() throws Exception {
    logger.entering(CLASS_NAME, "actionProvideLoyaltyBasket");
    Request_ProvideLoyaltyBasket request = requestProvideLoyaltyData;
    requestProvideLoyaltyData = null;
    request.setSequenceNumber(backend.consumeNextSequenceNumber());
    backend.sendMessage(request);
    armKeepAliveTimer();
    logger.exiting(CLASS_NAME, "actionProvideLoyaltyBasket");
  }

  /**
   * Sends the request stored by setRequestProvideVasResult and clears that field first.
   */
  @Override
  public void actionProvideVasResult() throws Exception {
    logger.entering(CLASS_NAME, "actionProvideVasResult");
    Request_ProvideVasResult request = requestProvideVasResult;
    requestProvideVasResult = null;
    request.setSequenceNumber(backend.consumeNextSequenceNumber());
    backend.sendMessage(request);
    armKeepAliveTimer();
    logger.exiting(CLASS_NAME, "actionProvideVasResult");
  }

  /**
   * Converts every loyalty item in basket order into a new list that is reported to the backend.
   */
  @Override
  public void actionProcessResponseProvideLoyaltyBasket() throws Exception {
    logger.entering(CLASS_NAME, "actionProcessResponseProvideLoyaltyBasket");

    Response_ProvideLoyaltyBasket response = new Response_ProvideLoyaltyBasket(lastReceivedMessage);

    List<LoyaltyItem> items = new ArrayList<LoyaltyItem>();

    for (com.velneria.timapi.protocol.sixml.LoyaltyItem item : response.getLoyaltyBasket().getLoyaltyItem()) {
      items.add(ConvertSIXml2TimApi.convertLoyaltyItem(item));
    }

    backend.notifyProvideLoyaltyBasketCompleted(null, items);

    logger.exiting(CLASS_NAME, "actionProcessResponseProvideLoyaltyBasket");
  }

  @Override
  public void actionProcessResponseProvideVasResult() throws Exception {
    logger.entering(CLASS_NAME, "actionProcessResponseProvideVasResult");

    Response_ProvideVasResult response = new Response_ProvideVasResult(lastReceivedMessage);

    // The list type goes through convertIfValid and may therefore be null in the reported
    // VasResult.
    VasInfoListType vasInfoListType = com.velneria.timapi.protocol.constants.sixml.VasInfoListType.convertIfValid(response.getVasInformationList().getVasInfoListType());
    Map<com.velneria.timapi.constants.VasInfoType, byte[]> vasInfoMap = new HashMap<com.velneria.timapi.constants.VasInfoType, byte[]>();

    // Entries are keyed by converted VAS info type, so a repeated type keeps only the last byte
    // array.
    for (VasInformation vasInfo : response.getVasInformationList().getVasInformation()) {
      com.velneria.timapi.constants.VasInfoType vasInfoType = VasInfoType.convert(vasInfo.getVasInfoType());
      vasInfoMap.put(vasInfoType, vasInfo.getValue());
    }

    backend.notifyProvideVasResultCompleted(null, new VasResult(vasInfoListType, vasInfoMap));

    logger.exiting(CLASS_NAME, "actionProcessResponseProvideVasResult");
  }

  /**
   * Unlike the response handlers, this forwards information that arrives without a request of
   * ours; the checkout data is converted and passed to backend.notifyVasInfo.
   */
  @Override
  public void actionProcessNotificationVasInfo() throws Exception {
    logger.entering(CLASS_NAME, "actionProcessNotificationVasInfo");

    Notification_VasInfo notification = new Notification_VasInfo(lastReceivedMessage);
    backend.notifyVasInfo(ConvertSIXml2TimApi.convertCheckoutInformation(notification.getVasCheckoutInformation()));

    logger.exiting(CLASS_NAME, "actionProcessNotificationVasInfo");
  }

	/**
	 * Raises eventKeepAliveTimeout once, 22000 ms after armKeepAliveTimeout. It clears its own
	 * field first and handles failures as TaskTimeout does.
	 */
	private class TaskKeepAliveDisconnect extends TimerTask {
		@Override
		public void run() {
			// Clears the field before raising the event, so the field does not keep pointing at a
			// task that has already fired.
			cancelTaskKeepAliveDisconnect();
			try {
				synchronized (StateMachine.this) {
					eventKeepAliveTimeout();
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Exception while running TaskKeepAliveDisconnect", e);
				setState(new ErrorState(StateMachine.this));
			}
		}
	}

	/**
	 * Raises eventKeepAliveTimer and schedules its own successor. While keep-alive stays enabled
	 * and no send re-arms it sooner, the event repeats every 10000 ms.
	 */
	private class TaskKeepAliveCheck extends TimerTask {
		@Override
		public void run() {
			// Re-armed before the event runs, so the next check is scheduled even when the event
			// throws. armKeepAliveTimer cancels this running task and schedules a new one, so
			// checks never stack up.
			armKeepAliveTimer();
			try {
				synchronized (StateMachine.this) {
					eventKeepAliveTimer();
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Exception while running TaskKeepAliveCheck", e);
				setState(new ErrorState(StateMachine.this));
			}
		}
	}

	/**
	 * Compares the single pending slot with PRINT_ON_TERMINAL.
	 */
	@Override
	public boolean conditionHasPendingPrintOnTerminal() {
		return pendingRequest == RequestType.PRINT_ON_TERMINAL;
	}

	// operations
	@Override
	public void actionOpenDialogMode() throws Exception {
		// The dialog-mode open and close requests carry only the sequence number and are built new
		// on each call.
		final String METHOD_NAME = "actionOpenDialogMode";
		logger.entering(CLASS_NAME, METHOD_NAME);

		Request_OpenDialogMode request = new Request_OpenDialogMode();
		request.setSequenceNumber(backend.consumeNextSequenceNumber());
		backend.sendMessage(request);
		armKeepAliveTimer();

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	@Override
	public void actionCloseDialogMode() throws Exception {
		final String METHOD_NAME = "actionCloseDialogMode";
		logger.entering(CLASS_NAME, METHOD_NAME);

		Request_CloseDialogMode request = new Request_CloseDialogMode();
		request.setSequenceNumber(backend.consumeNextSequenceNumber());
		backend.sendMessage(request);
		armKeepAliveTimer();

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Sends the request stored by setRequestShowSignatureCapture and clears the field first.
	 */
	@Override
	public void actionShowSignatureCapture() throws Exception {
		final String METHOD_NAME = "actionShowSignatureCapture";
		logger.entering(CLASS_NAME, METHOD_NAME);

		Request_ShowSignatureCapture request = requestShowSignatureCapture;
		requestShowSignatureCapture = null;
		request.setSequenceNumber(backend.consumeNextSequenceNumber());
		backend.sendMessage(request);
		armKeepAliveTimer();

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Sends the request stored by setRequestShowDialog and clears the field first.
	 */
	@Override
	public void actionShowDialog() throws Exception {
		final String METHOD_NAME = "actionShowDialog";
		logger.entering(CLASS_NAME, METHOD_NAME);

		Request_ShowDialog request = requestShowDialog;
		requestShowDialog = null;
		request.setSequenceNumber(backend.consumeNextSequenceNumber());
		backend.sendMessage(request);
		armKeepAliveTimer();

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Sends the request stored by setRequestSendCardCommand and clears the field first.
	 */
	@Override
	public void actionSendCardCommand() throws Exception {
		final String METHOD_NAME = "actionSendCardCommand";
		logger.entering(CLASS_NAME, METHOD_NAME);

		Request_SendCardCommand request = requestSendCardCommand;
		requestSendCardCommand = null;
		request.setSequenceNumber(backend.consumeNextSequenceNumber());
		backend.sendMessage(request);
		armKeepAliveTimer();

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}
	/**
	 * Sends the request stored by setRequestPrintOnTerminal and clears the field first.
	 */
	@Override
	public void actionPrintOnTerminal() throws Exception {
		final String METHOD_NAME = "actionPrintOnTerminal";
		logger.entering(CLASS_NAME, METHOD_NAME);

		Request_PrintOnTerminal request = requestPrintOnTerminal;
		requestPrintOnTerminal = null;
		request.setSequenceNumber(backend.consumeNextSequenceNumber());
		backend.sendMessage(request);
		armKeepAliveTimer();

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * The reply carries nothing to convert; completion is reported without parsing the node.
	 */
	@Override
	public void actionProcessResponseOpenDialogMode() throws Exception {
		final String METHOD_NAME = "actionProcessResponseOpenDialogMode";
		logger.entering(CLASS_NAME, METHOD_NAME);

		backend.notifyOpenDialogModeCompleted(null);

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	@Override
	public void actionProcessResponseCloseDialogMode() throws Exception {
		final String METHOD_NAME = "actionProcessResponseCloseDialogMode";
		logger.entering(CLASS_NAME, METHOD_NAME);

		backend.notifyCloseDialogModeCompleted(null);

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Reason and image format go through convert. Width and height are unboxed, so a missing value
	 * throws, and nothing in this method catches it.
	 */
	@Override
	public void actionProcessResponseShowSignatureCapture() throws Exception {
		final String METHOD_NAME = "actionProcessResponseShowSignatureCapture";
		logger.entering(CLASS_NAME, METHOD_NAME);

		Response_ShowSignatureCapture response = new Response_ShowSignatureCapture(lastReceivedMessage);
		SignatureInformation si = response.getSignatureInformation();
		// The raw image value from the reply is passed on together with its format and size.
		backend.notifyShowSignatureCaptureCompleted(null, new ShowSignatureCaptureResponse(Reason.convert(si.getReason()),
				ImageFileFormat.convert(si.getImageFileFormat()), si.getImageWidth().intValue(),
				si.getImageHeight().intValue(), si.getValue()));

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Passes on the reason, the entered input value and any card data, which may be absent.
	 */
	@Override
	public void actionProcessResponseShowDialog() throws Exception {
		final String METHOD_NAME = "actionProcessResponseShowDialog";
		logger.entering(CLASS_NAME, METHOD_NAME);

		Response_ShowDialog response = new Response_ShowDialog(lastReceivedMessage);
		ResourceInformation ri = response.getResourceInformation();
		backend.notifyShowDialogCompleted(null, new ShowDialogResponse(Reason.convert(ri.getReason()), ri.getInputValue(),
				ConvertSIXml2TimApi.convertCardDataOrNull(ri.getCardData())));

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * The command responses are converted as a whole list and passed on in one completion call.
	 */
	@Override
	public void actionProcessResponseSendCardCommand() throws Exception {
		final String METHOD_NAME = "actionProcessResponseSendCardCommand";
		logger.entering(CLASS_NAME, METHOD_NAME);

		Response_SendCardCommand response = new Response_SendCardCommand(lastReceivedMessage);
		List<CommandResponse> crl = ConvertSIXml2TimApi.convertCommandResponseList(response.getCommandResponseList());
		backend.notifySendCardCommandCompleted(null, crl);

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Parses the reply before reporting completion, as actionProcessResponseStartCheckout does.
	 */
	@Override
	public void actionProcessResponsePrintOnTerminal() throws Exception {
		final String METHOD_NAME = "actionProcessResponsePrintOnTerminal";
		logger.entering(CLASS_NAME, METHOD_NAME);

		// The parsed object is discarded; the call only makes a reply that does not parse throw
		// before completion is reported.
		new Response_PrintOnTerminal(lastReceivedMessage);

		backend.notifyPrintOnTerminalCompleted(null);

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	@Override
	public void actionSetPendingOpenDialogMode() throws Exception {
		final String METHOD_NAME = "actionSetPendingOpenDialogMode";
		logger.entering(CLASS_NAME, METHOD_NAME);

		pendingRequest = RequestType.OPEN_DIALOG_MODE;

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	@Override
	public void actionSetPendingCloseDialogMode() throws Exception {
		final String METHOD_NAME = "actionSetPendingCloseDialogMode";
		logger.entering(CLASS_NAME, METHOD_NAME);

		pendingRequest = RequestType.CLOSE_DIALOG_MODE;

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	@Override
	public void actionSetPendingShowSignatureCapture() throws Exception {
		final String METHOD_NAME = "actionSetPendingShowSignatureCapture";
		logger.entering(CLASS_NAME, METHOD_NAME);

		pendingRequest = RequestType.SHOW_SIGNATURE_CAPTURE;

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	@Override
	public void actionSetPendingShowDialog() throws Exception {
		final String METHOD_NAME = "actionSetPendingShowDialog";
		logger.entering(CLASS_NAME, METHOD_NAME);

		pendingRequest = RequestType.SHOW_DIALOG;

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	@Override
	public void actionSetPendingSendCardCommand() throws Exception {
		final String METHOD_NAME = "actionSetPendingSendCardCommand";
		logger.entering(CLASS_NAME, METHOD_NAME);

		pendingRequest = RequestType.SEND_CARD_COMMAND;

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	@Override
	public void actionSetPendingPrintOnTerminal() throws Exception {
		final String METHOD_NAME = "actionSetPendingPrintOnTerminal";
		logger.entering(CLASS_NAME, METHOD_NAME);

		pendingRequest = RequestType.PRINT_ON_TERMINAL;

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	@Override
	public Terminal getTerminal() {
		return backend.getTerminal();
	}

	/**
	 * Cancels and forgets the armed timeout; does nothing when none is armed.
	 */
	public void cancelTaskTimeout() {
		if (taskTimeout != null) {
			taskTimeout.cancel();
			taskTimeout = null;
		}
	}

	/**
	 * Cancels and forgets the keep-alive disconnect task; does nothing when none is armed.
	 */
	public void cancelTaskKeepAliveDisconnect() {
		if (taskKeepAliveDisconnect != null) {
			taskKeepAliveDisconnect.cancel();
			taskKeepAliveDisconnect = null;
		}
	}

	/**
	 * Cancels and forgets the keep-alive check task; does nothing when none is armed.
	 */
	public void cancelTaskKeepAliveCheck() {
		if (taskKeepAliveCheck != null) {
			taskKeepAliveCheck.cancel();
			taskKeepAliveCheck = null;
		}
	}

	/**
	 * Restarts the 22000 ms disconnect watchdog. The old task is always cancelled, but a new one
	 * is scheduled only when keep-alive is enabled in the terminal settings, so with keep-alive
	 * disabled this method leaves no task armed.
	 */
	public void armKeepAliveTimeout() {
		final String METHOD_NAME = "armKeepAliveTimeout";
		logger.entering(CLASS_NAME, METHOD_NAME);

		cancelTaskKeepAliveDisconnect();
		if (backend.getTerminal().getSettings().isEnabledKeepAlive()) {
			taskKeepAliveDisconnect = new TaskKeepAliveDisconnect();
			Backend.sharedTimer.schedule(taskKeepAliveDisconnect, 22000);
		}

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Moves the keep-alive check to 10000 ms from now and drops any earlier one. It is called
	 * after each send and by the check task itself. With keep-alive disabled, it only cancels.
	 */
	public void armKeepAliveTimer() {
		final String METHOD_NAME = "armKeepAliveTimer";
		logger.entering(CLASS_NAME, METHOD_NAME);

		cancelTaskKeepAliveCheck();
		if (backend.getTerminal().getSettings().isEnabledKeepAlive()) {
			taskKeepAliveCheck = new TaskKeepAliveCheck();
			Backend.sharedTimer.schedule(taskKeepAliveCheck, 10000);
		}

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Resends the kept commit or rollback with its repeat counter raised by one, without taking a
	 * new sequence number. An unset counter counts as 0, so the first repeat sends 1. Example with
	 * a repetition setting of 2: the first call sends repeat 1 and keeps the message; the second
	 * sends repeat 2 and clears repeatMessage; after that conditionCanRepeatRequest is false.
	 */
	@Override
	public void actionRepeatRequest() throws Exception {
		final String METHOD_NAME = "actionRepeatRequest";
		logger.entering(CLASS_NAME, METHOD_NAME);

		long repeat;

		// With nothing kept, the method throws SIXML_GENERAL_ERROR before sending anything.
		if (repeatMessage == null) {
			throw new TimException(ResultCode.SIXML_GENERAL_ERROR);
		}

		// Only commits and rollbacks are ever kept for repetition; any other class also throws
		// SIXML_GENERAL_ERROR.
		if (repeatMessage instanceof Request_Commit) {
			Request_Commit commit = (Request_Commit) repeatMessage;
			repeat = 0;
			if (commit.getRepeat() != null) {
				repeat = commit.getRepeat();
			}
			repeat++;
			commit.setRepeat(repeat);
		} else if (repeatMessage instanceof Request_Rollback) {
			Request_Rollback rollback = (Request_Rollback) repeatMessage;
			repeat = 0;
			if (rollback.getRepeat() != null) {
				repeat = rollback.getRepeat();
			}
			repeat++;
			rollback.setRepeat(repeat);
		} else {
			throw new TimException(ResultCode.SIXML_GENERAL_ERROR);
		}

		// The same object is sent again, so the raised counter also stays in repeatMessage for the
		// next repetition.
		backend.sendMessage(repeatMessage);
		armKeepAliveTimer();
		// Released when the count equals the setting; until then the message stays kept and
		// conditionCanRepeatRequest stays true.
		if (repeat == getBackend().getTerminal().getSettings().getRequestRepetition()) {
			repeatMessage = null;
		}

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Exposes the pending slot; the value is null when nothing is pending.
	 */
	public RequestType getPendingRequest() {
		return pendingRequest;
	}
}
