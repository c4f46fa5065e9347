/*
 * Implements a terminal backend that turns each API call into a sixml request and drives it
 * through a StateMachine, and parses inbound bytes back into events for the same machine. Each
 * request method checks the license (a guide flag and/or a function flag), rejects a call while
 * another request is running, stores any request it built on the state machine, marks the running
 * request and fires the matching event, all while holding the state machine's monitor. Blocking
 * variants then wait on a SynchronousTerminalListener outside that monitor and return what it
 * recorded; Async variants return as soon as the event has been fired. Outgoing requests are
 * framed with a leading type byte and kept in pendingMessage until messageReceived sees a Response
 * with the same sequence number, function group and function, which it routes as a success, busy
 * or error event. Status notifications from the terminal are dispatched by function, and every
 * message received while connected re-arms the keep-alive timeout.
 */
package com.velneria.timapi.backends;

import com.velneria.timapi.ActivateResponse;
import com.velneria.timapi.Amount;
import com.velneria.timapi.AmountDiscount;
import com.velneria.timapi.BalanceInquiryResponse;
import com.velneria.timapi.BalanceResponse;
import com.velneria.timapi.CardData;
import com.velneria.timapi.CommandRequest;
import com.velneria.timapi.CommandResponse;
import com.velneria.timapi.Counters;
import com.velneria.timapi.DeactivateResponse;
import com.velneria.timapi.HardwareInformationResponse;
import com.velneria.timapi.LoyaltyCoupon;
import com.velneria.timapi.LoyaltyInformation;
import com.velneria.timapi.LoyaltyItem;
import com.velneria.timapi.PrintData;
import com.velneria.timapi.ReceiptRequestResponse;
import com.velneria.timapi.ReconciliationResponse;
import com.velneria.timapi.ShowDialogRequest;
import com.velneria.timapi.ShowDialogResponse;
import com.velneria.timapi.ShowSignatureCaptureRequest;
import com.velneria.timapi.ShowSignatureCaptureResponse;
import com.velneria.timapi.SynchronousTerminalListener;
import com.velneria.timapi.SystemInformationResponse;
import com.velneria.timapi.Terminal;
import com.velneria.timapi.TimException;
import com.velneria.timapi.TransactionRequest;
import com.velneria.timapi.TransactionResponse;
import com.velneria.timapi.VasCheckoutInformation;
import com.velneria.timapi.VasResult;
import com.velneria.timapi.constants.AdminFunctions;
import com.velneria.timapi.constants.CounterType;
import com.velneria.timapi.constants.DialogFunctions;
import com.velneria.timapi.constants.FinancialTransactions;
import com.velneria.timapi.constants.FunctionHint;
import com.velneria.timapi.constants.Guides;
import com.velneria.timapi.constants.LoyaltyFunctionType;
import com.velneria.timapi.constants.NonFinancialTransactions;
import com.velneria.timapi.constants.ReceiptRequestType;
import com.velneria.timapi.constants.RequestType;
import com.velneria.timapi.constants.ResultCode;
import com.velneria.timapi.constants.SettingType;
import com.velneria.timapi.constants.StatusFunctions;
import com.velneria.timapi.constants.TransactionType;
import com.velneria.timapi.constants.UpdateStatus;
import com.velneria.timapi.constants.VasInfoType;
import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;
import com.velneria.timapi.protocol.XmlReader;
import com.velneria.timapi.protocol.XmlWriter;
import com.velneria.timapi.protocol.XmlWriterPretty;
import com.velneria.timapi.protocol.constants.sixml.Function;
import com.velneria.timapi.protocol.constants.sixml.FunctionGroup;
import com.velneria.timapi.protocol.constants.sixml.VasInfoListType;
import com.velneria.timapi.protocol.sixml.LoyaltyBasket;
import com.velneria.timapi.protocol.sixml.LoyaltyData;
import com.velneria.timapi.protocol.sixml.Notification;
import com.velneria.timapi.protocol.sixml.Notification_AmtAdjustment;
import com.velneria.timapi.protocol.sixml.Notification_Cancel;
import com.velneria.timapi.protocol.sixml.Request_BalanceInquiry;
import com.velneria.timapi.protocol.sixml.Request_ChangeSettings;
import com.velneria.timapi.protocol.sixml.Request_Commit;
import com.velneria.timapi.protocol.sixml.Request_CounterRequest;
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
import com.velneria.timapi.protocol.sixml.Response;
import com.velneria.timapi.protocol.sixml.VasInformation;
import com.velneria.timapi.protocol.sixml.VasInformationList;
import com.velneria.timapi.statemachine.sixml.ConvertTimApi2SIXml;
import com.velneria.timapi.statemachine.sixml.StateMachine;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Backend built on BackendComm, whose inherited methods supply the comm endpoint, listener
 * registration, terminal status notifications and running-request tracking; this class adds the
 * license checks and the sixml encoding and decoding. Request methods keep one order: license
 * check, REQUEST_PENDING check, building the request outside the lock, then inside
 * synchronized(stateMachine) storing it, calling setRunningRequest and firing the event. A failing
 * event is passed to failRunningRequest and rethrown. A new request method should follow the same
 * order, so the stored request and the running marker are in place before the state machine
 * handles the event.
 */
public class BackendSixml extends BackendComm
{
    /**
     * Fully qualified class name passed as the source class to every logger entering and exiting
     * call in this class.
     */
    public final static String CLASS_NAME = BackendSixml.class.getName();

    /**
     * The state machine is given this backend when it is built and is started in the constructor.
     * Its monitor is also the lock for all event dispatch: every call into it from this class,
     * from API threads and from the comm callbacks alike, is made inside
     * synchronized(stateMachine).
     */
    private final StateMachine stateMachine = new StateMachine(this);
    /**
     * Counter read and advanced only through consumeNextSequenceNumber. It starts at 0, so the
     * first number handed out is 0, and after wrapping it restarts at 1.
     */
    private int nextSequenceNumber = 0;
    /**
     * The last request sent by sendMessage that still awaits its Response. It is set only after
     * the endpoint accepted the bytes and is cleared when a matching Response arrives;
     * notifications sent by sendNotification never touch it.
     */
    private SixmlMessage pendingMessage = null;

    /**
     * Parses the UTF-8 text of each received XML frame into an XmlNode tree; used only in
     * messageReceived.
     */
    private final XmlReader m_xmlReader = new XmlReader();
    /**
     * Serializes outgoing request and notification nodes into the text that is sent on the wire.
     */
    private final XmlWriter m_xmlWriter = new XmlWriter(true, true);
    /**
     * Pretty-printing writer used only to render messages for log output, so its format never
     * reaches the terminal.
     */
    private final XmlWriter m_xmlWriterLogger = new XmlWriterPretty();

    /**
     * License value kept only through the synchronized getter and setter below, which lock this
     * object rather than the state machine. It starts at 0 until setLicense is called.
     */
    private int license = 0;
    /**
     * Internal listener that turns the asynchronous completion callbacks into blocking calls.
     * Blocking methods call prepareWait before firing the event, waitForRequestCompleted after
     * leaving the lock, and then read getLastException and the matching getLast accessor. dispose
     * sets this field to null.
     */
    private SynchronousTerminalListener synchronousRequest = new SynchronousTerminalListener();

    /**
     * UTF-8 charset shared by the encoding of outgoing XML in sendMessage and sendNotification and
     * the decoding of incoming frames in messageReceived, so both directions use the same
     * encoding.
     */
    static private final Charset charsetByteToString = Charset.forName("UTF-8");

    /**
     * Built from the terminal settings. It rewrites each outgoing request node in sendMessage just
     * before serialization and each incoming node in messageReceived just after parsing;
     * sendNotification bypasses it.
     */
    final private SixmlMessageHacks sixmlMessageHacks;

    /**
     * Field initializers, including the creation of the state machine, run after super(terminal)
     * returns and before this body. The body therefore creates the message rewriter first, marks
     * the terminal status as disconnected, and only then starts the state machine, so the machine
     * begins from a disconnected status. The internal synchronous listener is registered last,
     * before any request method can be called on the new object.
     */
    public BackendSixml(Terminal terminal)
    {
        super(terminal);
        logger.entering(CLASS_NAME, "<constructor>");
        this.sixmlMessageHacks = new SixmlMessageHacks(terminal.getSettings());
        setDisconnectedTerminalStatus();
        stateMachine.start();
        // internal - used for synchronous calls
        addListener(synchronousRequest);
        logger.exiting(CLASS_NAME, "<constructor>");
    }

    /**
     * Tears the backend down under the state-machine lock, so no received message or request
     * dispatch can run between the steps: the state machine is disposed first, the synchronous
     * listener reference is dropped, and the base class is disposed last. After this the blocking
     * request methods cannot be used, because they call prepareWait and waitForRequestCompleted on
     * synchronousRequest, which is now null.
     */
    @Override
    public void dispose()
    {
        logger.entering(CLASS_NAME, "dispose");
        synchronized(stateMachine) {
            stateMachine.dispose();
            synchronousRequest = null;
            super.dispose();
        }
        logger.exiting(CLASS_NAME, "dispose");
    }


    /**
     * Get the license of the backend.
     * @return current license
     */
    public synchronized int getLicense(){
        return license;
    }

    /**
     * Set the license on the backend.
     * @param license new license
     */
    public synchronized void setLicense(int license){
        logger.entering(CLASS_NAME, "setLicense", license);
        // The license setter locks this object, not the state machine, so it never has to wait for
        // a running event dispatch to finish.
        this.license = license;
        logger.exiting(CLASS_NAME, "setLicense");
    }

    /**
     * state machine interface for allowed requests
     * Returns true if the pending request is allowed and further processing should continue,
     * false if the pending request is not allowed (according to license).
     */
    public boolean isPendingRequestAllowed(){
        // This method only answers the question whether the request is allowed by license.
        // It does not check whether a running request exists.
        switch(stateMachine.getPendingRequest()) {

            // admin
            case ACTIVATE:
                // Admin requests need only the matching admin function flag, with no guide. Status
                // requests below need only their status function flag.
                return hasAdminFunction(AdminFunctions.ACTIVATE);
            case BALANCE:
                return hasAdminFunction(AdminFunctions.BALANCE);
            case CHANGE_SETTINGS:
                return hasAdminFunction(AdminFunctions.CHANGE_SETTINGS);
            case COUNTER_REQUEST:
                return hasAdminFunction(AdminFunctions.COUNTER_REQUEST);
            case DCC_RATES:
                return hasAdminFunction(AdminFunctions.DCC_RATES);
            case DEACTIVATE:
                return hasAdminFunction(AdminFunctions.DEACTIVATE);
            case LOGIN:
                return hasAdminFunction(AdminFunctions.LOGIN);
            case LOGOUT:
                return hasAdminFunction(AdminFunctions.LOGOUT);
            case RECEIPT_REQUEST:
                return hasAdminFunction(AdminFunctions.RECEIPT_REQUEST);
            case RECONCILIATION:
                return hasAdminFunction(AdminFunctions.RECONCILIATION);
            case RECONFIG:
                return hasAdminFunction(AdminFunctions.RECONFIG);
            case REBOOT:
                return hasAdminFunction(AdminFunctions.REBOOT);
            case SOFTWARE_UPDATE:
                return hasAdminFunction(AdminFunctions.SOFTWARE_UPDATE);

            // status
            case APPLICATION_INFORMATION:
                return hasStatusFunction(StatusFunctions.APPLICATION_INFORMATION);
            case SYSTEM_INFORMATION:
                return hasStatusFunction(StatusFunctions.SYSTEM_INFORMATION);
            case HARDWARE_INFORMATION:
                return hasStatusFunction(StatusFunctions.HARDWARE_INFORMATION);

            // financial
            case ROLLBACK:
                // ROLLBACK and COMMIT are answered on their own case, separately from the
                // TRANSACTION case and its transaction type.
                return hasFinancialFunction(FinancialTransactions.ROLLBACK);
            case COMMIT:
                return hasFinancialFunction(FinancialTransactions.COMMIT);
            // For a transaction, the answer depends on getFailTransactionType, which every
            // transaction method sets through setFailTransactionType inside the lock before firing
            // eventTransaction. Example: a transactionCashback call with PURCHASE_WITH_CASHBACK is
            // allowed here only when the ADVANCED_RETAIL guide and the PURCHASE_WITH_CASHBACK
            // financial function are both present.
            case TRANSACTION:
                switch (this.getFailTransactionType()){
                    case PURCHASE:
                        return hasFinancialFunction(FinancialTransactions.PURCHASE);
                    case CREDIT:
                        return hasFinancialFunction(FinancialTransactions.CREDIT);
                    case REVERSAL:
                        return hasFinancialFunction(FinancialTransactions.REVERSAL);
                    case PRE_AUTHORIZATION:
                        return hasGuide(Guides.PETROL) && hasFinancialFunction(FinancialTransactions.PRE_AUTHORIZATION);
                    case FINALIZE_PURCHASE:
                        return hasGuide(Guides.PETROL) && hasFinancialFunction(FinancialTransactions.FINALIZE_PURCHASE);
                    case PURCHASE_FORCED_ACCEPTANCE:
                        return hasGuide(Guides.ADVANCED_RETAIL) && hasFinancialFunction(FinancialTransactions.PURCHASE_FORCED_ACCEPTANCE);
                    case CASH_ADVANCE:
                        return hasGuide(Guides.ADVANCED_RETAIL) && hasFinancialFunction(FinancialTransactions.CASH_ADVANCE);
                    case PURCHASE_WITH_CASHBACK:
                        return hasGuide(Guides.ADVANCED_RETAIL) && hasFinancialFunction(FinancialTransactions.PURCHASE_WITH_CASHBACK);
                    case PURCHASE_PHONE_AUTHORIZED:
                        return hasGuide(Guides.ADVANCED_RETAIL) && hasFinancialFunction(FinancialTransactions.PURCHASE_PHONE_AUTHORIZED);
                    case PURCHASE_PHONE_ORDERED:
                        return hasGuide(Guides.ADVANCED_RETAIL) && hasFinancialFunction(FinancialTransactions.PURCHASE_PHONE_ORDERED);
                    case PURCHASE_MAIL_ORDERED:
                        return hasGuide(Guides.ADVANCED_RETAIL) && hasFinancialFunction(FinancialTransactions.PURCHASE_MAIL_ORDERED);
                    case RESERVATION:
                        // The three reservation types RESERVATION, ADJUST_RESERVATION and
                        // CANCEL_RESERVATION are checked against non-financial functions, while
                        // both purchase-reservation types below use financial functions.
                        return hasGuide(Guides.HOSPITALITY) && hasNonFinancialFunction(NonFinancialTransactions.RESERVATION);
                    case ADJUST_RESERVATION:
                        return hasGuide(Guides.HOSPITALITY) && hasNonFinancialFunction(NonFinancialTransactions.ADJUST_RESERVATION);
                    case CANCEL_RESERVATION:
                        return hasGuide(Guides.HOSPITALITY) && hasNonFinancialFunction(NonFinancialTransactions.CANCEL_RESERVATION);
                    case PURCHASE_RESERVATION:
                        return hasGuide(Guides.HOSPITALITY) && hasFinancialFunction(FinancialTransactions.PURCHASE_RESERVATION);
                    case PURCHASE_RESERVATION_PHONE_AUTHORIZED:
                        return hasGuide(Guides.HOSPITALITY) && hasFinancialFunction(FinancialTransactions.PURCHASE_RESERVATION_PHONE_AUTHORIZED);
                    case AUTHORIZE_CREDIT:
                        return hasGuide(Guides.BANKING) && hasFinancialFunction(FinancialTransactions.AUTHORIZE_CREDIT);
                    case AUTHORIZE_DEPOSIT:
                        return hasGuide(Guides.BANKING) && hasFinancialFunction(FinancialTransactions.AUTHORIZE_DEPOSIT);
                    case COMBINED:
                        return hasGuide(Guides.BANKING) && hasFinancialFunction(FinancialTransactions.COMBINED);
                    case GIRO:
                        return hasGuide(Guides.BANKING) && hasFinancialFunction(FinancialTransactions.GIRO);
                    case COLLECT_POINTS:
                        return hasGuide(Guides.VALUE_ADDED_SERVICES) && hasFinancialFunction(FinancialTransactions.COLLECT_POINTS);
                    case LOAD_VOUCHER:
                        return hasGuide(Guides.VALUE_ADDED_SERVICES) && hasFinancialFunction(FinancialTransactions.LOAD_VOUCHER);
                }
                // A transaction type with no case in the inner switch is refused.
                return false;

            // non-financial
            case INIT_TRANSACTION:
                return hasNonFinancialFunction(NonFinancialTransactions.INIT_TRANSACTION);
            case BALANCE_INQUIRY:
                // A balance inquiry is allowed under either the ADVANCED_RETAIL or the BANKING
                // guide, and in both cases also needs the BALANCE_INQUIRY non-financial function.
                return (hasGuide(Guides.ADVANCED_RETAIL) || hasGuide(Guides.BANKING)) && hasNonFinancialFunction(NonFinancialTransactions.BALANCE_INQUIRY);
            case LOYALTY_DATA:
                return hasGuide(Guides.VALUE_ADDED_SERVICES) && hasNonFinancialFunction(NonFinancialTransactions.LOYALTY_DATA);
            case START_CHECKOUT:
                return hasGuide(Guides.VALUE_ADDED_SERVICES) && hasNonFinancialFunction(NonFinancialTransactions.START_CHECKOUT);
            case FINISH_CHECKOUT:
                return hasGuide(Guides.VALUE_ADDED_SERVICES) && hasNonFinancialFunction(NonFinancialTransactions.FINISH_CHECKOUT);
            case PROVIDE_LOYALTY_BASKET:
                return hasGuide(Guides.VALUE_ADDED_SERVICES) && hasNonFinancialFunction(NonFinancialTransactions.PROVIDE_LOYALTY_BASKET);
            case PROVIDE_VAS_RESULT:
                return hasGuide(Guides.VALUE_ADDED_SERVICES) && hasNonFinancialFunction(NonFinancialTransactions.PROVIDE_VAS_RESULT);

            // unattended
            case OPEN_READER:
                // Unattended requests need the UNATTENDED guide together with their admin function
                // flag.
                return hasGuide(Guides.UNATTENDED) && hasAdminFunction(AdminFunctions.OPEN_READER);
            case CLOSE_READER:
                return hasGuide(Guides.UNATTENDED) && hasAdminFunction(AdminFunctions.CLOSE_READER);
            case EJECT_CARD:
                return hasGuide(Guides.UNATTENDED) && hasAdminFunction(AdminFunctions.EJECT_CARD);
            case OPEN_MAINTENANCE_WINDOW:
                return hasGuide(Guides.UNATTENDED) && hasAdminFunction(AdminFunctions.OPEN_MAINTENANCE_WINDOW);
            case CLOSE_MAINTENANCE_WINDOW:
                return hasGuide(Guides.UNATTENDED) && hasAdminFunction(AdminFunctions.CLOSE_MAINTENANCE_WINDOW);
            case ACTIVATE_SERVICE_MENU:
                return hasGuide(Guides.UNATTENDED) && hasAdminFunction(AdminFunctions.ACTIVATE_SERVICE_MENU);

            // dialog
            case OPEN_DIALOG_MODE:
                // Opening and closing dialog mode need the DIALOG guide and an admin function
                // flag; the other dialog requests below need a dialog function flag instead.
                return hasGuide(Guides.DIALOG) && hasAdminFunction(AdminFunctions.OPEN_DIALOG_MODE);
            case CLOSE_DIALOG_MODE:
                return hasGuide(Guides.DIALOG) && hasAdminFunction(AdminFunctions.CLOSE_DIALOG_MODE);
            case SHOW_SIGNATURE_CAPTURE:
                return hasGuide(Guides.DIALOG) && hasDialogFunction(DialogFunctions.SHOW_SIGNATURE_CAPTURE);
            case SHOW_DIALOG:
                return hasGuide(Guides.DIALOG) && hasDialogFunction(DialogFunctions.SHOW_DIALOG);
            case SEND_CARD_COMMAND:
                return hasGuide(Guides.DIALOG) && hasDialogFunction(DialogFunctions.SEND_CARD_COMMAND);
            case PRINT_ON_TERMINAL:
                return hasGuide(Guides.DIALOG) && hasDialogFunction(DialogFunctions.PRINT_ON_TERMINAL);

            // connect
            case CONNECT:
                // Connecting never requires a license.
                return true;
        }

        // Any request type without a case above, for example a cancel, is refused.
        return false;
    }

    /**
     * Blocking activation. It runs the shared request sequence and, once the synchronous listener
     * reports completion, either rethrows the recorded failure or returns the ActivateResponse it
     * recorded.
     */
    @Override
    public ActivateResponse activate()
    throws TimException
    {
        logger.entering(CLASS_NAME, "activate");

        // The license check comes before the running-request check, so a disallowed call reports
        // API_FUNCTION_DISALLOWED even while another request is running.
        if(!hasAdminFunction(AdminFunctions.ACTIVATE)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        // The running-request check is made before taking the lock. The lock below only serializes
        // the state-machine calls; it is not what keeps two requests from starting.
        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        synchronized(stateMachine) {
            // prepareWait is called before the request is marked running and before the event
            // fires, so the listener is already set for the ACTIVATE type when any completion for
            // it can be reported.
            synchronousRequest.prepareWait(RequestType.ACTIVATE);
            setRunningRequest(RequestType.ACTIVATE);

            try {
                // Firing the event hands control to the state machine, which decides from its
                // current state how to carry the request forward.
                stateMachine.eventActivate();
            } catch(TimException timException) {
                // A TimException from the state machine is reported as the running request's
                // failure and is also rethrown to the caller, so both the listeners and the direct
                // caller learn of it.
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                // Any other exception is reported to listeners as SIXML_GENERAL_ERROR, but the
                // original exception is rethrown. The try body throws no checked exception other
                // than TimException, so e here is unchecked and Java's precise rethrow lets it
                // leave a method that declares only TimException.
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        // The wait happens after the synchronized block ends, which leaves the state-machine lock
        // free for messageReceived and the connection callbacks, as they take it to deliver the
        // terminal's answer.
        synchronousRequest.waitForRequestCompleted();
        // A failure recorded by the listener takes precedence over any response it also holds.
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();
        logger.exiting(CLASS_NAME, "activate");
        return synchronousRequest.getLastActivateResponse();
    }

    /**
     * Non-blocking activation: same license and pending checks, but no prepareWait and no wait.
     * The method returns once the event has been fired, and the outcome reaches callers only
     * through the registered listeners.
     */
    @Override
    public void activateAsync()
    throws TimException
    {
        logger.entering(CLASS_NAME, "activateAsync");

        if(!hasAdminFunction(AdminFunctions.ACTIVATE)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        synchronized(stateMachine) {
            setRunningRequest(RequestType.ACTIVATE);

            try {
                stateMachine.eventActivate();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }
        logger.exiting(CLASS_NAME, "activateAsync");
    }

    /**
     * Blocking application-information request. It returns nothing; it either completes normally
     * or rethrows the failure that the synchronous listener recorded.
     */
    @Override
    public void applicationInformation()
    throws TimException
    {
        logger.entering(CLASS_NAME, "applicationInformation");

        // Needs only the APPLICATION_INFORMATION status function, with no guide check.
        if(!hasStatusFunction(StatusFunctions.APPLICATION_INFORMATION)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        synchronized(stateMachine) {
            synchronousRequest.prepareWait(RequestType.APPLICATION_INFORMATION);
            setRunningRequest(RequestType.APPLICATION_INFORMATION);

            try {
                stateMachine.eventApplicationInformation();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();
        logger.exiting(CLASS_NAME, "applicationInformation");
    }

    /**
     * Non-blocking application-information request; the result is reported through the listeners
     * once the state machine completes it.
     */
    @Override
    public void applicationInformationAsync()
    throws TimException
    {
        logger.entering(CLASS_NAME, "applicationInformationAsync");

        if(!hasStatusFunction(StatusFunctions.APPLICATION_INFORMATION)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        synchronized(stateMachine) {
            setRunningRequest(RequestType.APPLICATION_INFORMATION);

            try {
                stateMachine.eventApplicationInformation();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }
        logger.exiting(CLASS_NAME, "applicationInformationAsync");
    }

    /**
     * Blocking balance request that returns the BalanceResponse recorded by the synchronous
     * listener, or throws the failure it recorded.
     */
    @Override
    public BalanceResponse balance()
    throws TimException
    {
        logger.entering(CLASS_NAME, "balance");

        if(!hasAdminFunction(AdminFunctions.BALANCE)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        synchronized(stateMachine) {
            synchronousRequest.prepareWait(RequestType.BALANCE);
            setRunningRequest(RequestType.BALANCE);

            try {
                stateMachine.eventBalance();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();
        logger.exiting(CLASS_NAME, "balance");
        // Reads the balance result through the listener accessor exactly as it is named.
        return synchronousRequest.getLastBalanceResposne();
    }

    /**
     * Non-blocking balance request following the same checks as balance but without waiting.
     */
    @Override
    public void balanceAsync()
    throws TimException
    {
        logger.entering(CLASS_NAME, "balanceAsync");

        if(!hasAdminFunction(AdminFunctions.BALANCE)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        synchronized(stateMachine) {
            setRunningRequest(RequestType.BALANCE);

            try {
                stateMachine.eventBalance();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }
        logger.exiting(CLASS_NAME, "balanceAsync");
    }

    /**
     * Sends a plain cancel. Unlike the request methods, it checks for no running request and marks
     * none, since it is sent while another request may be in progress, and it does not wait. An
     * exception from eventCancel goes straight to the caller without failRunningRequest.
     */
    @Override
    public void cancel()
    throws TimException
    {
        logger.entering(CLASS_NAME, "cancel");

        if(!hasNonFinancialFunction(NonFinancialTransactions.CANCEL)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        synchronized(stateMachine) {
            // A fresh Notification_Cancel with no flags set is stored before the event fires, so
            // the state machine finds it when it handles eventCancel.
            Notification_Cancel notificationCancel = new Notification_Cancel();
            stateMachine.setNotificationCancel(notificationCancel);
            stateMachine.eventCancel();
        }

        logger.exiting(CLASS_NAME, "cancel");
    }

    /**
     * Cancel with silent and retain-card flags. It needs one of the PETROL, UNATTENDED or
     * ADVANCED_RETAIL guides as well as the CANCEL non-financial function; the plain cancel needs
     * only the function.
     */
    @Override
    public void cancel(boolean silent,boolean retainCard)
    throws TimException
    {
        logger.entering(CLASS_NAME, "cancel(silent,retainCard)", new Object[]{silent, retainCard});
        if(!(hasGuide(Guides.PETROL) || hasGuide(Guides.UNATTENDED) || hasGuide(Guides.ADVANCED_RETAIL))){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasNonFinancialFunction(NonFinancialTransactions.CANCEL)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        // The flagged notification is built before the lock is taken; only storing it and firing
        // the event need the lock.
        Notification_Cancel notificationCancel = new Notification_Cancel();
        notificationCancel.setSilentFlag(silent);
        notificationCancel.setRetainCardFlag(retainCard);

        synchronized(stateMachine) {
            stateMachine.setNotificationCancel(notificationCancel);
            stateMachine.eventCancel();
        }

        logger.exiting(CLASS_NAME, "cancel(silnet,retainCard)");
    }

    /**
     * Blocking settings change. The map is converted into the request's settings list before the
     * lock is taken, so a conversion failure throws before anything is marked running.
     */
    @Override
    public void changeSettings(Map<SettingType,String> newSettings)
    throws TimException
    {
        logger.entering(CLASS_NAME, "changeSettings", newSettings);

        if(!hasAdminFunction(AdminFunctions.CHANGE_SETTINGS)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        // sixml request
        Request_ChangeSettings request_changeSettings = new Request_ChangeSettings();
        request_changeSettings.setSettingsList(ConvertTimApi2SIXml.convertSettings(newSettings));

        synchronized(stateMachine) {
            synchronousRequest.prepareWait(RequestType.CHANGE_SETTINGS);
            // The request is stored before setRunningRequest and the event, so it is in place when
            // the state machine handles eventChangeSettings.
            stateMachine.setRequestChangeSettings(request_changeSettings);
            setRunningRequest(RequestType.CHANGE_SETTINGS);

            try {
                stateMachine.eventChangeSettings();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();
        logger.exiting(CLASS_NAME, "changeSettings");
    }

    /**
     * Non-blocking settings change, building the same request as changeSettings but returning
     * right after the event has been fired.
     */
    @Override
    public void changeSettingsAsync(Map<SettingType,String> newSettings)
    throws TimException
    {
        logger.entering(CLASS_NAME, "changeSettingsAsync", newSettings);

        if(!hasAdminFunction(AdminFunctions.CHANGE_SETTINGS)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        // sixml request
        Request_ChangeSettings request_changeSettings = new Request_ChangeSettings();
        request_changeSettings.setSettingsList(ConvertTimApi2SIXml.convertSettings(newSettings));

        synchronized(stateMachine) {
            stateMachine.setRequestChangeSettings(request_changeSettings);
            setRunningRequest(RequestType.CHANGE_SETTINGS);

            try {
                stateMachine.eventChangeSettings();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }
        logger.exiting(CLASS_NAME, "changeSettingsAsync");
    }

    /**
     * Blocking commit with no amount. It stores no commit request on the state machine before
     * firing eventCommit, and it returns nothing.
     */
    @Override
    public void commit()
    throws TimException
    {
        logger.entering(CLASS_NAME, "commit");

        // Commit is gated only by the COMMIT financial function, not by any guide.
        if(!hasFinancialFunction(FinancialTransactions.COMMIT)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        synchronized(stateMachine) {
            synchronousRequest.prepareWait(RequestType.COMMIT);
            setRunningRequest(RequestType.COMMIT);

            try {
                stateMachine.eventCommit();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();
        logger.exiting(CLASS_NAME, "commit");
    }

    /**
     * Non-blocking commit with no amount; like commit(), it stores no commit request before firing
     * the event.
     */
    @Override
    public void commitAsync() throws TimException
    {
        logger.entering(CLASS_NAME, "commitAsync");

        if(!hasFinancialFunction(FinancialTransactions.COMMIT)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        synchronized(stateMachine) {
            setRunningRequest(RequestType.COMMIT);

            try {
                stateMachine.eventCommit();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }
        logger.exiting(CLASS_NAME, "commitAsync");
    }

    /**
     * Blocking commit with an amount. The amount goes into a Request_Commit that is stored on the
     * state machine before the event fires; the method returns the PrintData the listener recorded
     * for the commit.
     */
    @Override
    public PrintData commit(Amount amountLocalCurrency)
    throws TimException
    {
        logger.entering(CLASS_NAME, "commit", amountLocalCurrency);

        if(!hasFinancialFunction(FinancialTransactions.COMMIT)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        Request_Commit commit = new Request_Commit();
        // The amount is converted here without a null check.
        commit.setAmount(ConvertTimApi2SIXml.convertAmount(amountLocalCurrency));

        synchronized(stateMachine) {
            synchronousRequest.prepareWait(RequestType.COMMIT);
            stateMachine.setRequestCommit(commit);
            setRunningRequest(RequestType.COMMIT);

            try {
                stateMachine.eventCommit();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null) {
            throw synchronousRequest.getLastException();
        }

        logger.exiting(CLASS_NAME, "commit");
        return synchronousRequest.getLastCommitResponse();
    }

    /**
     * Non-blocking commit with an amount. A null amount leaves the Request_Commit without an
     * amount, so the stored commit carries none.
     */
    @Override
    public void commitAsync(Amount amountLocalCurrency) throws TimException
    {
        logger.entering(CLASS_NAME, "commitAsync", amountLocalCurrency);

        if(!hasFinancialFunction(FinancialTransactions.COMMIT)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        Request_Commit commit = new Request_Commit();
        if (amountLocalCurrency != null) {
            commit.setAmount(ConvertTimApi2SIXml.convertAmount(amountLocalCurrency));
        }

        synchronized(stateMachine) {
            stateMachine.setRequestCommit(commit);
            setRunningRequest(RequestType.COMMIT);

            try {
                stateMachine.eventCommit();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }
        logger.exiting(CLASS_NAME, "commitAsync");
    }

    /**
     * Blocking connect. No license check is made here, matching isPendingRequestAllowed, which
     * allows CONNECT unconditionally; the outcome arrives through connected or connectionFailed
     * below.
     */
    @Override
    public void connect()
    throws TimException
    {
        logger.entering(CLASS_NAME, "connect");

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        synchronized(stateMachine) {
            synchronousRequest.prepareWait(RequestType.CONNECT);
            setRunningRequest(RequestType.CONNECT);

            try {
                stateMachine.eventConnect();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();
        logger.exiting(CLASS_NAME, "connect");
    }

    /**
     * Non-blocking connect with the same single pending check; completion is reported through the
     * connect callbacks and listeners.
     */
    @Override
    public void connectAsync()
    throws TimException
    {
        logger.entering(CLASS_NAME, "connectAsync");

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        synchronized(stateMachine) {
            setRunningRequest(RequestType.CONNECT);

            try {
                stateMachine.eventConnect();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }
        logger.exiting(CLASS_NAME, "connectAsync");
    }

    /**
     * Disconnects at once regardless of any running request and never waits. Because it neither
     * marks a running request nor waits, a blocked caller of another request learns of the
     * disconnect only through whatever the state machine and the disconnected callback report.
     */
    @Override
    public void disconnect()
    {
        logger.entering(CLASS_NAME, "disconnect");

        // whenever we want to disconnect we always do so immediately
        // so we do not check for any running requests

        synchronized(stateMachine) {
            try {
                // A TimException from the disconnect event is caught and ignored, so this method
                // never throws it to the caller.
                stateMachine.eventDisconnect();
            } catch(TimException timException) {
            }
        }
        logger.exiting(CLASS_NAME, "disconnect");
    }

    /**
     * Non-blocking form of disconnect; its body is the same as disconnect, since that method
     * already neither waits nor throws.
     */
    @Override
    public void disconnectAsync()
    {
        logger.entering(CLASS_NAME, "disconnectAsync");

        // whenever we want to disconnect we always do so immediately
        // so we do not check for any running requests

        synchronized(stateMachine) {
            try {
                stateMachine.eventDisconnect();
            } catch(TimException timException) {
            }
        }
        logger.exiting(CLASS_NAME, "disconnectAsync");
    }

    /**
     * Blocking counter request that returns the Counters recorded by the synchronous listener.
     */
    @Override
    public Counters counterRequest(CounterType counterType)
    throws TimException
    {
        logger.entering(CLASS_NAME, "counterRequest", counterType);

        if (!hasAdminFunction(AdminFunctions.COUNTER_REQUEST)) {
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest()) {
            throw new TimException(ResultCode.REQUEST_PENDING);
        }

        Request_CounterRequest request = new Request_CounterRequest();
        // The API CounterType is converted to the protocol enum of the same simple name, which is
        // why the target type is written fully qualified.
        request.setCounterType(com.velneria.timapi.protocol.constants.sixml.CounterType.convert(counterType));

        synchronized (stateMachine) {
            synchronousRequest.prepareWait(RequestType.COUNTER_REQUEST);
            stateMachine.setRequestCounterRequest(request);
            setRunningRequest(RequestType.COUNTER_REQUEST);

            try {
                stateMachine.eventCounterRequest();
            } catch (TimException timException) {
                failRunningRequest(timException);
                throw timException;
            } catch (Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null) {
            throw synchronousRequest.getLastException();
        }

        logger.exiting(CLASS_NAME, "counterRequest");
        return synchronousRequest.getLastCountersRequestResponse();
    }

    /**
     * Non-blocking counter request; the counters reach callers through the listeners.
     */
    @Override
    public void counterRequestAsync(CounterType counterType)
    throws TimException
    {
        logger.entering(CLASS_NAME, "counterRequestAsync", counterType);

        if (!hasAdminFunction(AdminFunctions.COUNTER_REQUEST)) {
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest()) {
            throw new TimException(ResultCode.REQUEST_PENDING);
        }

        Request_CounterRequest request = new Request_CounterRequest();
        request.setCounterType(com.velneria.timapi.protocol.constants.sixml.CounterType.convert(counterType));

        synchronized (stateMachine) {
            stateMachine.setRequestCounterRequest(request);
            setRunningRequest(RequestType.COUNTER_REQUEST);

            try {
                stateMachine.eventCounterRequest();
            } catch (TimException timException) {
                failRunningRequest(timException);
                throw timException;
            } catch (Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }
        logger.exiting(CLASS_NAME, "counterRequestAsync");
    }

    /**
     * Blocking deactivation that returns the DeactivateResponse recorded by the synchronous
     * listener.
     */
    @Override
    public DeactivateResponse deactivate()
    throws TimException
    {
        logger.entering(CLASS_NAME, "deactivate");

        if(!hasAdminFunction(AdminFunctions.DEACTIVATE)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        synchronized(stateMachine) {
            synchronousRequest.prepareWait(RequestType.DEACTIVATE);
            setRunningRequest(RequestType.DEACTIVATE);

            try {
                stateMachine.eventDeactivate();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();
        logger.exiting(CLASS_NAME, "deactivate");

        return synchronousRequest.getLastDeactivateResponse();
    }

    /**
     * Non-blocking deactivation, with the same checks and event as deactivate.
     */
    @Override
    public void deactivateAsync()
    throws TimException
    {
        logger.entering(CLASS_NAME, "deactivateAsync");

        if(!hasAdminFunction(AdminFunctions.DEACTIVATE)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        synchronized(stateMachine) {
            setRunningRequest(RequestType.DEACTIVATE);

            try {
                stateMachine.eventDeactivate();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }
        logger.exiting(CLASS_NAME, "deactivateAsync");
    }

    /**
     * Blocking currency-conversion rates request, gated by the DCC_RATES admin function, returning
     * the PrintData the listener recorded.
     */
    @Override
    public PrintData dccRates()
    throws TimException
    {
        logger.entering(CLASS_NAME, "dccRates");

        if (!hasAdminFunction(AdminFunctions.DCC_RATES))
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        synchronized (stateMachine) {
            synchronousRequest.prepareWait(RequestType.DCC_RATES);
            setRunningRequest(RequestType.DCC_RATES);

            try {
                stateMachine.eventDccRates();
            } catch (TimException timException) {
                failRunningRequest(timException);
                throw timException;
            } catch (Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();
        logger.exiting(CLASS_NAME, "dccRates");

        return synchronousRequest.getLastDccRatesResponse();
    }

    /**
     * Non-blocking rates request; the printed data is reported through the listeners.
     */
    @Override
    public void dccRatesAsync()
    throws TimException
    {
        logger.entering(CLASS_NAME, "dccRatesAsync");

        if (!hasAdminFunction(AdminFunctions.DCC_RATES)) {
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        synchronized (stateMachine) {
            setRunningRequest(RequestType.DCC_RATES);

            try {
                stateMachine.eventDccRates();
            } catch (TimException timException) {
                failRunningRequest(timException);
                throw timException;
            } catch (Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        logger.exiting(CLASS_NAME, "dccRatesAsync");
    }

    /**
     * Blocking hardware-information request that returns the HardwareInformationResponse recorded
     * by the synchronous listener.
     */
    @Override
    public HardwareInformationResponse hardwareInformation()
    throws TimException
    {
        logger.entering(CLASS_NAME, "hardwareInformation");

        if(!hasStatusFunction(StatusFunctions.HARDWARE_INFORMATION)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        synchronized(stateMachine) {
            synchronousRequest.prepareWait(RequestType.HARDWARE_INFORMATION);
            setRunningRequest(RequestType.HARDWARE_INFORMATION);

            try {
                stateMachine.eventHardwareInformation();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();
        logger.exiting(CLASS_NAME, "hardwareInformation");

        return synchronousRequest.getLastHardwareInformationResponse();
    }

    /**
     * Non-blocking hardware-information request.
     */
    @Override
    public void hardwareInformationAsync()
    throws TimException
    {
        logger.entering(CLASS_NAME, "hardwareInformationAsync");

        if(!hasStatusFunction(StatusFunctions.HARDWARE_INFORMATION)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        synchronized(stateMachine) {
            setRunningRequest(RequestType.HARDWARE_INFORMATION);

            try {
                stateMachine.eventHardwareInformation();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }
        logger.exiting(CLASS_NAME, "hardwareInformationAsync");
    }


    /**
     * Blocking init-transaction request returning the CardData the listener recorded. It needs the
     * PETROL or ADVANCED_RETAIL guide and the INIT_TRANSACTION non-financial function;
     * isPendingRequestAllowed checks only that function for this request.
     */
    @Override
    public CardData initTransaction(boolean displayAmount,Amount amount,FunctionHint functionHint)
    throws TimException
    {
        logger.entering(CLASS_NAME, "initTransaction", new Object[]{displayAmount, amount, functionHint});

        if(!(hasGuide(Guides.PETROL) || hasGuide(Guides.ADVANCED_RETAIL))){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasNonFinancialFunction(NonFinancialTransactions.INIT_TRANSACTION)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        Request_InitTransaction request = new Request_InitTransaction();
        // The display-amount flag is always set, while the amount and the function hint are added
        // only when they are non-null, so either may be absent from the request.
        request.setDisplayAmountFlag(displayAmount);
        if (amount != null) {
            request.setAmount(ConvertTimApi2SIXml.convertAmount(amount));
        }
        if (functionHint != null) {
            // The API FunctionHint is converted to the protocol enum of the same simple name,
            // hence the fully qualified type.
            request.setFunctionHint(com.velneria.timapi.protocol.constants.sixml.FunctionHint.convert(functionHint));
        }

        synchronized(stateMachine) {
            synchronousRequest.prepareWait(RequestType.INIT_TRANSACTION);
            stateMachine.setRequestInitTransaction(request);
            setRunningRequest(RequestType.INIT_TRANSACTION);

            try {
                stateMachine.eventInitTransaction();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();
        // The result is read into a local so it can be passed to the exiting log entry and then
        // returned.
        CardData result = synchronousRequest.getLastInitTransactionResponse();
        logger.exiting(CLASS_NAME, "initTransaction", result);
        return result;
    }

    /**
     * Non-blocking init-transaction request, building the same optional-field request as
     * initTransaction.
     */
    @Override
    public void initTransactionAsync(boolean displayAmount,Amount amount,FunctionHint functionHint)
    throws TimException
    {
        logger.entering(CLASS_NAME, "initTransactionAsync", new Object[]{displayAmount, amount, functionHint});

        if(!(hasGuide(Guides.PETROL) || hasGuide(Guides.ADVANCED_RETAIL))){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasNonFinancialFunction(NonFinancialTransactions.INIT_TRANSACTION)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        Request_InitTransaction request = new Request_InitTransaction();
        request.setDisplayAmountFlag(displayAmount);
        if (amount != null) {
            request.setAmount(ConvertTimApi2SIXml.convertAmount(amount));
        }
        if (functionHint != null) {
            request.setFunctionHint(com.velneria.timapi.protocol.constants.sixml.FunctionHint.convert(functionHint));
        }

        synchronized(stateMachine) {
            stateMachine.setRequestInitTransaction(request);
            setRunningRequest(RequestType.INIT_TRANSACTION);

            try {
                stateMachine.eventInitTransaction();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }
        logger.exiting(CLASS_NAME, "initTransactionAsync");
    }

    /**
     * Blocking login. The login request is built from the terminal's current configuration before
     * the lock is taken and is stored before the event fires.
     */
    @Override
    public void login()
    throws TimException
    {
        logger.entering(CLASS_NAME, "login");

        if(!hasAdminFunction(AdminFunctions.LOGIN)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        // createLoginRequest reads its data from the terminal at the moment of the call, so later
        // changes to the terminal are not part of this login.
        Request_Login request = ConvertTimApi2SIXml.createLoginRequest(getTerminal());

        synchronized(stateMachine) {
            synchronousRequest.prepareWait(RequestType.LOGIN);
            stateMachine.setRequestLogin(request);
            setRunningRequest(RequestType.LOGIN);

            try {
                stateMachine.eventLogin();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();
        logger.exiting(CLASS_NAME, "login");
    }

    /**
     * Non-blocking login building the same request from the terminal.
     */
    @Override
    public void loginAsync()
    throws TimException
    {
        logger.entering(CLASS_NAME, "loginAsync");

        if(!hasAdminFunction(AdminFunctions.LOGIN)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        Request_Login request = ConvertTimApi2SIXml.createLoginRequest(getTerminal());

        synchronized(stateMachine) {
            stateMachine.setRequestLogin(request);
            setRunningRequest(RequestType.LOGIN);

            try {
                stateMachine.eventLogin();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }
        logger.exiting(CLASS_NAME, "loginAsync");
    }

    /**
     * Blocking logout; it stores no request object and only fires the logout event.
     */
    @Override
    public void logout()
    throws TimException
    {
        logger.entering(CLASS_NAME, "logout");

        if(!hasAdminFunction(AdminFunctions.LOGOUT)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        synchronized(stateMachine) {
            synchronousRequest.prepareWait(RequestType.LOGOUT);
            setRunningRequest(RequestType.LOGOUT);

            try {
                stateMachine.eventLogout();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();
        logger.exiting(CLASS_NAME, "logout");
    }

    /**
     * Non-blocking logout.
     */
    @Override
    public void logoutAsync()
    throws TimException
    {
        logger.entering(CLASS_NAME, "logoutAsync");

        if(!hasAdminFunction(AdminFunctions.LOGOUT)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        synchronized(stateMachine) {
            setRunningRequest(RequestType.LOGOUT);

            try {
                stateMachine.eventLogout();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }
        logger.exiting(CLASS_NAME, "logoutAsync");
    }

    /**
     * Blocking reboot request, gated only by the REBOOT admin function.
     */
    @Override
    public void reboot()
    throws TimException
    {
        logger.entering(CLASS_NAME, "reboot");

        if(!hasAdminFunction(AdminFunctions.REBOOT)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        synchronized(stateMachine) {
            synchronousRequest.prepareWait(RequestType.REBOOT);
            setRunningRequest(RequestType.REBOOT);

            try {
                stateMachine.eventReboot();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();
        logger.exiting(CLASS_NAME, "reboot");
    }

    /**
     * Non-blocking reboot request.
     */
    @Override
    public void rebootAsync()
    throws TimException
    {
        logger.entering(CLASS_NAME, "rebootAsync");

        if(!hasAdminFunction(AdminFunctions.REBOOT)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        synchronized(stateMachine) {
            setRunningRequest(RequestType.REBOOT);

            try {
                stateMachine.eventReboot();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }
        logger.exiting(CLASS_NAME, "rebootAsync");
    }

    /**
     * Blocking reconciliation that returns the ReconciliationResponse recorded by the synchronous
     * listener.
     */
    @Override
    public ReconciliationResponse reconciliation()
    throws TimException
    {
        logger.entering(CLASS_NAME, "reconciliation");

        if(!hasAdminFunction(AdminFunctions.RECONCILIATION)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        synchronized(stateMachine) {
            synchronousRequest.prepareWait(RequestType.RECONCILIATION);
            setRunningRequest(RequestType.RECONCILIATION);

            try {
                stateMachine.eventReconciliation();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();
        logger.exiting(CLASS_NAME, "reconciliation");
        return synchronousRequest.getLastReconciliationResponse();
    }

    /**
     * Non-blocking reconciliation.
     */
    @Override
    public void reconciliationAsync()
    throws TimException
    {
        logger.entering(CLASS_NAME, "reconciliationAsync");

        if(!hasAdminFunction(AdminFunctions.RECONCILIATION)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        synchronized(stateMachine) {
            setRunningRequest(RequestType.RECONCILIATION);

            try {
                stateMachine.eventReconciliation();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }
        logger.exiting(CLASS_NAME, "reconciliationAsync");
    }

    /**
     * Blocking receipt request. The API receipt type is converted to the protocol enum of the same
     * name and stored on the state machine before the event fires; it returns the
     * ReceiptRequestResponse the listener recorded.
     */
    @Override
    public ReceiptRequestResponse receiptRequest(ReceiptRequestType receiptRequestType)
    throws TimException
    {
        logger.entering(CLASS_NAME, "receiptRequest", receiptRequestType);

        if(!hasAdminFunction(AdminFunctions.RECEIPT_REQUEST)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        Request_ReceiptRequest request = new Request_ReceiptRequest();
        request.setReceiptRequestType(com.velneria.timapi.protocol.constants.sixml.ReceiptRequestType.convert(receiptRequestType));

        synchronized(stateMachine) {
            synchronousRequest.prepareWait(RequestType.RECEIPT_REQUEST);
            stateMachine.setRequestReceiptRequest(request);
            setRunningRequest(RequestType.RECEIPT_REQUEST);

            try {
                stateMachine.eventReceiptRequest();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();
        logger.exiting(CLASS_NAME, "receiptRequest");

        return synchronousRequest.getLastReceiptRequestResponse();
    }

    /**
     * Non-blocking receipt request with the same converted request type.
     */
    @Override
    public void receiptRequestAsync(ReceiptRequestType receiptRequestType)
    throws TimException
    {
        logger.entering(CLASS_NAME, "receiptRequestAsync", receiptRequestType);

        if(!hasAdminFunction(AdminFunctions.RECEIPT_REQUEST)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        Request_ReceiptRequest request = new Request_ReceiptRequest();
        request.setReceiptRequestType(com.velneria.timapi.protocol.constants.sixml.ReceiptRequestType.convert(receiptRequestType));

        synchronized(stateMachine) {
            stateMachine.setRequestReceiptRequest(request);
            setRunningRequest(RequestType.RECEIPT_REQUEST);

            try {
                stateMachine.eventReceiptRequest();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }
        logger.exiting(CLASS_NAME, "receiptRequestAsync");
    }

    /**
     * Blocking reconfiguration returning the PrintData the listener recorded.
     */
    @Override
    public PrintData reconfig()
    throws TimException
    {
        logger.entering(CLASS_NAME, "reconfig");

        if(!hasAdminFunction(AdminFunctions.RECONFIG)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        synchronized(stateMachine) {
            synchronousRequest.prepareWait(RequestType.RECONFIG);
            setRunningRequest(RequestType.RECONFIG);

            try {
                stateMachine.eventReconfig();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();
        logger.exiting(CLASS_NAME, "reconfig");

        return synchronousRequest.getLastReconfigResponse();
    }

    /**
     * Non-blocking reconfiguration.
     */
    @Override
    public void reconfigAsync()
    throws TimException
    {
        logger.entering(CLASS_NAME, "reconfigAsync");

        if(!hasAdminFunction(AdminFunctions.RECONFIG)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        synchronized(stateMachine) {
            setRunningRequest(RequestType.RECONFIG);

            try {
                stateMachine.eventReconfig();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }
        logger.exiting(CLASS_NAME, "reconfigAsync");
    }

    /**
     * Blocking rollback returning the PrintData the listener recorded. Like commit, it needs only
     * the financial function and no guide.
     */
    @Override
    public PrintData rollback()
    throws TimException
    {
        logger.entering(CLASS_NAME, "rollback");

        if(!hasFinancialFunction(FinancialTransactions.ROLLBACK)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        synchronized(stateMachine) {
            synchronousRequest.prepareWait(RequestType.ROLLBACK);
            setRunningRequest(RequestType.ROLLBACK);
            try {
                stateMachine.eventRollback();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();
        logger.exiting(CLASS_NAME, "rollback");

        return synchronousRequest.getLastRollbackResponse();
    }

    /**
     * Non-blocking rollback.
     */
    @Override
    public void rollbackAsync()
    throws TimException
    {
        logger.entering(CLASS_NAME, "rollbackAsync");

        if(!hasFinancialFunction(FinancialTransactions.ROLLBACK)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        synchronized(stateMachine) {
            setRunningRequest(RequestType.ROLLBACK);
            try {
                stateMachine.eventRollback();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }
        logger.exiting(CLASS_NAME, "rollbackAsync");
    }

    /**
     * Blocking software update returning the UpdateStatus the listener recorded.
     */
    @Override
    public UpdateStatus softwareUpdate()
    throws TimException
    {
        logger.entering(CLASS_NAME, "softwareUpdate");

        if(!hasAdminFunction(AdminFunctions.SOFTWARE_UPDATE)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        synchronized(stateMachine) {
            synchronousRequest.prepareWait(RequestType.SOFTWARE_UPDATE);
            setRunningRequest(RequestType.SOFTWARE_UPDATE);

            try {
                stateMachine.eventSoftwareUpdate();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();
        logger.exiting(CLASS_NAME, "softwareUpdate");

        return synchronousRequest.getLastSoftwareUpdateResponse();
    }

    /**
     * Non-blocking software update.
     */
    @Override
    public void softwareUpdateAsync()
    throws TimException
    {
        logger.entering(CLASS_NAME, "softwareUpdateAsync");

        if(!hasAdminFunction(AdminFunctions.SOFTWARE_UPDATE)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        synchronized(stateMachine) {
            setRunningRequest(RequestType.SOFTWARE_UPDATE);

            try {
                stateMachine.eventSoftwareUpdate();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }
        logger.exiting(CLASS_NAME, "softwareUpdateAsync");
    }

    /**
     * Blocking system-information request returning the SystemInformationResponse the listener
     * recorded.
     */
    @Override
    public SystemInformationResponse systemInformation()
    throws TimException
    {
        logger.entering(CLASS_NAME, "systemInformation");

        if(!hasStatusFunction(StatusFunctions.SYSTEM_INFORMATION)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        synchronized(stateMachine) {
            synchronousRequest.prepareWait(RequestType.SYSTEM_INFORMATION);
            setRunningRequest(RequestType.SYSTEM_INFORMATION);

            try {
                stateMachine.eventSystemInformation();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();
        logger.exiting(CLASS_NAME, "systemInformation");
        return synchronousRequest.getLastSystemInformationResponse();
    }

    /**
     * Non-blocking system-information request.
     */
    @Override
    public void systemInformationAsync()
    throws TimException
    {
        logger.entering(CLASS_NAME, "systemInformationAsync");

        if(!hasStatusFunction(StatusFunctions.SYSTEM_INFORMATION)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        synchronized(stateMachine) {
            setRunningRequest(RequestType.SYSTEM_INFORMATION);

            try {
                stateMachine.eventSystemInformation();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }
        logger.exiting(CLASS_NAME, "systemInformationAsync");
    }

    /**
     * Blocking transaction built from an amount and the terminal's own transaction settings.
     * Unlike most methods, the running-request check comes before the license check here, so
     * REQUEST_PENDING wins over API_FUNCTION_DISALLOWED when both apply.
     */
    @Override
    public TransactionResponse transaction(TransactionType transactionType, Amount amount)
        throws TimException
    {
        logger.entering(CLASS_NAME, "transaction(TransactionType,Amount)", new Object[]{transactionType, amount});
        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);
        // checkTransactionTypeAllowed throws API_FUNCTION_DISALLOWED when the guide or function
        // needed by this transaction type is missing.
        checkTransactionTypeAllowed(transactionType);

        // Create a TransactionRequest copying from the Terminal
        Terminal terminal = getTerminal();
        TransactionRequest request = new TransactionRequest();
        request.setAmount(amount);
        // Merchant options and customer data are copied into new collections, and only when
        // non-empty, so empty ones stay unset on the request and later edits to the terminal's
        // collections do not change this request.
        if (!terminal.getMerchantOptions().isEmpty()) {
            request.setMerchantOptions(new ArrayList<>(terminal.getMerchantOptions()));
        }
        if (!terminal.getCustomerData().isEmpty()) {
            request.setCustomerData(new HashMap<>(terminal.getCustomerData()));
        }
        // The user id is boxed from the terminal, while the transaction data object is passed on
        // as the same reference.
        request.setUserId(new Long(terminal.getUserId()));
        request.setTransactionData(terminal.getTransactionData());
        // Create the transaction message
        SixmlMessage message = ConvertTimApi2SIXml.convertTransactionRequest(getTerminal(), request, transactionType,
                getTerminal().getSettings().getGuides());

        synchronized(stateMachine) {
            // The transaction type is recorded first, so isPendingRequestAllowed, which reads it
            // through getFailTransactionType, checks the license of this type when the state
            // machine asks.
            setFailTransactionType(transactionType);
            synchronousRequest.prepareWait(RequestType.TRANSACTION);
            // The converted sixml message is stored before the request is marked running and the
            // event fires, so the state machine sends this message and not an earlier one.
            stateMachine.setRequestTransaction(message);
            setRunningRequest(RequestType.TRANSACTION);

            try {
                stateMachine.eventTransaction();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();
        logger.exiting(CLASS_NAME, "transaction(TransactionType,Amount)");
        // Returns the TransactionResponse recorded by the synchronous listener.
        return synchronousRequest.getLastTransactionResponse();
    }

    /**
     * Blocking transaction that uses the caller's TransactionRequest as given instead of copying
     * fields from the terminal; the conversion still receives the terminal and its configured
     * guides.
     */
    @Override
    public TransactionResponse transaction(TransactionType transactionType, TransactionRequest transactionRequest)
        throws TimException
    {
        logger.entering(CLASS_NAME, "transaction(TransactionType,TransactionRequest)", new Object[]{transactionType, transactionRequest});
        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);
        checkTransactionTypeAllowed(transactionType);
        // Create the transaction message
        SixmlMessage message = ConvertTimApi2SIXml.convertTransactionRequest(getTerminal(), transactionRequest, transactionType,
                getTerminal().getSettings().getGuides());

        synchronized(stateMachine) {
            setFailTransactionType(transactionType);
            synchronousRequest.prepareWait(RequestType.TRANSACTION);
            stateMachine.setRequestTransaction(message);
            setRunningRequest(RequestType.TRANSACTION);

            try {
                stateMachine.eventTransaction();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();
        logger.exiting(CLASS_NAME, "transaction(TransactionType,TransactionRequest)");
        return synchronousRequest.getLastTransactionResponse();
    }

    /**
     * Non-blocking transaction built from an amount and terminal data, the same way as the
     * blocking amount variant; the response reaches callers through the listeners.
     */
    @Override
    public void transactionAsync(TransactionType transactionType, Amount amount)
    throws TimException
    {
        logger.entering(CLASS_NAME, "transactionAsync(TransactionType,Amount)", new Object[]{transactionType, amount});
        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);
        checkTransactionTypeAllowed(transactionType);

        // Create a TransactionRequest copying from the Terminal
        Terminal terminal = getTerminal();
        TransactionRequest request = new TransactionRequest();
        request.setAmount(amount);
        if (!terminal.getMerchantOptions().isEmpty()) {
            request.setMerchantOptions(new ArrayList<>(terminal.getMerchantOptions()));
        }
        if (!terminal.getCustomerData().isEmpty()) {
            request.setCustomerData(new HashMap<>(terminal.getCustomerData()));
        }
        request.setUserId(new Long(terminal.getUserId()));
        request.setTransactionData(terminal.getTransactionData());
        // Create the transaction message
        SixmlMessage message = ConvertTimApi2SIXml.convertTransactionRequest(getTerminal(), request, transactionType,
                getTerminal().getSettings().getGuides());

        synchronized(stateMachine) {
            setFailTransactionType(transactionType);
            stateMachine.setRequestTransaction(message);
            setRunningRequest(RequestType.TRANSACTION);

            try {
                stateMachine.eventTransaction();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }
        logger.exiting(CLASS_NAME, "transactionAsync(TransactionType,Amount)");
    }

    /**
     * Non-blocking transaction from a caller-supplied TransactionRequest.
     */
    @Override
    public void transactionAsync(TransactionType transactionType, TransactionRequest transactionRequest)
    throws TimException
    {
        logger.entering(CLASS_NAME, "transactionAsync(TransactionType,TransactionRequest)", new Object[]{transactionType, transactionRequest});
        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);
        checkTransactionTypeAllowed(transactionType);
        // Create the transaction message
        SixmlMessage message = ConvertTimApi2SIXml.convertTransactionRequest(getTerminal(), transactionRequest, transactionType,
                getTerminal().getSettings().getGuides());

        synchronized(stateMachine) {
            setFailTransactionType(transactionType);
            stateMachine.setRequestTransaction(message);
            setRunningRequest(RequestType.TRANSACTION);

            try {
                stateMachine.eventTransaction();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }
        logger.exiting(CLASS_NAME, "transactionAsync(TransactionType,TransactionRequest)");
    }

    /**
     * Blocking transaction with a tip. The GASTRO guide is required before the per-type check, so
     * for example a PURCHASE with a tip needs both GASTRO and the PURCHASE financial function.
     */
    @Override
    public TransactionResponse transactionTip(TransactionType transactionType, Amount amount,Amount tip)
        throws TimException
    {
        logger.entering(CLASS_NAME, "transactionTip(TransactionType,Amount,Amount)", new Object[]{transactionType, amount, tip});
        if(!hasGuide(Guides.GASTRO)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        checkTransactionTypeAllowed(transactionType);

        // Create a TransactionRequest copying from the Terminal
        Terminal terminal = getTerminal();
        TransactionRequest request = new TransactionRequest();
        request.setAmount(amount);
        // The tip is carried as a separate amount on the same request, next to the main amount.
        request.setAmountTip(tip);
        if (!terminal.getMerchantOptions().isEmpty()) {
            request.setMerchantOptions(new ArrayList<>(terminal.getMerchantOptions()));
        }
        if (!terminal.getCustomerData().isEmpty()) {
            request.setCustomerData(new HashMap<>(terminal.getCustomerData()));
        }
        request.setUserId(new Long(terminal.getUserId()));
        request.setTransactionData(terminal.getTransactionData());
        // Create the transaction message
        SixmlMessage message = ConvertTimApi2SIXml.convertTransactionRequest(getTerminal(), request, transactionType,
                getTerminal().getSettings().getGuides());

        synchronized(stateMachine) {
            setFailTransactionType(transactionType);
            synchronousRequest.prepareWait(RequestType.TRANSACTION);
            stateMachine.setRequestTransaction(message);
            setRunningRequest(RequestType.TRANSACTION);

            try {
                stateMachine.eventTransaction();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();
        logger.exiting(CLASS_NAME, "transactionTip(TransactionType,Amount,Amount)");
        return synchronousRequest.getLastTransactionResponse();
    }

    /**
     * Non-blocking tip transaction, building the same request as transactionTip.
     */
    @Override
    public void transactionTipAsync(TransactionType transactionType, Amount amount,Amount tip)
    throws TimException
    {
        logger.entering(CLASS_NAME, "transactionTipAsync(TransactionType,Amount,Amount)", new Object[]{transactionType, amount});
        if(!hasGuide(Guides.GASTRO)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        checkTransactionTypeAllowed(transactionType);

        // Create a TransactionRequest copying from the Terminal
        Terminal terminal = getTerminal();
        TransactionRequest request = new TransactionRequest();
        request.setAmount(amount);
        request.setAmountTip(tip);
        if (!terminal.getMerchantOptions().isEmpty()) {
            request.setMerchantOptions(new ArrayList<>(terminal.getMerchantOptions()));
        }
        if (!terminal.getCustomerData().isEmpty()) {
            request.setCustomerData(new HashMap<>(terminal.getCustomerData()));
        }
        request.setUserId(new Long(terminal.getUserId()));
        request.setTransactionData(terminal.getTransactionData());
        // Create the transaction message
        SixmlMessage message = ConvertTimApi2SIXml.convertTransactionRequest(getTerminal(), request, transactionType,
                getTerminal().getSettings().getGuides());

        synchronized(stateMachine) {
            setFailTransactionType(transactionType);
            stateMachine.setRequestTransaction(message);
            setRunningRequest(RequestType.TRANSACTION);

            try {
                stateMachine.eventTransaction();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }
        logger.exiting(CLASS_NAME, "transactionTipAsync(TransactionType,Amount,Amount)");
    }

    /**
     * Blocking cashback transaction. The ADVANCED_RETAIL guide is required first, then the
     * transaction type itself is checked.
     */
    @Override
    public TransactionResponse transactionCashback(TransactionType transactionType, Amount amountLocalCurrency,Amount amountOtherCurrency)
        throws TimException
    {
        logger.entering(CLASS_NAME, "transactionCashback(TransactionType,Amount,Amount)", new Object[]{transactionType, amountLocalCurrency, amountOtherCurrency});
        if(!hasGuide(Guides.ADVANCED_RETAIL)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);
        checkTransactionTypeAllowed(transactionType);

        // Create a TransactionRequest copying from the Terminal
        Terminal terminal = getTerminal();
        TransactionRequest request = new TransactionRequest();
        request.setAmount(amountLocalCurrency);
        // The second amount is carried in the request's other-amount field, next to the
        // local-currency amount.
        request.setAmountOther(amountOtherCurrency);
        if (!terminal.getMerchantOptions().isEmpty()) {
            request.setMerchantOptions(new ArrayList<>(terminal.getMerchantOptions()));
        }
        if (!terminal.getCustomerData().isEmpty()) {
            request.setCustomerData(new HashMap<>(terminal.getCustomerData()));
        }
        request.setUserId(new Long(terminal.getUserId()));
        request.setTransactionData(terminal.getTransactionData());
        // Create the transaction message
        SixmlMessage message = ConvertTimApi2SIXml.convertTransactionRequest(getTerminal(), request, transactionType,
                getTerminal().getSettings().getGuides());

        synchronized(stateMachine) {
            setFailTransactionType(transactionType);
            synchronousRequest.prepareWait(RequestType.TRANSACTION);
            stateMachine.setRequestTransaction(message);
            setRunningRequest(RequestType.TRANSACTION);

            try {
                stateMachine.eventTransaction();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();
        logger.exiting(CLASS_NAME, "transactionCashback(TransactionType,Amount,Amount)");
        return synchronousRequest.getLastTransactionResponse();
    }

    /**
     * Non-blocking cashback transaction with the same guide requirement and request.
     */
    @Override
    public void transactionCashbackAsync(TransactionType transactionType, Amount amountLocalCurrency,Amount amountOtherCurrency)
    throws TimException
    {
        logger.entering(CLASS_NAME, "transactionCashbackAsync(TransactionType,Amount,Amount)", new Object[]{transactionType, amountLocalCurrency, amountOtherCurrency});
        if(!hasGuide(Guides.ADVANCED_RETAIL)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);
        checkTransactionTypeAllowed(transactionType);

        // Create a TransactionRequest copying from the Terminal
        Terminal terminal = getTerminal();
        TransactionRequest request = new TransactionRequest();
        request.setAmount(amountLocalCurrency);
        request.setAmountOther(amountOtherCurrency);
        if (!terminal.getMerchantOptions().isEmpty()) {
            request.setMerchantOptions(new ArrayList<>(terminal.getMerchantOptions()));
        }
        if (!terminal.getCustomerData().isEmpty()) {
            request.setCustomerData(new HashMap<>(terminal.getCustomerData()));
        }
        request.setUserId(new Long(terminal.getUserId()));
        request.setTransactionData(terminal.getTransactionData());
        // Create the transaction message
        SixmlMessage message = ConvertTimApi2SIXml.convertTransactionRequest(getTerminal(), request, transactionType,
                getTerminal().getSettings().getGuides());

        synchronized(stateMachine) {
            setFailTransactionType(transactionType);
            stateMachine.setRequestTransaction(message);
            setRunningRequest(RequestType.TRANSACTION);

            try {
                stateMachine.eventTransaction();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }
        logger.exiting(CLASS_NAME, "transactionCashbackAsync(TransactionType,Amount,Amount)");
    }

    /**
     * Blocking close of the card reader. It needs the UNATTENDED guide and the CLOSE_READER admin
     * function, checked in that order, each failing with API_FUNCTION_DISALLOWED.
     */
    @Override
    public void closeReader()
    throws TimException
    {
        logger.entering(CLASS_NAME, "closeReader");
        if(!hasGuide(Guides.UNATTENDED)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasAdminFunction(AdminFunctions.CLOSE_READER)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest()) {
            throw new TimException(ResultCode.REQUEST_PENDING);
        }

        synchronized (stateMachine) {
            synchronousRequest.prepareWait(RequestType.CLOSE_READER);
            setRunningRequest(RequestType.CLOSE_READER);

            try {
                stateMachine.eventCloseReader();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();
        logger.exiting(CLASS_NAME, "closeReader");

    }

    /**
     * Non-blocking close of the card reader.
     */
    @Override
    public void closeReaderAsync()
    throws TimException
    {
        logger.entering(CLASS_NAME, "closeReaderAsync");
        if(!hasGuide(Guides.UNATTENDED)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasAdminFunction(AdminFunctions.CLOSE_READER)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest()) {
            throw new TimException(ResultCode.REQUEST_PENDING);
        }

        synchronized (stateMachine) {
            setRunningRequest(RequestType.CLOSE_READER);

            try {
                stateMachine.eventCloseReader();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }
        logger.exiting(CLASS_NAME, "closeReaderAsync");

    }

    /**
     * Blocking open of the card reader, gated by the UNATTENDED guide and the OPEN_READER admin
     * function.
     */
    @Override
    public void openReader()
    throws TimException
    {
        logger.entering(CLASS_NAME, "openReader");
        if(!hasGuide(Guides.UNATTENDED)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasAdminFunction(AdminFunctions.OPEN_READER)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest()) {
            throw new TimException(ResultCode.REQUEST_PENDING);
        }

        synchronized (stateMachine) {
            synchronousRequest.prepareWait(RequestType.OPEN_READER);
            setRunningRequest(RequestType.OPEN_READER);

            try {
                stateMachine.eventOpenReader();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();
        logger.exiting(CLASS_NAME, "openReader");

    }

    /**
     * Non-blocking open of the card reader.
     */
    @Override
    public void openReaderAsync()
    throws TimException
    {
        logger.entering(CLASS_NAME, "openReaderAsync");
        if(!hasGuide(Guides.UNATTENDED)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasAdminFunction(AdminFunctions.OPEN_READER)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest()) {
            throw new TimException(ResultCode.REQUEST_PENDING);
        }

        synchronized (stateMachine) {
            setRunningRequest(RequestType.OPEN_READER);

            try {
                stateMachine.eventOpenReader();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }
        logger.exiting(CLASS_NAME, "openReaderAsync");

    }

    /**
     * Blocking card ejection, gated by the UNATTENDED guide and the EJECT_CARD admin function.
     */
    @Override
    public void ejectCard()
    throws TimException
    {
        logger.entering(CLASS_NAME, "ejectCard");
        if(!hasGuide(Guides.UNATTENDED)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasAdminFunction(AdminFunctions.EJECT_CARD)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest()) {
            throw new TimException(ResultCode.REQUEST_PENDING);
        }

        synchronized (stateMachine) {
            synchronousRequest.prepareWait(RequestType.EJECT_CARD);
            setRunningRequest(RequestType.EJECT_CARD);

            try {
                stateMachine.eventEjectCard();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();
        logger.exiting(CLASS_NAME, "ejectCard");

    }

    /**
     * Non-blocking card ejection.
     */
    @Override
    public void ejectCardAsync()
    throws TimException
    {
        logger.entering(CLASS_NAME, "ejectCardAsync");
        if(!hasGuide(Guides.UNATTENDED)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasAdminFunction(AdminFunctions.EJECT_CARD)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest()) {
            throw new TimException(ResultCode.REQUEST_PENDING);
        }

        synchronized (stateMachine) {
            setRunningRequest(RequestType.EJECT_CARD);

            try {
                stateMachine.eventEjectCard();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }
        logger.exiting(CLASS_NAME, "ejectCardAsync");

    }

    /**
     * Blocking request to open the maintenance window, gated by the UNATTENDED guide and its admin
     * function.
     */
    @Override
    public void openMaintenanceWindow()
    throws TimException
    {
        logger.entering(CLASS_NAME, "openMaintenanceWindow");
        if(!hasGuide(Guides.UNATTENDED)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasAdminFunction(AdminFunctions.OPEN_MAINTENANCE_WINDOW)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest()) {
            throw new TimException(ResultCode.REQUEST_PENDING);
        }

        synchronized (stateMachine) {
            synchronousRequest.prepareWait(RequestType.OPEN_MAINTENANCE_WINDOW);
            setRunningRequest(RequestType.OPEN_MAINTENANCE_WINDOW);

            try {
                stateMachine.eventOpenMaintenanceWindow();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();
        logger.exiting(CLASS_NAME, "openMaintenanceWindow");

    }

    /**
     * Non-blocking request to open the maintenance window.
     */
    @Override
    public void openMaintenanceWindowAsync()
    throws TimException
    {
        logger.entering(CLASS_NAME, "openMaintenanceWindowAsync");
        if(!hasGuide(Guides.UNATTENDED)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasAdminFunction(AdminFunctions.OPEN_MAINTENANCE_WINDOW)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest()) {
            throw new TimException(ResultCode.REQUEST_PENDING);
        }

        synchronized (stateMachine) {
            setRunningRequest(RequestType.OPEN_MAINTENANCE_WINDOW);

            try {
                stateMachine.eventOpenMaintenanceWindow();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }
        logger.exiting(CLASS_NAME, "openMaintenanceWindowAsync");

    }

    /**
     * Blocking request to close the maintenance window, gated by the UNATTENDED guide and its
     * admin function.
     */
    @Override
    public void closeMaintenanceWindow()
    throws TimException
    {
        logger.entering(CLASS_NAME, "closeMaintenanceWindow");
        if(!hasGuide(Guides.UNATTENDED)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasAdminFunction(AdminFunctions.CLOSE_MAINTENANCE_WINDOW)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest()) {
            throw new TimException(ResultCode.REQUEST_PENDING);
        }

        synchronized (stateMachine) {
            synchronousRequest.prepareWait(RequestType.CLOSE_MAINTENANCE_WINDOW);
            setRunningRequest(RequestType.CLOSE_MAINTENANCE_WINDOW);

            try {
                stateMachine.eventCloseMaintenanceWindow();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();
        logger.exiting(CLASS_NAME, "closeMaintenanceWindow");

    }

    /**
     * Non-blocking request to close the maintenance window.
     */
    @Override
    public void closeMaintenanceWindowAsync()
    throws TimException
    {
        logger.entering(CLASS_NAME, "closeMaintenanceWindowAsync");
        if(!hasGuide(Guides.UNATTENDED)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasAdminFunction(AdminFunctions.CLOSE_MAINTENANCE_WINDOW)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest()) {
            throw new TimException(ResultCode.REQUEST_PENDING);
        }

        synchronized (stateMachine) {
            setRunningRequest(RequestType.CLOSE_MAINTENANCE_WINDOW);

            try {
                stateMachine.eventCloseMaintenanceWindow();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }
        logger.exiting(CLASS_NAME, "closeMaintenanceWindowAsync");

    }

    /**
     * Holds a pending commit. It only fires an event: there is no running-request check, no
     * running marker and no wait, and an exception from the event reaches the caller without going
     * through failRunningRequest.
     */
    @Override
    public void holdCommit()
    throws TimException
    {
        logger.entering(CLASS_NAME, "holdCommit");
        if(!hasGuide(Guides.UNATTENDED)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasNonFinancialFunction(NonFinancialTransactions.HOLD_COMMIT)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        synchronized(stateMachine) {

            // No request object is stored; the event alone carries the hold.
            stateMachine.eventHoldCommit();
        }

        logger.exiting(CLASS_NAME, "holdCommit");
    }

    /**
     * Blocking activation of the service menu, gated by the UNATTENDED guide and the
     * ACTIVATE_SERVICE_MENU admin function.
     */
    @Override
    public void activateServiceMenu()
            throws TimException
    {
        logger.entering(CLASS_NAME, "activateServiceMenu");
        if(!hasGuide(Guides.UNATTENDED)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasAdminFunction(AdminFunctions.ACTIVATE_SERVICE_MENU)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest()) {
            throw new TimException(ResultCode.REQUEST_PENDING);
        }

        synchronized (stateMachine) {
            synchronousRequest.prepareWait(RequestType.ACTIVATE_SERVICE_MENU);
            setRunningRequest(RequestType.ACTIVATE_SERVICE_MENU);

            try {
                stateMachine.eventActivateServiceMenu();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();
        logger.exiting(CLASS_NAME, "activateServiceMenu");

    }

    /**
     * Non-blocking activation of the service menu.
     */
    @Override
    public void activateServiceMenuAsync()
            throws TimException
    {
        logger.entering(CLASS_NAME, "activateServiceMenuAsync");
        if(!hasGuide(Guides.UNATTENDED)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasAdminFunction(AdminFunctions.ACTIVATE_SERVICE_MENU)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest()) {
            throw new TimException(ResultCode.REQUEST_PENDING);
        }

        synchronized (stateMachine) {
            setRunningRequest(RequestType.ACTIVATE_SERVICE_MENU);

            try {
                stateMachine.eventActivateServiceMenu();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }
        logger.exiting(CLASS_NAME, "activateServiceMenuAsync");

    }

    /**
     * Sends an amount adjustment as a notification. It needs the UNATTENDED or
     * VALUE_ADDED_SERVICES guide and the AMT_ADJUSTMENT financial function, and, like cancel, it
     * does not check for or mark a running request, since it is meant to act on one already in
     * progress.
     */
    @Override
    public void amtAdjustment(Amount amountLocalCurrency)
            throws TimException
    {
        logger.entering(CLASS_NAME, "amtAdjust");

        if(!(hasGuide(Guides.UNATTENDED) || (hasGuide(Guides.VALUE_ADDED_SERVICES)))){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasFinancialFunction(FinancialTransactions.AMT_ADJUSTMENT)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        Notification_AmtAdjustment message = new Notification_AmtAdjustment();
        // The amount is converted before the lock is taken, so only storing the notification and
        // firing the event happen under the lock.
        message.setAmount(ConvertTimApi2SIXml.convertAmount(amountLocalCurrency));

        synchronized(stateMachine) {
            stateMachine.setNotificationAmtAdjustment(message);
            stateMachine.eventAmtAdjustment();
        }

        logger.exiting(CLASS_NAME, "amtAdjust");
    }

    /**
     * Amount adjustment that can also carry a discount, loyalty coupons and loyalty information,
     * each converted and set only when its argument is non-null.
     */
    @Override
    public void amtAdjustment(Amount amountLocalCurrency, AmountDiscount amountDiscount, List<LoyaltyCoupon> loyaltyCouponList, List<LoyaltyInformation> loyaltyInformationList)
            throws TimException
    {
        logger.entering(CLASS_NAME, "amtAdjust2");

        if(!(hasGuide(Guides.UNATTENDED) || (hasGuide(Guides.VALUE_ADDED_SERVICES)))){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasFinancialFunction(FinancialTransactions.AMT_ADJUSTMENT)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        Notification_AmtAdjustment message = new Notification_AmtAdjustment();
        message.setAmount(ConvertTimApi2SIXml.convertAmount(amountLocalCurrency));

        if (amountDiscount != null) {
            message.setAmountDiscount(ConvertTimApi2SIXml.convertAmountDiscount(amountDiscount));
        }
        // A null coupon or information list leaves that part out of the notification, whereas an
        // empty list is converted and set.
        if (loyaltyCouponList != null) {
            message.setLoyaltyCouponList(ConvertTimApi2SIXml.convertLoyaltyCouponList(loyaltyCouponList));
        }
        if (loyaltyInformationList != null) {
            message.setLoyaltyInformationList(ConvertTimApi2SIXml.convertLoyaltyInformationList(loyaltyInformationList));
        }

        synchronized(stateMachine) {
            stateMachine.setNotificationAmtAdjustment(message);
            stateMachine.eventAmtAdjustment();
        }

        logger.exiting(CLASS_NAME, "amtAdjust2");
    }


    /**
     * Blocking switch into dialog mode, gated by the DIALOG guide and the OPEN_DIALOG_MODE admin
     * function.
     */
    @Override
    public void openDialogMode()
    throws TimException
    {
        logger.entering(CLASS_NAME, "openDialogMode");
        if(!hasGuide(Guides.DIALOG)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasAdminFunction(AdminFunctions.OPEN_DIALOG_MODE)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest()) {
            throw new TimException(ResultCode.REQUEST_PENDING);
        }

        synchronized (stateMachine) {
            synchronousRequest.prepareWait(RequestType.OPEN_DIALOG_MODE);
            setRunningRequest(RequestType.OPEN_DIALOG_MODE);

            try {
                stateMachine.eventOpenDialogMode();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();
        logger.exiting(CLASS_NAME, "openDialogMode");

    }

    /**
     * Non-blocking switch into dialog mode.
     */
    @Override
    public void openDialogModeAsync()
    throws TimException
    {
        logger.entering(CLASS_NAME, "openDialogModeAsync");
        if(!hasGuide(Guides.DIALOG)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasAdminFunction(AdminFunctions.OPEN_DIALOG_MODE)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest()) {
            throw new TimException(ResultCode.REQUEST_PENDING);
        }

        synchronized (stateMachine) {
            setRunningRequest(RequestType.OPEN_DIALOG_MODE);

            try {
                stateMachine.eventOpenDialogMode();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }
        logger.exiting(CLASS_NAME, "openDialogModeAsync");

    }

    /**
     * Blocking exit from dialog mode, gated by the DIALOG guide and the CLOSE_DIALOG_MODE admin
     * function.
     */
    @Override
    public void closeDialogMode()
    throws TimException
    {
        logger.entering(CLASS_NAME, "closeDialogMode");
        if(!hasGuide(Guides.DIALOG)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasAdminFunction(AdminFunctions.CLOSE_DIALOG_MODE)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest()) {
            throw new TimException(ResultCode.REQUEST_PENDING);
        }

        synchronized (stateMachine) {
            synchronousRequest.prepareWait(RequestType.CLOSE_DIALOG_MODE);
            setRunningRequest(RequestType.CLOSE_DIALOG_MODE);

            try {
                stateMachine.eventCloseDialogMode();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();
        logger.exiting(CLASS_NAME, "closeDialogMode");

    }

    /**
     * Non-blocking exit from dialog mode.
     */
    @Override
    public void closeDialogModeAsync()
    throws TimException
    {
        logger.entering(CLASS_NAME, "closeDialogModeAsync");
        if(!hasGuide(Guides.DIALOG)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasAdminFunction(AdminFunctions.CLOSE_DIALOG_MODE)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest()) {
            throw new TimException(ResultCode.REQUEST_PENDING);
        }

        synchronized (stateMachine) {
            setRunningRequest(RequestType.CLOSE_DIALOG_MODE);

            try {
                stateMachine.eventCloseDialogMode();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }
        logger.exiting(CLASS_NAME, "closeDialogModeAsync");

    }

    /**
     * Blocking signature capture. The API request is converted into its sixml form before the lock
     * is taken, and the ShowSignatureCaptureResponse recorded by the listener is returned.
     */
    @Override
    public ShowSignatureCaptureResponse showSignatureCapture(ShowSignatureCaptureRequest request)
    throws TimException
    {
        logger.entering(CLASS_NAME, "showSignatureCapture", request);

        if(!hasGuide(Guides.DIALOG)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasDialogFunction(DialogFunctions.SHOW_SIGNATURE_CAPTURE)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        /* convert ShowSignatureCaptureRequest to sixml Request_ShowSignatureCapture */
        Request_ShowSignatureCapture sixmlRequest = ConvertTimApi2SIXml.convertRequestShowSignatureCapture(request);

        synchronized(stateMachine) {
            synchronousRequest.prepareWait(RequestType.SHOW_SIGNATURE_CAPTURE);
            stateMachine.setRequestShowSignatureCapture(sixmlRequest);
            setRunningRequest(RequestType.SHOW_SIGNATURE_CAPTURE);

            try {
                stateMachine.eventShowSignatureCapture();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();
        logger.exiting(CLASS_NAME, "showSignatureCapture");

        return synchronousRequest.getLastShowSignatureCaptureResponse();
    }

    /**
     * Non-blocking signature capture with the same conversion.
     */
    @Override
    public void showSignatureCaptureAsync(ShowSignatureCaptureRequest request)
    throws TimException
    {
        logger.entering(CLASS_NAME, "showSignatureCaptureAsync", request);

        if(!hasGuide(Guides.DIALOG)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasDialogFunction(DialogFunctions.SHOW_SIGNATURE_CAPTURE)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        /* convert ShowSignatureCaptureRequest to sixml Request_ShowSignatureCapture */
        Request_ShowSignatureCapture sixmlRequest = ConvertTimApi2SIXml.convertRequestShowSignatureCapture(request);

        synchronized(stateMachine) {
            stateMachine.setRequestShowSignatureCapture(sixmlRequest);
            setRunningRequest(RequestType.SHOW_SIGNATURE_CAPTURE);

            try {
                stateMachine.eventShowSignatureCapture();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }
        logger.exiting(CLASS_NAME, "showSignatureCaptureAsync");

    }

    /**
     * Blocking dialog display. It needs the DIALOG guide and the SHOW_DIALOG dialog function,
     * converts the request before locking, and returns the ShowDialogResponse the listener
     * recorded.
     */
    @Override
    public ShowDialogResponse showDialog(ShowDialogRequest request)
        throws TimException
    {
        logger.entering(CLASS_NAME, "showDialog", request);

        if(!hasGuide(Guides.DIALOG)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasDialogFunction(DialogFunctions.SHOW_DIALOG)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        /* convert ShowDialogRequest to sixml Request_ShowDialog */
        Request_ShowDialog sixmlRequest = ConvertTimApi2SIXml.convertRequestShowDialog(request);

        synchronized(stateMachine) {
            synchronousRequest.prepareWait(RequestType.SHOW_DIALOG);
            stateMachine.setRequestShowDialog(sixmlRequest);
            setRunningRequest(RequestType.SHOW_DIALOG);

            try {
                stateMachine.eventShowDialog();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();
        logger.exiting(CLASS_NAME, "showDialog");

        return synchronousRequest.getLastShowDialogResponse();
    }

    /**
     * Non-blocking dialog display.
     */
    @Override
    public void showDialogAsync(ShowDialogRequest request)
        throws TimException
    {
        logger.entering(CLASS_NAME, "showDialogAsync", request);

        if(!hasGuide(Guides.DIALOG)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasDialogFunction(DialogFunctions.SHOW_DIALOG)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        /* convert ShowDialogRequest to sixml Request_ShowDialog */
        Request_ShowDialog sixmlRequest = ConvertTimApi2SIXml.convertRequestShowDialog(request);

        synchronized(stateMachine) {
            stateMachine.setRequestShowDialog(sixmlRequest);
            setRunningRequest(RequestType.SHOW_DIALOG);

            try {
                stateMachine.eventShowDialog();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }
        logger.exiting(CLASS_NAME, "showDialogAsync");

    }


    /**
     * Blocking print on the terminal. The ticket text is placed unchanged in a
     * Request_PrintOnTerminal, which is stored before the event fires; the method returns nothing.
     */
    @Override
    public void printOnTerminal(String ticketData)
    throws TimException
    {
        logger.entering(CLASS_NAME, "printOnTerminal", ticketData);

        if(!hasGuide(Guides.DIALOG)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasDialogFunction(DialogFunctions.PRINT_ON_TERMINAL)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);


        Request_PrintOnTerminal request = new Request_PrintOnTerminal();
        request.setTicketData(ticketData);

        synchronized(stateMachine) {
            synchronousRequest.prepareWait(RequestType.PRINT_ON_TERMINAL);
            stateMachine.setRequestPrintOnTerminal(request);
            setRunningRequest(RequestType.PRINT_ON_TERMINAL);

            try {
                stateMachine.eventPrintOnTerminal();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();
        logger.exiting(CLASS_NAME, "printOnTerminal");

    }

    /**
     * Non-blocking print on the terminal.
     */
    @Override
    public void printOnTerminalAsync(String ticketData)
    throws TimException
    {
        logger.entering(CLASS_NAME, "printOnTerminalAsync", ticketData);

        if(!hasGuide(Guides.DIALOG)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasDialogFunction(DialogFunctions.PRINT_ON_TERMINAL)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        Request_PrintOnTerminal request = new Request_PrintOnTerminal();
        request.setTicketData(ticketData);

        synchronized(stateMachine) {
            stateMachine.setRequestPrintOnTerminal(request);
            setRunningRequest(RequestType.PRINT_ON_TERMINAL);

            try {
                stateMachine.eventPrintOnTerminal();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }
        logger.exiting(CLASS_NAME, "printOnTerminalAsync");

    }

    /**
     * Blocking card-command exchange. The list of commands is converted together with the terminal
     * into a single Request_SendCardCommand, and the list of CommandResponse recorded by the
     * listener is returned.
     */
    @Override
    public List<CommandResponse> sendCardCommand(List<CommandRequest> commandRequest)
    throws TimException
    {
        logger.entering(CLASS_NAME, "sendCardCommand", commandRequest);

        if(!hasGuide(Guides.DIALOG)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasDialogFunction(DialogFunctions.SEND_CARD_COMMAND)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        /* convert CommandRequest list to sixml Request_SendCardCommand */
        Request_SendCardCommand request = ConvertTimApi2SIXml.convertRequestSendCardCommand(getTerminal(), commandRequest);

        synchronized(stateMachine) {
            synchronousRequest.prepareWait(RequestType.SEND_CARD_COMMAND);
            stateMachine.setRequestSendCardCommand(request);
            setRunningRequest(RequestType.SEND_CARD_COMMAND);

            try {
                stateMachine.eventSendCardCommand();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();
        logger.exiting(CLASS_NAME, "sendCardCommand");
        return synchronousRequest.getLastSendCardCommandResponse();
    }

    /**
     * Non-blocking card-command exchange with the same conversion.
     */
    @Override
    public void sendCardCommandAsync(List<CommandRequest> commandRequest)
    throws TimException
    {
        logger.entering(CLASS_NAME, "sendCardCommandAsync", commandRequest);

        if(!hasGuide(Guides.DIALOG)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasDialogFunction(DialogFunctions.SEND_CARD_COMMAND)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        /* convert CommandRequest list to sixml Request_SendCardCommand */
        Request_SendCardCommand request = ConvertTimApi2SIXml.convertRequestSendCardCommand(getTerminal(), commandRequest);

        synchronized(stateMachine) {
            stateMachine.setRequestSendCardCommand(request);
            setRunningRequest(RequestType.SEND_CARD_COMMAND);

            try {
                stateMachine.eventSendCardCommand();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }
        logger.exiting(CLASS_NAME, "sendCardCommandAsync");

    }

    /**
     * Blocking balance inquiry returning the BalanceInquiryResponse the listener recorded. It
     * accepts any of the ADVANCED_RETAIL, BANKING or UNATTENDED guides together with the
     * BALANCE_INQUIRY non-financial function.
     */
    @Override
    public BalanceInquiryResponse balanceInquiry()
    throws TimException
    {
        logger.entering(CLASS_NAME, "balanceInquiry");

        if(!(hasGuide(Guides.ADVANCED_RETAIL) || hasGuide(Guides.BANKING) || hasGuide(Guides.UNATTENDED))){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasNonFinancialFunction(NonFinancialTransactions.BALANCE_INQUIRY)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        // The request starts without a language; it gets one only when the configured guides
        // contain BANKING and the terminal has transaction data, and in that case it takes that
        // data's language.
        Request_BalanceInquiry request = new Request_BalanceInquiry();

        // set the language attribute if Guides.BANKING and the TransactionData is set on the Terminal
        if (getTerminal().getSettings().getGuides().contains(Guides.BANKING) && getTerminal().getTransactionData() != null) {
            request.setLanguage(getTerminal().getTransactionData().getLanguage());
        }

        synchronized(stateMachine) {
            synchronousRequest.prepareWait(RequestType.BALANCE_INQUIRY);
            stateMachine.setRequestBalanceInquiry(request);
            setRunningRequest(RequestType.BALANCE_INQUIRY);

            try {
                stateMachine.eventBalanceInquiry();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();

        BalanceInquiryResponse result = synchronousRequest.getLastBalanceInquiryResponse();
        logger.exiting(CLASS_NAME, "balanceInquiry", result);

        return result;
    }

    /**
     * Non-blocking balance inquiry, building the request with the same language rule.
     */
    @Override
    public void balanceInquiryAsync()
    throws TimException
    {
        logger.entering(CLASS_NAME, "balanceInquiryAsync");

        if(!(hasGuide(Guides.ADVANCED_RETAIL) || hasGuide(Guides.BANKING) || hasGuide(Guides.UNATTENDED))){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasNonFinancialFunction(NonFinancialTransactions.BALANCE_INQUIRY)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        Request_BalanceInquiry request = new Request_BalanceInquiry();

        // set the language attribute if Guides.BANKING and the TransactionData is set on the Terminal
        if (getTerminal().getSettings().getGuides().contains(Guides.BANKING) && getTerminal().getTransactionData() != null) {
            request.setLanguage(getTerminal().getTransactionData().getLanguage());
        }

        synchronized(stateMachine) {
            stateMachine.setRequestBalanceInquiry(request);
            setRunningRequest(RequestType.BALANCE_INQUIRY);

            try {
                stateMachine.eventBalanceInquiry();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        logger.exiting(CLASS_NAME, "balanceInquiryAsync");
    }

    /**
     * Blocking loyalty-data request returning the CardData the listener recorded. It needs the
     * VALUE_ADDED_SERVICES guide and the LOYALTY_DATA non-financial function.
     */
    @Override
    public CardData loyaltyData(LoyaltyFunctionType loyaltyFunctionType, String loyaltyDataType, byte[] loyaltyData, boolean retainCardFlag)
            throws TimException
    {
        logger.entering(CLASS_NAME, "loyaltyData");

        if(!(hasGuide(Guides.VALUE_ADDED_SERVICES))){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasNonFinancialFunction(NonFinancialTransactions.LOYALTY_DATA)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        // create the request
        Request_LoyaltyData loyaltyDataRequest = new Request_LoyaltyData();
        loyaltyDataRequest.setRetainCardFlag(retainCardFlag);
        // The function type, the caller's data type string and the raw bytes are wrapped in one
        // LoyaltyData object, which the request carries alongside the retain-card flag.
        LoyaltyData loyaltyDataObject = new LoyaltyData();
        loyaltyDataObject.setLoyaltyFunctionType(com.velneria.timapi.protocol.constants.sixml.LoyaltyFunctionType.convert(loyaltyFunctionType));
        loyaltyDataObject.setLoyaltyDataType(loyaltyDataType);
        loyaltyDataObject.setValue(loyaltyData);
        loyaltyDataRequest.setLoyaltyData(loyaltyDataObject);

        synchronized(stateMachine) {
            synchronousRequest.prepareWait(RequestType.LOYALTY_DATA);
            stateMachine.setRequestLoyaltyData(loyaltyDataRequest);
            setRunningRequest(RequestType.LOYALTY_DATA);

            try {
                stateMachine.eventLoyaltyData();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();

        CardData result = synchronousRequest.getLastLoyaltyDataResponse();

        logger.exiting(CLASS_NAME, "loyaltyData", result);

        return result;
    }

    /**
     * Non-blocking loyalty-data request building the same LoyaltyData wrapper.
     */
    @Override
    public void loyaltyDataAsync(LoyaltyFunctionType loyaltyFunctionType, String loyaltyDataType, byte[] loyaltyData, boolean retainCardFlag)
            throws TimException
    {
        logger.entering(CLASS_NAME, "loyaltyDataAsync");

        if(!(hasGuide(Guides.VALUE_ADDED_SERVICES))){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasNonFinancialFunction(NonFinancialTransactions.LOYALTY_DATA)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        // create the request
        Request_LoyaltyData loyaltyDataRequest = new Request_LoyaltyData();
        loyaltyDataRequest.setRetainCardFlag(retainCardFlag);
        LoyaltyData loyaltyDataObject = new LoyaltyData();
        loyaltyDataObject.setLoyaltyFunctionType(com.velneria.timapi.protocol.constants.sixml.LoyaltyFunctionType.convert(loyaltyFunctionType));
        loyaltyDataObject.setLoyaltyDataType(loyaltyDataType);
        loyaltyDataObject.setValue(loyaltyData);
        loyaltyDataRequest.setLoyaltyData(loyaltyDataObject);

        synchronized(stateMachine) {
            stateMachine.setRequestLoyaltyData(loyaltyDataRequest);
            setRunningRequest(RequestType.LOYALTY_DATA);

            try {
                stateMachine.eventLoyaltyData();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        logger.exiting(CLASS_NAME, "loyaltyDataAsync");
    }

    /**
     * Blocking start of a value-added-services checkout; it stores no request object and returns
     * nothing.
     */
    @Override
    public void startCheckout()
            throws TimException
    {
        logger.entering(CLASS_NAME, "startCheckout");
        if(!hasGuide(Guides.VALUE_ADDED_SERVICES)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasNonFinancialFunction(NonFinancialTransactions.START_CHECKOUT)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        synchronized(stateMachine) {
            synchronousRequest.prepareWait(RequestType.START_CHECKOUT);
            setRunningRequest(RequestType.START_CHECKOUT);

            try {
                stateMachine.eventStartCheckout();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();
        logger.exiting(CLASS_NAME, "startCheckout");
    }

    /**
     * Non-blocking start of the checkout.
     */
    @Override
    public void startCheckoutAsync()
            throws TimException
    {
        logger.entering(CLASS_NAME, "startCheckoutAsync");
        if(!hasGuide(Guides.VALUE_ADDED_SERVICES)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasNonFinancialFunction(NonFinancialTransactions.START_CHECKOUT)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        synchronized(stateMachine) {
            setRunningRequest(RequestType.START_CHECKOUT);

            try {
                stateMachine.eventStartCheckout();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }
        logger.exiting(CLASS_NAME, "startCheckoutAsync");
    }

    /**
     * Blocking end of the checkout, returning the VasCheckoutInformation the listener recorded.
     */
    @Override
    public VasCheckoutInformation finishCheckout()
            throws TimException
    {
        logger.entering(CLASS_NAME, "finishCheckout");
        if(!hasGuide(Guides.VALUE_ADDED_SERVICES)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasNonFinancialFunction(NonFinancialTransactions.FINISH_CHECKOUT)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        synchronized(stateMachine) {
            synchronousRequest.prepareWait(RequestType.FINISH_CHECKOUT);
            setRunningRequest(RequestType.FINISH_CHECKOUT);

            try {
                stateMachine.eventFinishCheckout();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();

        VasCheckoutInformation result = synchronousRequest.getLastFinishCheckoutResponse();
        logger.exiting(CLASS_NAME, "finishCheckout", result);
        return result;
    }

    /**
     * Non-blocking end of the checkout.
     */
    @Override
    public void finishCheckoutAsync()
            throws TimException
    {
        logger.entering(CLASS_NAME, "finishCheckoutAsync");
        if(!hasGuide(Guides.VALUE_ADDED_SERVICES)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasNonFinancialFunction(NonFinancialTransactions.FINISH_CHECKOUT)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        synchronized(stateMachine) {
            setRunningRequest(RequestType.FINISH_CHECKOUT);

            try {
                stateMachine.eventFinishCheckout();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }
        logger.exiting(CLASS_NAME, "finishCheckoutAsync");
    }

    /**
     * Blocking loyalty-basket request that returns the list of LoyaltyItem the listener recorded.
     * The argument must not be null, because the for-each loop below dereferences it; an empty
     * list sends an empty basket.
     */
    @Override
    public List<LoyaltyItem> provideLoyaltyBasket(List<LoyaltyItem> loyaltyBasket) throws TimException
    {
        logger.entering(CLASS_NAME, "provideLoyaltyBasket");
        if(!hasGuide(Guides.VALUE_ADDED_SERVICES)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasNonFinancialFunction(NonFinancialTransactions.PROVIDE_LOYALTY_BASKET)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        Request_ProvideLoyaltyBasket request = new Request_ProvideLoyaltyBasket();
        LoyaltyBasket basket = new LoyaltyBasket();
        // Items are converted one by one and appended in the order of the caller's list, so the
        // basket keeps that order.
        for (LoyaltyItem loyaltyItem : loyaltyBasket) {
            basket.getLoyaltyItem().add(ConvertTimApi2SIXml.convertLoyaltyItem(loyaltyItem));
        }
        request.setLoyaltyBasket(basket);

        synchronized(stateMachine) {
            synchronousRequest.prepareWait(RequestType.PROVIDE_LOYALTY_BASKET);
            // The basket request is stored through the state-machine setter of this name before
            // the event fires.
            stateMachine.setRequestProvideLoyaltyData(request);
            setRunningRequest(RequestType.PROVIDE_LOYALTY_BASKET);


            try {
                stateMachine.eventProvideLoyaltyBasket();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();

        List<LoyaltyItem> result = synchronousRequest.getLastProvideLoyaltyBasketResponse();
        logger.exiting(CLASS_NAME, "provideLoyaltyBasket", result);
        return result;
    }

    /**
     * Non-blocking loyalty-basket request, converting the items the same way.
     */
    @Override
    public void provideLoyaltyBasketAsync(List<LoyaltyItem> loyaltyBasket) throws TimException
    {
        logger.entering(CLASS_NAME, "provideLoyaltyBasketAsync");
        if(!hasGuide(Guides.VALUE_ADDED_SERVICES)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasNonFinancialFunction(NonFinancialTransactions.PROVIDE_LOYALTY_BASKET)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        Request_ProvideLoyaltyBasket request = new Request_ProvideLoyaltyBasket();
        LoyaltyBasket basket = new LoyaltyBasket();
        for (LoyaltyItem loyaltyItem : loyaltyBasket) {
            basket.getLoyaltyItem().add(ConvertTimApi2SIXml.convertLoyaltyItem(loyaltyItem));
        }
        request.setLoyaltyBasket(basket);

        synchronized(stateMachine) {
            stateMachine.setRequestProvideLoyaltyData(request);
            setRunningRequest(RequestType.PROVIDE_LOYALTY_BASKET);


            try {
                stateMachine.eventProvideLoyaltyBasket();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }
        logger.exiting(CLASS_NAME, "provideLoyaltyBasketAsync");
    }

    /**
     * Blocking request that sends a VAS result and returns the VasResult the listener recorded.
     * The list type is set only when the caller gave one.
     */
    @Override
    public VasResult provideVasResult(VasResult vasResult)
            throws TimException
    {
        logger.entering(CLASS_NAME, "provideVasResult");
        if(!hasGuide(Guides.VALUE_ADDED_SERVICES)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasNonFinancialFunction(NonFinancialTransactions.PROVIDE_VAS_RESULT)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        Request_ProvideVasResult request = new Request_ProvideVasResult();
        VasInformationList vasInformationList = new VasInformationList();
        if (vasResult.getVasInfoListType() != null)
            vasInformationList.setVasInfoListType(VasInfoListType.convert(vasResult.getVasInfoListType()));
        // Each map entry becomes one VasInformation holding the converted type and the raw bytes,
        // added in the map's iteration order; an empty map yields an empty list.
        for(Map.Entry<VasInfoType, byte[]> entryVasMap : vasResult.getVasInformation().entrySet()) {
            VasInformation vasInformation = new VasInformation();
            vasInformation.setVasInfoType(com.velneria.timapi.protocol.constants.sixml.VasInfoType.convert(entryVasMap.getKey()));
            vasInformation.setValue(entryVasMap.getValue());
            vasInformationList.getVasInformation().add(vasInformation);
        }
        request.setVasInformationList(vasInformationList);

        synchronized(stateMachine) {
            synchronousRequest.prepareWait(RequestType.PROVIDE_VAS_RESULT);
            stateMachine.setRequestProvideVasResult(request);
            setRunningRequest(RequestType.PROVIDE_VAS_RESULT);


            try {
                stateMachine.eventProvideVasResult();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }

        synchronousRequest.waitForRequestCompleted();
        if (synchronousRequest.getLastException() != null)
            throw synchronousRequest.getLastException();

        VasResult result = synchronousRequest.getLastProvideVasResultResponse();
        logger.exiting(CLASS_NAME, "provideVasResult", result);
        return result;
    }

    /**
     * Non-blocking VAS-result request, building the same information list.
     */
    @Override
    public void provideVasResultAsync(VasResult vasResult)
            throws TimException
    {
        logger.entering(CLASS_NAME, "provideVasResultAsync");
        if(!hasGuide(Guides.VALUE_ADDED_SERVICES)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if(!hasNonFinancialFunction(NonFinancialTransactions.PROVIDE_VAS_RESULT)){
            throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
        }

        if (hasRunningRequest())
            throw new TimException(ResultCode.REQUEST_PENDING);

        Request_ProvideVasResult request = new Request_ProvideVasResult();
        VasInformationList vasInformationList = new VasInformationList();
        if (vasResult.getVasInfoListType() != null)
            vasInformationList.setVasInfoListType(VasInfoListType.convert(vasResult.getVasInfoListType()));
        for(Map.Entry<VasInfoType, byte[]> entryVasMap : vasResult.getVasInformation().entrySet()) {
            VasInformation vasInformation = new VasInformation();
            vasInformation.setVasInfoType(com.velneria.timapi.protocol.constants.sixml.VasInfoType.convert(entryVasMap.getKey()));
            vasInformation.setValue(entryVasMap.getValue());
            vasInformationList.getVasInformation().add(vasInformation);
        }
        request.setVasInformationList(vasInformationList);

        synchronized(stateMachine) {
            stateMachine.setRequestProvideVasResult(request);
            setRunningRequest(RequestType.PROVIDE_VAS_RESULT);

            try {
                stateMachine.eventProvideVasResult();
            } catch(TimException timException) {
                failRunningRequest(timException);
                throw timException;
            }
            catch(Exception e) {
                failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
                throw e;
            }
        }
        logger.exiting(CLASS_NAME, "provideVasResultAsync");
    }

    /**
     * Alias requests are not offered by this backend: both variants throw API_FUNCTION_DISALLOWED
     * on every call, before any check or state change.
     */
    @Override
    public String requestAlias(String aliasRequest)
            throws TimException
    {
        // SIXML does not support requestAlias()
        throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
    }

    @Override
    public void requestAliasAsync(String aliasRequest)
            throws TimException
    {
        // SIXML does not support requestAlias()
        throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
    }

    /**
     * Consume the next sequence number.
     * <p>
     * This method does not throw an exception if no more sequence numbers are available.
     * Instead the sequence number {@link Integer#MAX_VALUE} is returned once and the
     * numbering restarts at 1.
     * </p>
     *
     * @return next sequence number
     */
    public long consumeNextSequenceNumber(){
        logger.entering(CLASS_NAME, "consumeNextSequenceNumber");
        // Wrap-around in action: after returning MAX_VALUE - 1 the field holds MAX_VALUE, so the
        // next call resets it to 1 and returns MAX_VALUE, and the call after that returns 1. The
        // value 0 is returned only on the very first call.
        if (nextSequenceNumber == Integer.MAX_VALUE) {
            nextSequenceNumber = 1;
            return Integer.MAX_VALUE;
        }
        logger.exiting(CLASS_NAME, "consumeNextSequenceNumber", (nextSequenceNumber+1));
        // The post-increment returns the current value and then advances the counter. The wrap
        // check above keeps it from going past Integer.MAX_VALUE, even though the return type is
        // long.
        return nextSequenceNumber++;
    }

    /**
     * method to access data for the state machine.
     */
    public boolean hasPendingMessage(){
        // True from a successful sendMessage until messageReceived accepts a Response matching
        // that message.
        return pendingMessage != null;
    }

    /**
     * method to send a sixml message in the state machine.
     */
    public void sendMessage(SixmlMessage message) throws TimException{
        // The message is rendered to pretty XML only when FINEST logging is on, so this rendering
        // is skipped otherwise.
        if (logger.isLoggable(Level.FINEST)) {
            logger.entering(CLASS_NAME, "sendMessage", m_xmlWriterLogger.writeXml(message.toXmlNode()));
        }
        else {
            logger.entering(CLASS_NAME, "sendMessage");
        }

        // Refused before any serialization when the comm link is down, and reported as a
        // communication failure, the same code used for a failed send.
        if(!isCommConnected()){
            throw new TimException(ResultCode.TIM_COMMUNICATION_FAILURE);
        }
        // build message
        String XMLstring = m_xmlWriter.writeXml(sixmlMessageHacks.processSendMessage(message.toXmlNode()));

        // The frame is the UTF-8 text prefixed by one type byte. For 120 XML bytes the array is
        // 121 long, with byte 0 set to 1, the only type that messageReceived handles.
        byte[] xmlBytes = XMLstring.getBytes(charsetByteToString);
        byte[] xml = ByteBuffer.allocate(xmlBytes.length+1).put((byte)1)
                                                           .put(xmlBytes)
                                                           .array();
        // send message
        try{
            // The framed bytes go to the inherited comm endpoint, with 1 passed as its first
            // argument.
            getCommEndpoint().sendMessage(1, xml);
            // pendingMessage is set only after the endpoint accepted the bytes, so a send that
            // throws IOException leaves the previous pending message in place.
            pendingMessage = message;
        }
        catch (IOException e){
            // An IOException from the endpoint is turned into a TimException with
            // TIM_COMMUNICATION_FAILURE, so callers see one exception type.
            throw new TimException(ResultCode.TIM_COMMUNICATION_FAILURE);
        }
        logger.exiting(CLASS_NAME, "sendMessage");
    }

    /**
     * internal method to send a Notification.
     * @param notification notification to send
     */
    public void sendNotification(SixmlMessage notification) throws IOException{
        // Notifications are logged in the same way as requests, with the pretty XML rendered only
        // at FINEST.
        if (logger.isLoggable(Level.FINEST)) {
            logger.entering(CLASS_NAME, "sendNotification", m_xmlWriterLogger.writeXml(notification.toXmlNode()));
        }
        else {
            logger.entering(CLASS_NAME, "sendNotification");
        }

        // Unlike sendMessage, a missing connection here raises IllegalStateException rather than a
        // TimException.
        if(!isCommConnected()){
            throw new IllegalStateException("Not connected to terminal");
        }

        // build message
        String XMLstring = m_xmlWriter.writeXml(notification.toXmlNode());
        byte[] xmlBytes = XMLstring.getBytes(charsetByteToString);
        // The same one-byte framing as sendMessage, but the node is written without passing
        // through the message rewriter, an IOException from the endpoint propagates unchanged, and
        // pendingMessage is left alone, since no matched Response is awaited for a notification.
        byte[] xml = ByteBuffer.allocate(xmlBytes.length+1).put((byte)1)
                                                           .put(xmlBytes)
                                                           .array();

        // send message
        getCommEndpoint().sendMessage(1,xml);

        logger.exiting(CLASS_NAME, "sendNotification");
    }

    /**
     * Callback for a completed connection. Under the state-machine lock it first reports the
     * connect as successful with a null exception and only then fires the connected event; a
     * TimException from that event is ignored, so the callback never throws it.
     */
    @Override
    public void connected()
    {
        logger.entering(CLASS_NAME, "connected");

        synchronized(stateMachine) {
            notifyConnectCompleted(null);
            try {
                stateMachine.eventConnected();
            } catch(TimException e) {
            }
        }
        logger.exiting(CLASS_NAME, "connected");
    }

    /**
     * Callback for a failed connection attempt. The comm link is shut first, then one exception
     * carrying the given result code is used both to complete the connect and to fail the running
     * request, before the state machine gets its connect-failed event.
     */
    @Override
    public void connectionFailed(ResultCode resultCode)
    {
        logger.entering(CLASS_NAME, "connectionFailed");
        synchronized(stateMachine) {
            commDisconnect();
            TimException exception = new TimException(resultCode);
            notifyConnectCompleted(exception);
            failRunningRequest(exception);
            try {
                stateMachine.eventConnectFailed();
            } catch(TimException e) {
            }
        }
        logger.exiting(CLASS_NAME, "connectionFailed");
    }

    /**
     * Callback for a dropped connection. The comm link is shut, the running request fails with
     * TIM_COMMUNICATION_FAILURE, the terminal status is reset to disconnected and announced,
     * listeners are told of the disconnect with the same exception, and the state machine is
     * informed last, with any TimException from it ignored.
     */
    @Override
    public void disconnected()
    {
        logger.entering(CLASS_NAME, "disconnected");
        synchronized(stateMachine) {
            // Shutting the comm link first makes isCommConnected false, so messageReceived drops
            // any message that arrives after this point.
            commDisconnect();
            TimException exception = new TimException(ResultCode.TIM_COMMUNICATION_FAILURE);
            failRunningRequest(exception);
            setDisconnectedTerminalStatus();
            notifyTerminalStatusChanged();
            notifyDisconnected(exception);
            try {
                stateMachine.eventDisconnected();
            } catch(TimException e) {
            }
        }
        logger.exiting(CLASS_NAME, "disconnected");
    }

    @Override
    public void messageReceived(byte[] message)
    {
        // Entry point for every frame from the terminal. The array must hold at least one byte, as
        // message[0] is read for the frame type; frames of any other type than 1 are skipped
        // without parsing.
        logger.entering(CLASS_NAME, "messageReceived","bytes="+message.length);

        // The type byte mirrors the framing written in sendMessage and sendNotification.
        byte xmlMessageType = message[0];
        // only xml messages are handled
        if(xmlMessageType == 1){
            try {
                // The payload after the type byte is decoded as UTF-8 and parsed; a parse failure
                // jumps to the catch below, which treats it as an invalid response.
                XmlNode node = m_xmlReader.readXml(new String(message,1,message.length-1,charsetByteToString));
                // The parsed tree is passed through the message rewriter before its name is read,
                // so dispatch sees the rewritten node.
                node = sixmlMessageHacks.processReceivedMessage(node);
                // The root element name decides whether the frame is handled as a notification, a
                // response, or ignored.
                String nodeName = node.getName();

                // log message
                logger.fine("Received message:\n" + m_xmlWriterLogger.writeXml(node));

                // feed message into state machine
                synchronized(stateMachine) {
                    // ignore incoming messages while disconnected
                    if(!isCommConnected()){
                        // Returning here leaves a late frame out of the state machine entirely: no
                        // stored message, no keep-alive re-arm, no event.
                        return;
                    }

                    // The raw node is stored before any event fires so the handlers can read it.
                    // The keep-alive timeout is re-armed for every frame accepted while connected,
                    // including ones that are later rejected as invalid.
                    stateMachine.setLastReceivedMessage(node);
                    stateMachine.armKeepAliveTimeout();

                    // Only notifications in the STATUS function group are understood; any other
                    // group, and any unknown status function, is reported as an invalid response.
                    if(nodeName.equals("sixml:Notification")){
                        Notification notification = new Notification(node);
                        if(notification.getFunctionGroup().equals(FunctionGroup.STATUS.value)){
                            if(notification.getFunction().equals(Function.TERMINAL_STATUS.value)){
                                // After a terminal-status notification, the busy-to-idle flag is
                                // cleared before eventTrxStateBecameIdle fires, so that event
                                // fires once per transition even if the handler triggers further
                                // status processing.
                                stateMachine.eventNotificationStatusChanged();
                                // signal the state machine once the transaction state changed from busy to idle
                                if (stateMachine.trxStateChangedBusyToIdle()) {
                                    stateMachine.clearTrxStateChangeBusyToIdle();
                                    stateMachine.eventTrxStateBecameIdle();
                                }
                            }
                            else if(notification.getFunction().equals(Function.LICENSE_CHANGED.value)){
                                stateMachine.eventNotificationLicenseChanged();
                            }
                            else if(notification.getFunction().equals(Function.VAS_INFO.value)){
                                stateMachine.eventNotificationVasInfo();
                            }
                            else if(notification.getFunction().equals(Function.KEEP_ALIVE.value)){
                                stateMachine.eventNotificationKeepAlive();
                            }
                            else{
                                stateMachine.eventResponseInvalid();
                            }
                        }
                        else{
                            stateMachine.eventResponseInvalid();
                        }
                    }

                    else if(nodeName.equals("sixml:Response")){
                        // With no request outstanding, a Response that carries the repeat
                        // attribute is accepted and ignored, while any other stray Response is
                        // reported as invalid.
                        if (pendingMessage == null) {
                            // without a pending message only repeated responses are accepted
                            Response response = new Response(node);
                            if(response.getRepeat() == null){
                                stateMachine.eventResponseInvalid();
                            }
                        } else {
                            Response response = new Response(node);
                            // A Response must match the outstanding request on sequence number,
                            // function group and function. Any mismatch is ignored: no event fires
                            // and pendingMessage stays set, so a later correct Response can still
                            // complete it.
                            if(response.getSequenceNumber().equals(pendingMessage.getSequenceNumber()) &&
                               response.getFunctionGroup().equals(pendingMessage.getFunctionGroup()) &&
                               response.getFunction().equals(pendingMessage.getFunction())) {
                                // The pending message is cleared before the event fires, so
                                // hasPendingMessage already reports false while the state machine
                                // handles the response.
                                pendingMessage = null;
                                // Result code 0 is routed as a successful response, 707 to the
                                // busy event, and every other code to the error event.
                                if(response.getResultCode()==0){
                                    stateMachine.eventResponseRequest();
                                }
                                else if(response.getResultCode()==707){
                                    stateMachine.eventResponseBusy();
                                }
                                else{
                                    stateMachine.eventResponseError();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception raised during parsing or dispatch, including one thrown by a
                // state-machine event handler, lands here; it is logged together with the received
                // text before the state machine is told the response was invalid.
                logger.log(Level.SEVERE, "Failed to parse received message", e);
                if (xmlMessageType == 1) {
                    logger.log(Level.SEVERE, new String(message,1,message.length-1,charsetByteToString));
                }
                try {
                    // This call holds the state-machine lock, like the dispatch above. A TimException
                    // thrown by the invalid-response handling is swallowed, so messageReceived
                    // never throws.
                    synchronized(stateMachine) {
                        stateMachine.eventResponseInvalid();
                    }
                } catch (TimException te) {
                }
            }
        }
        logger.exiting(CLASS_NAME, "messageReceived");
    }

    /**
     * Checks the license for a transaction type and throws API_FUNCTION_DISALLOWED when it is
     * missing. Where a guide applies it is tested before the function flag, and a type with no
     * case below passes without any check. Example: PRE_AUTHORIZATION passes when either the
     * PETROL or the UNATTENDED guide is present and the PRE_AUTHORIZATION financial function is
     * set.
     */
    private void checkTransactionTypeAllowed(TransactionType transactionType) throws TimException {
        switch(transactionType)
        {
            // The three basic types PURCHASE, CREDIT and REVERSAL need only their financial
            // function, with no guide.
            case PURCHASE:
                if(!hasFinancialFunction(FinancialTransactions.PURCHASE)){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }
                break;
            case CREDIT:
                if(!hasFinancialFunction(FinancialTransactions.CREDIT)){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }
                break;
            case REVERSAL:
                if(!hasFinancialFunction(FinancialTransactions.REVERSAL)){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }
                break;
            case PRE_AUTHORIZATION:
                if(!(hasGuide(Guides.PETROL) || hasGuide(Guides.UNATTENDED))){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }

                if(!hasFinancialFunction(FinancialTransactions.PRE_AUTHORIZATION)){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }
                break;
            case FINALIZE_PURCHASE:
                if(!(hasGuide(Guides.PETROL) || hasGuide(Guides.UNATTENDED))){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }

                if(!hasFinancialFunction(FinancialTransactions.FINALIZE_PURCHASE)){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }
                break;
            case PURCHASE_FORCED_ACCEPTANCE:
                if(!hasGuide(Guides.ADVANCED_RETAIL)){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }

                if(!hasFinancialFunction(FinancialTransactions.PURCHASE_FORCED_ACCEPTANCE)){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }
                break;
            case CASH_ADVANCE:
                if(!hasGuide(Guides.ADVANCED_RETAIL)){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }

                if(!hasFinancialFunction(FinancialTransactions.CASH_ADVANCE)){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }
                break;
            case PURCHASE_WITH_CASHBACK:
                if(!hasGuide(Guides.ADVANCED_RETAIL)){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }

                if(!hasFinancialFunction(FinancialTransactions.PURCHASE_WITH_CASHBACK)){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }
                break;
            case PURCHASE_PHONE_AUTHORIZED:
                if(!hasGuide(Guides.ADVANCED_RETAIL)){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }

                if(!hasFinancialFunction(FinancialTransactions.PURCHASE_PHONE_AUTHORIZED)){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }
                break;
            case PURCHASE_PHONE_ORDERED:
                if(!hasGuide(Guides.ADVANCED_RETAIL)){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }

                if(!hasFinancialFunction(FinancialTransactions.PURCHASE_PHONE_ORDERED)){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }
                break;
            case PURCHASE_MAIL_ORDERED:
                if(!hasGuide(Guides.ADVANCED_RETAIL)){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }

                if(!hasFinancialFunction(FinancialTransactions.PURCHASE_MAIL_ORDERED)){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }
                break;
            // The reservation types are checked against non-financial functions, while the two
            // purchase-reservation types further down are checked against financial functions; all
            // of them need the HOSPITALITY guide.
            case RESERVATION:
                if(!hasGuide(Guides.HOSPITALITY)){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }

                if(!hasNonFinancialFunction(NonFinancialTransactions.RESERVATION)){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }
                break;
            case ADJUST_RESERVATION:
                if(!hasGuide(Guides.HOSPITALITY)){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }

                if(!hasNonFinancialFunction(NonFinancialTransactions.ADJUST_RESERVATION)){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }
                break;
            case CANCEL_RESERVATION:
                if(!hasGuide(Guides.HOSPITALITY)){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }

                if(!hasNonFinancialFunction(NonFinancialTransactions.CANCEL_RESERVATION)){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }
                break;
            case PURCHASE_RESERVATION:
                if(!hasGuide(Guides.HOSPITALITY)){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }

                if(!hasFinancialFunction(FinancialTransactions.PURCHASE_RESERVATION)){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }
                break;
            case PURCHASE_RESERVATION_PHONE_AUTHORIZED:
                if(!hasGuide(Guides.HOSPITALITY)){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }

                if(!hasFinancialFunction(FinancialTransactions.PURCHASE_RESERVATION_PHONE_AUTHORIZED)){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }
                break;
            // The four banking types AUTHORIZE_CREDIT, AUTHORIZE_DEPOSIT, COMBINED and GIRO each
            // need the BANKING guide plus their own financial function.
            case AUTHORIZE_CREDIT:
                if(!hasGuide(Guides.BANKING)){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }

                if(!hasFinancialFunction(FinancialTransactions.AUTHORIZE_CREDIT)){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }
                break;
            case AUTHORIZE_DEPOSIT:
                if(!hasGuide(Guides.BANKING)){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }

                if(!hasFinancialFunction(FinancialTransactions.AUTHORIZE_DEPOSIT)){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }
                break;
            case COMBINED :
                if(!hasGuide(Guides.BANKING)){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }

                if(!hasFinancialFunction(FinancialTransactions.COMBINED)){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }
                break;
            case GIRO:
                if(!hasGuide(Guides.BANKING)){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }

                if(!hasFinancialFunction(FinancialTransactions.GIRO)){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }
                break;
            // Collecting points and loading a voucher need the VALUE_ADDED_SERVICES guide together
            // with their financial function.
            case COLLECT_POINTS:
                if(!hasGuide(Guides.VALUE_ADDED_SERVICES)){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }

                if(!hasFinancialFunction(FinancialTransactions.COLLECT_POINTS)){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }
                break;
            case LOAD_VOUCHER:
                if(!hasGuide(Guides.VALUE_ADDED_SERVICES)){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }

                if(!hasFinancialFunction(FinancialTransactions.LOAD_VOUCHER)){
                    throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
                }
                break;
        }
    }

}
