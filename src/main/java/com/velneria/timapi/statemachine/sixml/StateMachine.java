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

/**
 * This implements the condition and action callbacks of AbstractContext against one SIXml backend.
 * Conditions read terminal settings, terminal features and local state. Actions build requests,
 * send them and arm the keep-alive timer.
 */
public class StateMachine extends AbstractContext  {

    public static final String LOGGER_NAME = StateMachine.class.getPackage().getName();
    public static final String CLASS_NAME = StateMachine.class.getCanonicalName();

    private final BackendSixml backend;

    /**
     * There is a single slot, so at most one request type is pending at a time. Cancel is tracked
     * separately in hasPendingCancel.
     */
    private RequestType pendingRequest = null;
    private boolean hasPendingCancel = false;
    /**
     * These hold payloads staged by the setters below for the matching action method to send.
     */
    private Request_ChangeSettings requestChangeSettings = null;
    private Request_CounterRequest requestCounterRequest = null;
    private Request_Login requestLogin = null;
    private Request_ReceiptRequest requestReceiptRequest = null;
    private Request_ShowSignatureCapture requestShowSignatureCapture = null;
    private Request_ShowDialog requestShowDialog = null;
    private Request_SendCardCommand requestSendCardCommand = null;
    private Request_PrintOnTerminal requestPrintOnTerminal = null;
    private Notification_Cancel notificationCancel = null;
    private Request_InitTransaction requestInitTransaction = null;
    private Request_Commit requestCommit = null;
    private Notification_AmtAdjustment notificationAmtAdjustment = null;
    private SixmlMessage requestTransaction = null;
    private Request_BalanceInquiry requestBalanceInquiry = null;
    private Request_LoyaltyData requestLoyaltyData = null;
    private Request_ProvideLoyaltyBasket requestProvideLoyaltyData = null;
    private Request_ProvideVasResult requestProvideVasResult = null;

    /**
     * When non-null, conditionCanRepeatRequest reports that a request can be repeated.
     */
    private SixmlMessage repeatMessage = null;
    private XmlNode lastReceivedMessage = null;
    private Long runAwayTime = null;

    private TimerTask taskTimeout = null;
    private TimerTask taskKeepAliveDisconnect = null;
    private TimerTask taskKeepAliveCheck = null;
    private boolean trxStateChangedBusyToIdle = false;

    public StateMachine(BackendSixml iBackend) {
        super();
        // A backend is required because every condition and action reads it.
        if (iBackend == null) {
            throw new IllegalArgumentException();
        }
        backend = iBackend;
        // This assumes the package name starts with Terminal.LOGGER_NAME. Only the remaining
        // suffix is appended to the terminal's own logger name, so this logger nests under the
        // terminal's logger.
        logger = Logger.getLogger(iBackend.getTerminal().getLoggerName() + getClass().getPackage().
                getName().substring(Terminal.LOGGER_NAME.length()));

        logger.entering(CLASS_NAME, "<constructor>");
        logger.exiting(CLASS_NAME, "<constructor>");
    }

    /**
     * Only the three timer tasks are cancelled here. Staged requests and other state stay as they
     * are.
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
    public void setLastReceivedMessage(XmlNode iMessage) {
        lastReceivedMessage = iMessage;
    }

    public void setRequestChangeSettings(Request_ChangeSettings iRequest) {
        requestChangeSettings = iRequest;
    }

    public void setRequestCounterRequest(Request_CounterRequest iRequest) {
        requestCounterRequest = iRequest;
    }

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

    public void setRequestCommit(Request_Commit iRequest) {
        requestCommit = iRequest;
    }

    public void setNotificationAmtAdjustment(Notification_AmtAdjustment iNotification) {
        notificationAmtAdjustment = iNotification;
    }

    public boolean trxStateChangedBusyToIdle() {
        return trxStateChangedBusyToIdle;
    }

    public void clearTrxStateChangeBusyToIdle() {
        trxStateChangedBusyToIdle = false;
    }

    @Override
    public boolean conditionIsEnabledAutoConnect() {
        // Settings are read on every evaluation, so a change takes effect at the next condition
        // check.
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
     * Feature-based conditions below treat null features as "not known" and answer false.
     */
    @Override
    public boolean conditionHasTerminalFeatures() {
        return backend.getFeatures() != null;
    }

    /**
     * SUPPORTED and MANDATORY are distinct values, so a mandatory auto-commit does not satisfy
     * this check.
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
     * With unknown features this returns false. "Not supported" is reported only when the feature
     * list is present and lacks application information.
     */
    @Override
    public boolean conditionIsApplicationInformationNotSupported() {
        return (backend.getFeatures() != null) &&
                (!backend.getFeatures().getSixml().getStatusFunctions().contains(StatusFunctions.APPLICATION_INFORMATION));
    }

    @Override
    public boolean conditionCanRepeatRequest() {
        return repeatMessage != null;
    }

    /**
     * This is true for any pending request type, including ones without a dedicated check here.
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
     * Returns true when the last received message is missing or its Function is in the first case
     * group. Purchase and credit-style functions fall through to false. Any Function not listed in
     * either group throws IllegalArgumentException, so a new Function value must be added to one
     * group.
     */
    @Override
    public boolean conditionTransactionNoCommit() {
        boolean rv = false;
        if (lastReceivedMessage == null) {
            rv = true;
        } else {
            String functionStr = lastReceivedMessage.getAttributes().get("Function");
            Function function = Function.withValue(functionStr);
            // The two groups together must cover every function that can reach this check; the
            // default branch does not fall back to a boolean.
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

    @Override
    public boolean conditionRunAwayProtection() {
        // True only within the first 1000 ms after runAwayTime. For example, with runAwayTime at
        // 10000 the check is true at 10600 (600 ms elapsed) and false from 11000 on. A null
        // runAwayTime always gives false.
        return runAwayTime != null && (new Date().getTime() - runAwayTime) < 1000;
    }

    @Override
    public void actionActivate() throws Exception {
        logger.entering(CLASS_NAME, "actionActivate");

        Request_Activate request = new Request_Activate();
        // Each request consumes a new sequence number before it is sent, so a send that throws
        // still advances the counter.
        request.setSequenceNumber(backend.consumeNextSequenceNumber());
        // The terminal's user id is boxed into the Long field the request expects.
        request.setUsrId(new Long(backend.getTerminal().getUserId()));

        backend.sendMessage(request);
        armKeepAliveTimer();

        logger.exiting(CLASS_NAME, "actionActivate");
    }

    @Override
    public void actionApplicationInformation() throws Exception {
        logger.entering(CLASS_NAME, "actionApplicationInformation");

        Request_ApplicationInformation request = new Request_ApplicationInformation();
        request.setSequenceNumber(backend.consumeNextSequenceNumber());

        backend.sendMessage(request);
        armKeepAliveTimer();

        logger.exiting(CLASS_NAME, "actionApplicationInformation");
    }

    @Override
    public void actionBalance() throws Exception {
        logger.entering(CLASS_NAME, "actionBalance");

        Request_Balance request = new Request_Balance();
        request.setSequenceNumber(backend.consumeNextSequenceNumber());

        backend.sendMessage(request);
        armKeepAliveTimer();

        logger.exiting(CLASS_NAME, "actionBalance");
    }

    @Override
    public void actionCancel() throws Exception {
        logger.entering(CLASS_NAME, "actionCancel");

        // The field is cleared before sending, so each staged cancel goes out at most once. If
        // sendNotification throws, the notification is already gone.
        Notification_Cancel notification = notificationCancel;
        notificationCancel = null;
        backend.sendNotification(notification);

        logger.exiting(CLASS_NAME, "actionCancel");
    }

    @Override
    public void actionChangeSettings() throws Exception {
        logger.entering(CLASS_NAME, "actionChangeSettings");

        // This follows the same take-and-clear rule as the other staged requests. A failed send
        // still drops the staged request.
        Request_ChangeSettings request = requestChangeSettings;
        requestChangeSettings = null;
        request.setSequenceNumber(backend.consumeNextSequenceNumber());

        backend.sendMessage(request);
        armKeepAliveTimer();

        logger.exiting(CLASS_NAME, "actionChangeSettings");
    }

    @Override
    public void actionCommit() throws Exception {
        logger.entering(CLASS_NAME, "actionCommit");

        // The staged commit is taken and cleared so it is sent only once. When nothing was staged,
        // an empty Request_Commit is sent instead.
        Request_Commit request = requestCommit;
        requestCommit = null;

        if (request == null) {
            // Sending a Request_Commit with no fields set is the default when no commit was
            // staged.
            request = new Request_Commit();
        }
        request.setSequenceNumber(backend.consumeNextSequenceNumber());

        backend.sendMessage(request);
        armKeepAliveTimer();

        // The commit is kept for repetition only if the terminal reports request repetition and
        // the local setting is above zero. Otherwise repeatMessage keeps its previous value, which
        // conditionCanRepeatRequest then reports.
        if ((getBackend().getFeatures() != null) && getBackend().getFeatures().getSixml().getRequestRepetition()) {
            if (getBackend().getTerminal().getSettings().getRequestRepetition() > 0) {
                repeatMessage = request;
            }
        }

        logger.exiting(CLASS_NAME, "actionCommit");
    }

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

    @Override
    public void actionDccRates() throws Exception {
        logger.entering(CLASS_NAME, "actionDccRates");

        Request_DccRates request = new Request_DccRates();
        request.setSequenceNumber(backend.consumeNextSequenceNumber());

        backend.sendMessage(request);
        armKeepAliveTimer();

        logger.exiting(CLASS_NAME, "actionDccRates");
    }

    @Override
    public void actionDeactivate() throws Exception {
        logger.entering(CLASS_NAME, "actionDeactivate");

        Request_Deactivate request = new Request_Deactivate();
        request.setSequenceNumber(backend.consumeNextSequenceNumber());

        backend.sendMessage(request);
        armKeepAliveTimer();

        logger.exiting(CLASS_NAME, "actionDeactivate");
    }

    @Override
    public void actionHardwareInformation() throws Exception {
        logger.entering(CLASS_NAME, "actionHardwareInformation");

        Request_HardwareInformation request = new Request_HardwareInformation();
        request.setSequenceNumber(backend.consumeNextSequenceNumber());

        backend.sendMessage(request);
        armKeepAliveTimer();

        logger.exiting(CLASS_NAME, "actionHardwareInformation");
    }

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

}
