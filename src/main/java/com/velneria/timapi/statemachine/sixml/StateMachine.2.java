package com.velneria.timapi.statemachine.sixml;

import com.velneria.timapi.ActivateResponse;
import com.velneria.timapi.EcrInfo;
import com.velneria.timapi.TimException;
import com.velneria.timapi.backends.BackendSixml;
import com.velneria.timapi.constants.ResultCode;
import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;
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
import com.velneria.timapi.protocol.sixml.Request_Login;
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
import com.velneria.timapi.protocol.sixml.Request_ReceiptRequest;
import com.velneria.timapi.protocol.sixml.Request_Reconciliation;
import com.velneria.timapi.protocol.sixml.Request_Reconfig;
import com.velneria.timapi.protocol.sixml.Request_Reservation;
import com.velneria.timapi.protocol.sixml.Request_Reversal;
import com.velneria.timapi.protocol.sixml.Request_Rollback;
import com.velneria.timapi.protocol.sixml.Request_SoftwareUpdate;
import com.velneria.timapi.protocol.sixml.Request_SystemInformation;
import com.velneria.timapi.protocol.sixml.Response_Activate;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Drives the SIXml exchange with the terminal. Each request action numbers its message, hands it
 * to the backend and rearms the keep-alive timer. Pending requests are kept in fields, and each is
 * used once.
 */
public class StateMachine extends AbstractContext {

    /**
     * Used as the source class in the logger's entering and exiting records of every action.
     */
    public static final String CLASS_NAME = StateMachine.class.getCanonicalName();

    /**
     * Pending login request. It must be set, for example by actionSetDefaultLoginRequest, before
     * actionLogin runs, which consumes it and resets it to null.
     */
    private Request_Login requestLogin = null;

    /**
     * Pending receipt request. It is consumed and reset to null by actionReceiptRequest in the
     * same way as the login request.
     */
    private Request_ReceiptRequest requestReceiptRequest = null;

    // any future request that can be sent as is
    private SixmlMessage requestTransaction = null;

    // request which should be repeated
    private SixmlMessage repeatMessage = null;

    /**
     * Raw message that the response actions parse. actionProcessResponseActivate reads it as an
     * Activate response.
     */
    private XmlNode lastReceivedMessage = null;

    /**
     * Performs all sequence numbering, sending, connection handling and listener notification for
     * this machine.
     */
    private final BackendSixml backend;

    /* ***** Build and send Requests */

    @Override
    public void actionLogin() throws Exception {
        final String METHOD_NAME = "actionLogin";
        logger.entering(CLASS_NAME, METHOD_NAME);
        // The field is taken and cleared before sending, so a failed send leaves no stale request
        // for a later login. A null field fails here with a NullPointerException.
        final Request_Login requestLogin_ = requestLogin;
        requestLogin = null;
        // The sequence number is taken at send time rather than when the request is built. Every
        // transmitted request therefore gets the next number in send order.
        requestLogin_.setSequenceNumber(backend.consumeNextSequenceNumber());
        backend.sendMessage(requestLogin_);
        // Every outgoing request rearms the keep-alive timer, so a keep-alive is due only after a
        // period without traffic.
        armKeepAliveTimer();
        logger.exiting(CLASS_NAME, METHOD_NAME);
    }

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

    @Override
    public void actionRollback() throws Exception {
        final String METHOD_NAME = "actionRollback";
        logger.entering(CLASS_NAME, METHOD_NAME);
        Request_Rollback request_Rollback_ = new Request_Rollback();
        request_Rollback_.setSequenceNumber(backend.consumeNextSequenceNumber());
        backend.sendMessage(request_Rollback_);
        armKeepAliveTimer();
        // Both checks must hold before the rollback is kept for repetition. The terminal must
        // advertise request repetition in its SIXml features, and the settings must allow more
        // than zero repetitions. The null check comes first because features stay null until they
        // are known, and the && short-circuit then skips getSixml().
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

    @Override
    public void actionSystemInformation() throws Exception {
        final String METHOD_NAME = "actionSystemInformation";
        logger.entering(CLASS_NAME, METHOD_NAME);
        Request_SystemInformation requestSystemInformation_ = new Request_SystemInformation();
        // ECR data is attached only when the terminal has at least one entry. With an empty list
        // the request goes out without an EcrData element, not with an empty one.
        if (!backend.getTerminal().getEcrData().isEmpty()) {
            // add system data
            EcrData ecrData = new EcrData();
            // Entries are copied one for one in list order. Each public EcrInfo becomes a protocol
            // EcrInfo, and the type is mapped through EcrInfoType.convert.
            for (EcrInfo ecrInfo : backend.getTerminal().getEcrData()) {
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
        // Numbering happens after the message is fully built, right before sending, so the number
        // is consumed only if building succeeded.
        requestSystemInformation_.setSequenceNumber(backend.consumeNextSequenceNumber());
        backend.sendMessage(requestSystemInformation_);
        armKeepAliveTimer();
        logger.exiting(CLASS_NAME, METHOD_NAME);
    }

    @Override
    public void actionTransaction() throws Exception {
        final String METHOD_NAME = "actionTransaction";
        logger.entering(CLASS_NAME, METHOD_NAME);

        // Exactly one branch matches the pending request's concrete type. Each branch clears the
        // field before sending, so a request is transmitted at most once by this method.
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

    @Override
    public void actionSetDefaultLoginRequest() throws Exception {
        final String METHOD_NAME = "actionSetDefaultLoginRequest";
        logger.entering(CLASS_NAME, METHOD_NAME);
        // Builds the login request from the current terminal settings. actionLogin will then send
        // it.
        setRequestLogin(ConvertTimApi2SIXml.createLoginRequest(getBackend().getTerminal()));
        logger.exiting(CLASS_NAME, METHOD_NAME);
    }

    /* ***** I/O actions */

    @Override
    public void actionConnect() throws Exception {
        final String METHOD_NAME = "actionConnect";
        logger.entering(CLASS_NAME, METHOD_NAME);
        backend.commConnect();
        logger.exiting(CLASS_NAME, METHOD_NAME);
    }

    @Override
    public void actionDisconnect() throws Exception {
        final String METHOD_NAME = "actionDisconnect";
        logger.entering(CLASS_NAME, METHOD_NAME);
        // The order matters. The link is closed first, then the status is set to disconnected,
        // then status listeners are notified. Only after that are disconnect listeners told, so
        // they already see the disconnected status.
        backend.commDisconnect();
        backend.setDisconnectedTerminalStatus();
        backend.notifyTerminalStatusChanged();
        // A null argument reports the disconnect without an error.
        backend.notifyDisconnected(null);
        logger.exiting(CLASS_NAME, METHOD_NAME);
    }

    @Override
    public void actionSendKeepAliveNotification() throws Exception {
        final String METHOD_NAME = "actionSendKeepAliveNotification";
        logger.entering(CLASS_NAME, METHOD_NAME);
        // Keep-alive notifications take no sequence number and do not rearm the keep-alive timer
        // themselves.
        backend.sendNotification(new Notification_KeepAlive());
        logger.exiting(CLASS_NAME, METHOD_NAME);
    }

    @Override
    public void actionSendErrorResponseDisconnect() throws Exception {
        final String METHOD_NAME = "actionSendErrorResponseDisconnect";
        logger.entering(CLASS_NAME, METHOD_NAME);
        // Ends the request currently in progress with a lost-connection result so that its caller
        // is not left waiting.
        backend.failRunningRequest(new TimException(ResultCode.API_CONNECTION_LOST_TERMINAL));
        logger.exiting(CLASS_NAME, METHOD_NAME);
    }

    /* ***** Process response actions */

    @Override
    public void actionProcessResponseActivate() throws Exception {
        final String METHOD_NAME = "actionProcessResponseActivate";
        logger.entering(CLASS_NAME, METHOD_NAME);
        ActivateResponse activateResponse = null;
        try {
            // Parsing happens inside the try block. A malformed or unexpected last message, or a
            // missing activation sequence counter, turns into an invalid-answer failure.
            Response_Activate response_Activate = new Response_Activate(lastReceivedMessage);
            activateResponse = new ActivateResponse(ConvertSIXml2TimApi.convertPrintDataOrNull(response_Activate
                    .getPrintData()), response_Activate.getActSeqCounter().intValue());
            // Stores the terminal's activation sequence counter on the backend. The same value is
            // also passed to the listener in ActivateResponse.
            getBackend().setActSeqCounter(response_Activate.getActSeqCounter().intValue());
        } catch (Exception e) {
            // The running request is failed before the exception is rethrown. This way the caller
            // receives API_INVALID_ANSWER rather than waiting on a request that can never
            // complete.
            backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
            logger.log(Level.SEVERE, METHOD_NAME + ": exception", e);
            throw e;
        }
        // This call sits outside the try block. An exception thrown by a listener is therefore not
        // reported as an invalid answer, and completion is signalled only after parsing and
        // storing the counter succeeded.
        backend.notifyActivateCompleted(null, activateResponse);
        logger.exiting(CLASS_NAME, METHOD_NAME);
    }

}
