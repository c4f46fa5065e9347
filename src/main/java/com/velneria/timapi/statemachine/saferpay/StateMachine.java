/*
 * Runs a Saferpay-facing payment backend as a state machine. The inherited AbstractContext calls
 * the action and condition methods here, and each action either builds one JSON request and sends
 * it through BackendSaferpay or parses the last received reply. Before an operation starts,
 * callers put its request object in the matching field. The send action adds a header with a new
 * sequence-numbered request ID, and the reply is stored in lastReceivedMessage before the matching
 * processing action parses it. The transaction and payment means kept from replies feed the later
 * capture, cancel, status-check and completion steps, and a timer task armed on each send calls
 * eventTimeout when no reply comes.
 */
package com.velneria.timapi.statemachine.saferpay;

import com.velneria.timapi.BalanceResponse;
import com.velneria.timapi.Counters;
import com.velneria.timapi.PrintData;
import com.velneria.timapi.Terminal;
import com.velneria.timapi.TimException;
import com.velneria.timapi.TimeDate;
import com.velneria.timapi.TransactionResponse;
import com.velneria.timapi.backends.Backend;
import com.velneria.timapi.backends.BackendSaferpay;
import com.velneria.timapi.constants.CounterType;
import com.velneria.timapi.constants.ReceiptType;
import com.velneria.timapi.constants.Recipient;
import com.velneria.timapi.constants.RequestType;
import com.velneria.timapi.constants.ResultCode;
import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.constants.saferpay.CaptureStatus;
import com.velneria.timapi.protocol.constants.saferpay.ErrorName;
import com.velneria.timapi.protocol.constants.saferpay.HttpPostCode;
import com.velneria.timapi.protocol.constants.saferpay.Status;
import com.velneria.timapi.protocol.saferpay.PaymentMeans;
import com.velneria.timapi.protocol.saferpay.Request_AcquireTransaction;
import com.velneria.timapi.protocol.saferpay.Request_AuthorizeDirect;
import com.velneria.timapi.protocol.saferpay.Request_AuthorizeReferenced;
import com.velneria.timapi.protocol.saferpay.Request_BatchClose;
import com.velneria.timapi.protocol.saferpay.Request_Cancel;
import com.velneria.timapi.protocol.saferpay.Request_Capture;
import com.velneria.timapi.protocol.saferpay.Request_Inquire;
import com.velneria.timapi.protocol.saferpay.Request_InsertAlias;
import com.velneria.timapi.protocol.saferpay.Request_Refund;
import com.velneria.timapi.protocol.saferpay.Request_RefundDirect;
import com.velneria.timapi.protocol.saferpay.Response_AcquireTransaction;
import com.velneria.timapi.protocol.saferpay.Response_AuthorizeDirect;
import com.velneria.timapi.protocol.saferpay.Response_AuthorizeReferenced;
import com.velneria.timapi.protocol.saferpay.Response_BatchClose;
import com.velneria.timapi.protocol.saferpay.Response_Cancel;
import com.velneria.timapi.protocol.saferpay.Response_Capture;
import com.velneria.timapi.protocol.saferpay.Response_Error;
import com.velneria.timapi.protocol.saferpay.Response_Inquire;
import com.velneria.timapi.protocol.saferpay.Response_InsertAlias;
import com.velneria.timapi.protocol.saferpay.Response_Refund;
import com.velneria.timapi.protocol.saferpay.Response_RefundDirect;
import com.velneria.timapi.protocol.saferpay.Transaction;
import com.velneria.timapi.protocol.saferpay.TransactionReference;
import com.velneria.timapi.statemachine.saferpay.states.ErrorState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SaferpayBackend state machine. This class has a one to one relation to the related backend class (@see {@link BackendSaferpay}).
 *
 */
public class StateMachine extends AbstractContext {
    /**
     * Used as the source class name in every logger entering, exiting and log call in this class,
     * including the inner timeout task.
     */
    public static final String CLASS_NAME = StateMachine.class.getName();
    
    /**
     * This backend sends every request, hands out the sequence numbers used as request IDs and
     * receives every success and failure notice. It is set once in the constructor and never
     * replaced.
     */
    private final BackendSaferpay backend;
    
    // Start of variables determined by the request type
    
    private Request_AuthorizeDirect requestAuthorizeDirect = null;
    
    /**
     * Must be set before actionAuthorizeReferenced runs, because that action uses it without a
     * null check. The same holds for the direct-authorize, refund and insert-alias request fields
     * next to it.
     */
    private Request_AuthorizeReferenced requestAuthorizeReferenced = null;
    
    /**
     * Read only by actionRefundDirect. It is cleared with all other per-operation data in
     * actionClearStoredData.
     */
    private Request_RefundDirect requestRefundDirect = null;
    
    /**
     * Read only by actionRefund. Like the other request fields, it stays set until
     * actionClearStoredData runs.
     */
    private Request_Refund requestRefund = null;
    
    /**
     * Read only by actionInsertAlias. That action adds a new header to it before sending.
     */
    private Request_InsertAlias requestInsertAlias = null;
    
    /**
     * Optional, unlike the other request fields. actionCapture builds an empty Request_Capture
     * when this is null, and the lookup reply handler uses an amount set here to overwrite the
     * looked-up transaction amount.
     */
    private Request_Capture requestCapture = null;
    
    /**
     * Holds the reference string for actionTransactionLookup, which throws
     * IllegalArgumentException when it is null. A capture reply with any status other than
     * CAPTURED also sets it back to null.
     */
    private String lookupTransactionReference = null;
    
    // End of variables determined by the request type
    
    // Start of variables determined by the response type
    
    private Transaction storedTransaction = null;
    
    /**
     * Filled by the same replies as storedTransaction (authorize, refund and lookup replies).
     * actionNotifyTransactionCompleted reads both for the card data conversion and the receipt.
     */
    private PaymentMeans storedPaymentMeans = null;
    
    /**
     * Holds the raw JSON of the latest reply. Each actionProcessResponse method parses it into its
     * own response type, so it must be set before one of them runs.
     */
    private JsonNode lastReceivedMessage = null;
    
    // End of variables determined by the response type
    
    private TimerTask taskTimeout = null;
    
    /**
     * Creates a new instance of the StateMachine class.
     *
     * @param backend The related backend class
     */
    public StateMachine(BackendSaferpay backend) {
        // A null backend is rejected at once, because the logger setup below and every action
        // dereference it.
        if (backend == null) {
            throw new IllegalArgumentException();
        }
        
        this.backend = backend;
        
        // Builds a child logger name from two parts. The first is the terminal's logger name. The
        // second is this package name with as many leading characters removed as
        // Terminal.LOGGER_NAME has, so substring throws if the package name is shorter than that.
        logger = Logger.getLogger(backend.getTerminal().getLoggerName() + getClass().getPackage().getName().substring(Terminal.LOGGER_NAME.length()));
        
        logger.entering(CLASS_NAME, "<constructor>");
        logger.exiting(CLASS_NAME, "<constructor>");
    }
    
    /**
     * Cancels the running timeout task.
     */
    public void dispose() {
        logger.entering(CLASS_NAME, "dispose");
        
        // Stops any pending timeout so it cannot fire eventTimeout after the machine is discarded.
        // Stored request and reply data are left unchanged.
        cancelTaskTimeout();
        
        logger.exiting(CLASS_NAME, "dispose");
    }
    
    /**
     * @return {@link StateMachine#backend}
     */
    public BackendSaferpay getBackend() {
        return backend;
    }
    
    /**
     * @return {@link StateMachine#requestAuthorizeDirect}
     */
    public Request_AuthorizeDirect getRequestAuthorizeDirect() {
        return this.requestAuthorizeDirect;
    }
    
    /**
     * @param requestAuthorizeDirect {@link StateMachine#requestAuthorizeDirect}
     */
    public void setRequestAuthorizeDirect(Request_AuthorizeDirect requestAuthorizeDirect) {
        this.requestAuthorizeDirect = requestAuthorizeDirect;
    }
    
    /**
     * @return {@link StateMachine#requestAuthorizeReferenced}
     */
    public Request_AuthorizeReferenced getRequestAuthorizeReferenced() {
        return this.requestAuthorizeReferenced;
    }
    
    /**
     * @param requestAuthorizeReferenced {@link StateMachine#requestAuthorizeReferenced}
     */
    public void setRequestAuthorizeReferenced(Request_AuthorizeReferenced requestAuthorizeReferenced) {
        this.requestAuthorizeReferenced = requestAuthorizeReferenced;
    }
    
    /**
     * @return {@link StateMachine#requestRefundDirect}
     */
    public Request_RefundDirect getRequestRefundDirect() {
        return this.requestRefundDirect;
    }
    
    /**
     * @param requestRefundDirect {@link StateMachine#requestRefundDirect}
     */
    public void setRequestRefundDirect(Request_RefundDirect requestRefundDirect) {
        this.requestRefundDirect = requestRefundDirect;
    }
    
    /**
     * @return {@link StateMachine#requestRefund}
     */
    public Request_Refund getRequestRefund() {
        return this.requestRefund;
    }
    
    /**
     * @param requestRefund {@link StateMachine#requestRefund}
     */
    public void setRequestRefund(Request_Refund requestRefund) {
        this.requestRefund = requestRefund;
    }
    
    /**
     * @return {@link StateMachine#requestInsertAlias}
     */
    public Request_InsertAlias getRequestInsertAlias() {
        return this.requestInsertAlias;
    }
    
    /**
     * @param requestInsertAlias {@link StateMachine#requestInsertAlias}
     */
    public void setRequestInsertAlias(Request_InsertAlias requestInsertAlias) {
        this.requestInsertAlias = requestInsertAlias;
    }
    
    /**
     * @return {@link StateMachine#requestCapture}
     */
    public Request_Capture getRequestCapture() {
        return this.requestCapture;
    }
    
    /**
     * @param requestCapture {@link StateMachine#requestCapture}
     */
    public void setRequestCapture(Request_Capture requestCapture) {
        this.requestCapture = requestCapture;
    }
    
    /**
     * @return {@link StateMachine#lookupTransactionReference}
     */
    public String getLookupTransactionReference() {
        return this.lookupTransactionReference;
    }
    
    /**
     * @param lookupTransactionReference {@link StateMachine#lookupTransactionReference}
     */
    public void setLookupTransactionReference(String lookupTransactionReference) {
        this.lookupTransactionReference = lookupTransactionReference;
    }
    
    /**
     * @return {@link StateMachine#lastReceivedMessage}
     */
    public JsonNode getLastReceivedMessage() {
        return this.lastReceivedMessage;
    }
    
    /**
     * @param lastReceivedMessage {@link StateMachine#lastReceivedMessage}
     */
    public void setLastReceivedMessage(JsonNode lastReceivedMessage) {
        this.lastReceivedMessage = lastReceivedMessage;
    }
    
    /**
     * See {@link AbstractContext#conditionIsEnabledAutoCommit()}.
     */
    @Override
    public boolean conditionIsEnabledAutoCommit() {
        // Reads the terminal settings on every call, so a changed auto-commit setting takes effect
        // at the next decision point.
        return backend.getTerminal().getSettings().isAutoCommit();
    }
    
    /**
     * See {@link AbstractContext#actionClearStoredData()}.
     */
    @Override
    public void actionClearStoredData() throws Exception {
        // Resets every per-operation input and every stored reply value to null, so no request or
        // transaction carries over into the next operation. The timeout task is not touched here.
        requestAuthorizeDirect = null;
        requestAuthorizeReferenced = null;
        requestRefundDirect = null;
        requestRefund = null;
        requestCapture = null;
        requestInsertAlias = null;
        lookupTransactionReference = null;
        
        storedTransaction = null;
        storedPaymentMeans = null;
        lastReceivedMessage = null;
    }
    
    /**
     * See {@link AbstractContext#actionInitialize()}.
     */
    @Override
    public void actionInitialize() throws Exception {
    }
    
    /**
     * See {@link AbstractContext#actionProcessResponseInitialize()}.
     */
    @Override
    public void actionProcessResponseInitialize() throws Exception {
    }
    
    /**
     * See {@link AbstractContext#actionAuthorize()}.
     */
    @Override
    public void actionAuthorize() throws Exception {
    }
    
    /**
     * See {@link AbstractContext#actionAuthorizeDirect()}.
     */
    @Override
    public void actionAuthorizeDirect() throws Exception {
        logger.entering(CLASS_NAME, "actionAuthorizeDirect");
        
        // The caller must have set requestAuthorizeDirect; if it is null, the next line throws
        // NullPointerException and nothing is sent.
        Request_AuthorizeDirect request = this.requestAuthorizeDirect;
        // A new header replaces any header already on the request object. A reused request object
        // therefore never carries an old request ID.
        request.setRequestHeader(ConvertTimApi2Saferpay.createRequestHeader(backend.getTerminal()));
        // Each send uses a new backend sequence number, written as a plain decimal string, so 42
        // becomes "42".
        request.getRequestHeader().setRequestId(String.format("%d", backend.consumeNextSequenceNumber()));
        // Retry indicator 0 marks a first attempt. No action in this class sends a request with
        // any other retry value.
        request.getRequestHeader().setRetryIndicator(0L);
        
        // The send result is not read here. The reply is handled later from lastReceivedMessage by
        // actionProcessResponseAuthorizeDirect or actionProcessResponseError.
        backend.sendRequest(HttpPostCode.AUTHORIZE_DIRECT, request);
        
        logger.exiting(CLASS_NAME, "actionAuthorizeDirect");
    }
    
    /**
     * See {@link AbstractContext#actionAuthorizeReferenced()}.
     */
    @Override
    public void actionAuthorizeReferenced() throws Exception {
        logger.entering(CLASS_NAME, "actionAuthorizeReferenced");
        
        // Uses the same header, ID and retry steps as actionAuthorizeDirect.
        // requestAuthorizeReferenced must already be set.
        Request_AuthorizeReferenced request = this.requestAuthorizeReferenced;
        request.setRequestHeader(ConvertTimApi2Saferpay.createRequestHeader(backend.getTerminal()));
        request.getRequestHeader().setRequestId(String.format("%d", backend.consumeNextSequenceNumber()));
        request.getRequestHeader().setRetryIndicator(0L);
        
        backend.sendRequest(HttpPostCode.AUTHORIZE_REFERENCED, request);
        
        logger.exiting(CLASS_NAME, "actionAuthorizeReferenced");
    }
    
    /**
     * See {@link AbstractContext#actionRefundDirect()}.
     */
    @Override
    public void actionRefundDirect() throws Exception {
        logger.entering(CLASS_NAME, "actionRefundDirect");
        
        // Uses the same header and sequence-number steps as the authorize actions, on the
        // caller-supplied requestRefundDirect.
        Request_RefundDirect request = this.requestRefundDirect;
        request.setRequestHeader(ConvertTimApi2Saferpay.createRequestHeader(backend.getTerminal()));
        request.getRequestHeader().setRequestId(String.format("%d", backend.consumeNextSequenceNumber()));
        request.getRequestHeader().setRetryIndicator(0L);
        
        backend.sendRequest(HttpPostCode.REFUND_DIRECT, request);
        
        logger.exiting(CLASS_NAME, "actionRefundDirect");
    }
    
    /**
     * See {@link AbstractContext#actionRefund()}.
     */
    @Override
    public void actionRefund() throws Exception {
        logger.entering(CLASS_NAME, "actionRefund");
        
        // Uses the caller-supplied requestRefund, which must be non-null. Header and request ID
        // are added exactly as for the other sends.
        Request_Refund request = this.requestRefund;
        request.setRequestHeader(ConvertTimApi2Saferpay.createRequestHeader(backend.getTerminal()));
        request.getRequestHeader().setRequestId(String.format("%d", backend.consumeNextSequenceNumber()));
        request.getRequestHeader().setRetryIndicator(0L);
        
        backend.sendRequest(HttpPostCode.REFUND, request);
        
        logger.exiting(CLASS_NAME, "actionRefund");
    }
    
    /**
     * See {@link AbstractContext#actionCapture()}.
     */
    @Override
    public void actionCapture() throws Exception {
        logger.entering(CLASS_NAME, "actionCapture");
        
        // Reuses the caller's capture request, which may carry an amount. Otherwise it sends a new
        // request that only names the transaction.
        Request_Capture request = requestCapture != null ? requestCapture : new Request_Capture();
        
        TransactionReference transactionReference = new TransactionReference();
        // The transaction ID comes from storedTransaction, so an authorize or lookup reply must
        // have been processed first. A null storedTransaction throws NullPointerException before
        // any sequence number is used.
        transactionReference.setTransactionId(storedTransaction.getId());
        request.setTransactionReference(transactionReference);
        
        request.setRequestHeader(ConvertTimApi2Saferpay.createRequestHeader(backend.getTerminal()));
        request.getRequestHeader().setRequestId(String.format("%d", backend.consumeNextSequenceNumber()));
        request.getRequestHeader().setRetryIndicator(0L);
        
        backend.sendRequest(HttpPostCode.CAPTURE, request);
        
        logger.exiting(CLASS_NAME, "actionCapture");
    }
    
    /**
     * See {@link AbstractContext#actionCancel()}.
     */
    @Override
    public void actionCancel() throws Exception {
        logger.entering(CLASS_NAME, "actionCancel");
        
        // Cancel needs the ID of a stored transaction. A missing ID is rejected before a request
        // number is used, and a null storedTransaction throws NullPointerException here.
        if (storedTransaction.getId() == null) {
            throw new IllegalArgumentException("no referenced transaction found");
        }
        
        // Cancel has no caller-supplied request field. It is built new each time, and the stored
        // transaction ID is its only content besides the header.
        Request_Cancel request = new Request_Cancel();
        
        TransactionReference transactionReference = new TransactionReference();
        transactionReference.setTransactionId(storedTransaction.getId());
        request.setTransactionReference(transactionReference);
        
        request.setRequestHeader(ConvertTimApi2Saferpay.createRequestHeader(backend.getTerminal()));
        request.getRequestHeader().setRequestId(String.format("%d", backend.consumeNextSequenceNumber()));
        request.getRequestHeader().setRetryIndicator(0L);
        
        backend.sendRequest(HttpPostCode.CANCEL, request);
        
        logger.exiting(CLASS_NAME, "actionCancel");
    }
    
    /**
     * See {@link AbstractContext#actionInsertAlias()}.
     */
    @Override
    public void actionInsertAlias() throws Exception {
        logger.entering(CLASS_NAME, "actionInsertAlias");
        
        // requestInsertAlias must already be set. The alias ID from the reply reaches the backend
        // through actionProcessResponseInsertAlias.
        Request_InsertAlias request = this.requestInsertAlias;
        request.setRequestHeader(ConvertTimApi2Saferpay.createRequestHeader(backend.getTerminal()));
        request.getRequestHeader().setRequestId(String.format("%d", backend.consumeNextSequenceNumber()));
        request.getRequestHeader().setRetryIndicator(0L);
        
        backend.sendRequest(HttpPostCode.INSERT_ALIAS, request);
        
        logger.exiting(CLASS_NAME, "actionInsertAlias");
    }
    
    /**
     * See {@link AbstractContext#actionBatchClose()}.
     */
    @Override
    public void actionBatchClose() throws Exception {
        logger.entering(CLASS_NAME, "actionBatchClose");
        
        Request_BatchClose request = new Request_BatchClose();
        // The Saferpay terminal ID setting is parsed as a long. A non-numeric or null setting
        // throws NumberFormatException before anything is sent or any sequence number is used.
        request.setTerminalId(Long.parseLong(backend.getTerminal().getSettings().getSaferpayTerminalId()));
        
        request.setRequestHeader(ConvertTimApi2Saferpay.createRequestHeader(backend.getTerminal()));
        request.getRequestHeader().setRequestId(String.format("%d", backend.consumeNextSequenceNumber()));
        request.getRequestHeader().setRetryIndicator(0L);
        
        backend.sendRequest(HttpPostCode.BATCH_CLOSE, request);
        
        logger.exiting(CLASS_NAME, "actionBatchClose");
    }
    
    /**
     * See {@link AbstractContext#actionTransactionLookup()}.
     */
    @Override
    public void actionTransactionLookup() throws Exception {
        logger.entering(CLASS_NAME, "actionTransactionLookup");
        
        // A null reference is rejected before any conversion or sequence number use.
        if (lookupTransactionReference == null) {
            throw new IllegalArgumentException("no valid transaction reference given");
        }
        // The converter derives a TransactionReference from the string. If that gives a
        // transaction ID, the lookup sends an Inquire request; otherwise the whole string is sent
        // as an AcquireTransaction reference.
        TransactionReference transactionReference = ConvertTimApi2Saferpay.createTransactionReference(lookupTransactionReference);
        
        if (transactionReference.getTransactionId() != null) {
            Request_Inquire request = new Request_Inquire();
            // Uses the same terminal ID parsing as actionBatchClose, so a non-numeric setting
            // fails here as well.
            request.setTerminalId(Long.parseLong(backend.getTerminal().getSettings().getSaferpayTerminalId()));
            request.setTransactionReference(transactionReference);
            
            request.setRequestHeader(ConvertTimApi2Saferpay.createRequestHeader(backend.getTerminal()));
            request.getRequestHeader().setRequestId(String.format("%d", backend.consumeNextSequenceNumber()));
            request.getRequestHeader().setRetryIndicator(0L);
            
            backend.sendRequest(HttpPostCode.INQUIRE, request);
        } else {
            Request_AcquireTransaction request = new Request_AcquireTransaction();
            request.setTerminalId(Long.parseLong(backend.getTerminal().getSettings().getSaferpayTerminalId()));
            // The original lookup string is sent unchanged here, not the reference derived from
            // it.
            request.setSixTransactionReference(lookupTransactionReference);
            
            request.setRequestHeader(ConvertTimApi2Saferpay.createRequestHeader(backend.getTerminal()));
            request.getRequestHeader().setRequestId(String.format("%d", backend.consumeNextSequenceNumber()));
            request.getRequestHeader().setRetryIndicator(0L);
            
            backend.sendRequest(HttpPostCode.ACQUIRE_TRANSACTION, request);
        }
        
        logger.exiting(CLASS_NAME, "actionTransactionLookup");
    }
    
    /**
     * See {@link AbstractContext#actionProcessResponseAuthorize()}.
     */
    @Override
    public void actionProcessResponseAuthorize() throws Exception {
    }
    
    /**
     * See {@link AbstractContext#actionProcessResponseAuthorizeDirect()}.
     */
    @Override
    public void actionProcessResponseAuthorizeDirect() throws Exception {
        logger.entering(CLASS_NAME, "actionProcessResponseAuthorizeDirect");
        
        try {
            // Parsing the stored reply may throw for a malformed or unexpected message. The catch
            // reports API_INVALID_ANSWER to the backend, logs the cause and rethrows, so the state
            // machine also sees the failure.
            Response_AuthorizeDirect response = new Response_AuthorizeDirect(lastReceivedMessage);
            // Transaction and payment means are kept for the later capture, cancel, status-check
            // and completion steps.
            storedTransaction = response.getTransaction();
            storedPaymentMeans = response.getPaymentMeans();
        } catch (Throwable th) {
            backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
            logger.log(Level.SEVERE, "actionProcessResponseAuthorizeDirect: exception", th);
            throw th;
        }
        
        logger.exiting(CLASS_NAME, "actionProcessResponseAuthorizeDirect");
    }
    
    /**
     * See {@link AbstractContext#actionProcessResponseAuthorizeReferenced()}.
     */
    @Override
    public void actionProcessResponseAuthorizeReferenced() throws Exception {
        logger.entering(CLASS_NAME, "actionProcessResponseAuthorizeReferenced");
        
        try {
            // Stores the same two values and handles failure the same way as the direct-authorize
            // reply.
            Response_AuthorizeReferenced response = new Response_AuthorizeReferenced(lastReceivedMessage);
            storedTransaction = response.getTransaction();
            storedPaymentMeans = response.getPaymentMeans();
        } catch (Throwable th) {
            backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
            logger.log(Level.SEVERE, "actionProcessResponseAuthorizeReferenced: exception", th);
            throw th;
        }
        
        logger.exiting(CLASS_NAME, "actionProcessResponseAuthorizeReferenced");
    }
    
    /**
     * See {@link AbstractContext#actionProcessResponseRefundDirect()}.
     */
    @Override
    public void actionProcessResponseRefundDirect() throws Exception {
        logger.entering(CLASS_NAME, "actionProcessResponseRefundDirect");
        
        try {
            // A refund reply fills storedTransaction and storedPaymentMeans just like an
            // authorization, so actionNotifyTransactionCompleted works the same way for both.
            Response_RefundDirect response = new Response_RefundDirect(lastReceivedMessage);
            storedTransaction = response.getTransaction();
            storedPaymentMeans = response.getPaymentMeans();
        } catch (Throwable th) {
            backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
            logger.log(Level.SEVERE, "actionProcessResponseRefundDirect: exception", th);
            throw th;
        }
        
        logger.exiting(CLASS_NAME, "actionProcessResponseRefundDirect");
    }
    
    /**
     * See {@link AbstractContext#actionProcessResponseRefund()}.
     */
    @Override
    public void actionProcessResponseRefund() throws Exception {
        logger.entering(CLASS_NAME, "actionProcessResponseRefund");
        
        try {
            // Any exception while parsing becomes an API_INVALID_ANSWER notice and is then
            // rethrown.
            Response_Refund response = new Response_Refund(lastReceivedMessage);
            storedTransaction = response.getTransaction();
            storedPaymentMeans = response.getPaymentMeans();
        } catch (Throwable th) {
            backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
            logger.log(Level.SEVERE, "actionProcessResponseRefund: exception", th);
            throw th;
        }
        
        logger.exiting(CLASS_NAME, "actionProcessResponseRefund");
    }
    
    /**
     * See {@link AbstractContext#actionProcessResponseCapture()}.
     */
    @Override
    public void actionProcessResponseCapture() throws Exception {
        logger.entering(CLASS_NAME, "actionProcessResponseCapture");
        
        try {
            Response_Capture response = new Response_Capture(lastReceivedMessage);
            
            // Only a CAPTURED status lets the capture finish normally.
            CaptureStatus captureStatus = CaptureStatus.withValue(response.getStatus());
            switch (captureStatus) {
            case CAPTURED:
                break;
            default:
                // TODO Different error?
                this.lookupTransactionReference = null;
                // Any other status clears the lookup reference and throws. The catch below turns
                // this into an API_INVALID_ANSWER failure notice and rethrows it.
                throw new TimException(ResultCode.DECLINED_GENERIC);
            }
        } catch (Throwable th) {
            backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
            logger.log(Level.SEVERE, "actionProcessResponseCapture: exception", th);
            throw th;
        }
        
        logger.exiting(CLASS_NAME, "actionProcessResponseCapture");
    }
    
    /**
     * See {@link AbstractContext#actionProcessResponseCancel()}.
     */
    @Override
    public void actionProcessResponseCancel() throws Exception {
        logger.entering(CLASS_NAME, "actionProcessResponseCancel");
        
        try {
            Response_Cancel response = new Response_Cancel(lastReceivedMessage);
            // A cancel reply during a rollback ends the rollback at the backend. For any other
            // running request, only the stored transaction's date is updated from the reply, and
            // the later completion notice reads it.
            if (backend.getRunningRequest() == RequestType.ROLLBACK) {
                // Notify backend about rollback result
                backend.notifyRollbackCompleted(null, null);
            } else {
                // Update stored transaction
                storedTransaction.setDate(response.getDate());
            }
        } catch (Throwable th) {
            backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
            logger.log(Level.SEVERE, "actionProcessResponseCancel: exception", th);
            throw th;
        }
        
        logger.exiting(CLASS_NAME, "actionProcessResponseCancel");
    }
    
    /**
     * See {@link AbstractContext#actionProcessResponseInsertAlias()}.
     */
    @Override
    public void actionProcessResponseInsertAlias() throws Exception {
        logger.entering(CLASS_NAME, "actionProcessResponseInsertAlias");
        
        String aliasId = null;
        try {
            Response_InsertAlias response = new Response_InsertAlias(lastReceivedMessage);
            // A reply without an alias object throws NullPointerException here and is reported as
            // an invalid answer.
            aliasId = response.getAlias().getId();
        } catch (Throwable th) {
            backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
            logger.log(Level.SEVERE, "actionProcessResponseInsertAlias: exception", th);
            throw th;
        }
        
        // The success notice is outside the try, so an exception from it is not reported as an
        // invalid answer.
        backend.notifyRequestAliasCompleted(null, aliasId);
        
        logger.exiting(CLASS_NAME, "actionProcessResponseInsertAlias");
    }
    
    /**
     * See {@link AbstractContext#actionProcessResponseBatchClose()}.
     */
    @Override
    public void actionProcessResponseBatchClose() throws Exception {
        logger.entering(CLASS_NAME, "actionProcessResponseBatchClose");
        
        BalanceResponse balanceResponse = null;
        try {
            // The batch-close reply is parsed only to check that it can be read. None of its
            // fields is used afterwards.
            Response_BatchClose response = new Response_BatchClose(lastReceivedMessage);
            
            // The balance receipt is built from the backend terminal ID and a newly created
            // TimeDate, with an empty extra print list and BALANCE Counters built from 0 and an
            // empty list.
            balanceResponse = new BalanceResponse(new PrintData(backend.getReceiptFormatterBalance().formatReceipt(backend.getTerminal(), ConvertSaferpay2TimApi.createReceiptItemsBalance(backend.getTerminalId(), new TimeDate())), new ArrayList<>()), new Counters(CounterType.BALANCE, 0, new ArrayList<>()), null);
        } catch (Throwable th) {
            backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
            logger.log(Level.SEVERE, "actionProcessResponseBatchClose: exception", th);
            throw th;
        }
        
        // This notice runs only after the parsing succeeded, and an exception it throws is not
        // caught by the catch above.
        backend.notifyBalanceCompleted(null, balanceResponse);
        
        logger.exiting(CLASS_NAME, "actionProcessResponseBatchClose");
    }
    
    /**
     * See {@link AbstractContext#actionProcessResponseTransactionLookup()}.
     */
    @Override
    public void actionProcessResponseTransactionLookup() throws Exception {
        logger.entering(CLASS_NAME, "actionProcessResponseTransactionLookup");
        
        try {
            // The reply is first parsed as an Inquire reply. If that throws, it is parsed again as
            // an AcquireTransaction reply, because actionTransactionLookup may have sent either
            // request. The failure is reported and rethrown only when both parses fail.
            Response_Inquire response = new Response_Inquire(lastReceivedMessage);
            
            storedTransaction = response.getTransaction();
            storedPaymentMeans = response.getPaymentMeans();
            
            // Inquire successful (== transaction still exists)
        } catch (Throwable th1) {
            // Inquire failed, try again with sixTransactionReference
            try {
                Response_AcquireTransaction response = new Response_AcquireTransaction(lastReceivedMessage);
                
                storedTransaction = response.getTransaction();
                storedPaymentMeans = response.getPaymentMeans();
            } catch (Throwable th2) {
                backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
                logger.log(Level.SEVERE, "actionProcessResponseTransactionLookup: exception", th2);
                throw th2;
            }
        }
        
        // When a capture request is waiting, a given capture amount replaces the looked-up amount.
        // The completion notice and receipt, which read storedTransaction, then show the amount to
        // be captured.
        if (requestCapture != null) {
            if (requestCapture.getAmount() != null) {
                // Change amount of the retrieved transaction to the requested amount for the subsequent capture transaction
                storedTransaction.setAmount(requestCapture.getAmount());
            }
            storedTransaction.setDate(new com.velneria.timapi.protocol.TimeDate()); // TODO set the correct date
        }
        
        logger.exiting(CLASS_NAME, "actionProcessResponseTransactionLookup");
    }
    
    /**
     * See {@link AbstractContext#actionProcessResponseError()}.
     */
    @Override
    public void actionProcessResponseError() throws Exception {
        logger.entering(CLASS_NAME, "actionProcessResponseError");
        
        // Unlike the other reply handlers, a parse failure here is not caught, so it propagates
        // without a failure notice to the backend.
        Response_Error response = new Response_Error(lastReceivedMessage);
        
        // Unknown error names keep API_INVALID_ANSWER. A null from withValueIfValid skips the
        // switch, and the default branch keeps it as well.
        ResultCode resultCode = ResultCode.API_INVALID_ANSWER;
        ErrorName errorName = ErrorName.withValueIfValid(response.getErrorName());
        if (errorName != null) switch (errorName) {
        // Each known error name maps to one result code, and several names share a code. For
        // example, ALIAS_INVALID, AMOUNT_INVALID, CURRENCY_INVALID, TRANSACTION_NOT_FOUND and
        // TRANSACTION_NOT_STARTED all give SERVER_INVALID_REQUEST.
        case ACTION_NOT_SUPPORTED:
            resultCode = ResultCode.API_FUNCTION_DISALLOWED;
            break;
        case ALIAS_INVALID:
            resultCode = ResultCode.SERVER_INVALID_REQUEST;
            break;
        case AMOUNT_INVALID:
            resultCode = ResultCode.SERVER_INVALID_REQUEST;
            break;
        case AUTHENTICATION_FAILED:
            resultCode = ResultCode.DECLINED_GENERIC;
            break;
        case BLOCKED_BY_RISK_MANAGEMENT:
            resultCode = ResultCode.DECLINED_CVM_FAILED;
            break;
        case CARD_CHECK_FAILED:
            resultCode = ResultCode.CARD_ERROR_CCR;
            break;
        case CARD_CVC_INVALID:
            resultCode = ResultCode.CARD_ERROR_CCR;
            break;
        case CARD_CVC_REQUIRED:
            resultCode = ResultCode.CARD_INVALID_DATA;
            break;
        case CARD_EXPIRED:
            resultCode = ResultCode.DECLINED_GENERIC;
            break;
        case COMMUNICATION_FAILED:
            resultCode = ResultCode.TIM_COMMUNICATION_FAILURE;
            break;
        case COMMUNICATION_TIMEOUT:
            resultCode = ResultCode.API_TIMEOUT_TERMINAL;
            break;
        case CONDITION_NOT_SATISFIED:
            resultCode = ResultCode.DECLINED_GENERIC; // TODO check this error code
            break;
        case CURRENCY_INVALID:
            resultCode = ResultCode.SERVER_INVALID_REQUEST;
            break;
        case GENERAL_DECLINED:
            resultCode = ResultCode.DECLINED_GENERIC;
            break;
        case INTERNAL_ERROR:
            resultCode = ResultCode.SIXML_GENERAL_ERROR;
            break;
        case NO_CONTRACT:
            resultCode = ResultCode.TRX_NO_COMMON_APPLICATIONS;
            break;
        case NO_CREDITS_AVAILABLE:
            resultCode = ResultCode.DECLINED_SALDO_TOO_LOW;
            break;
        case PAYMENTMEANS_INVALID:
            resultCode = ResultCode.TRX_NO_COMMON_APPLICATIONS; // TODO check this error code
            break;
        case PERMISSION_DENIED:
            resultCode = ResultCode.DECLINED_SECURITY_ISSUE;
            break;
        case TOKEN_EXPIRED:
            resultCode = ResultCode.DECLINED_SECURITY_ISSUE;
            break;
        case TOKEN_INVALID:
            resultCode = ResultCode.DECLINED_SECURITY_ISSUE; // TODO check this error code
            break;
        case TRANSACTION_ABORTED:
            resultCode = ResultCode.CARDHOLDER_STOP;
            break;
        case TRANSACTION_ALREADY_CAPTURED:
            resultCode = ResultCode.DECLINED_DOUBLE_TRANSACTION;
            break;
        case TRANSACTION_DECLINED:
            resultCode = ResultCode.DECLINED_GENERIC;
            break;
        case TRANSACTION_IN_WRONG_STATE:
            resultCode = ResultCode.SIXML_WRONG_STATE;
            break;
        case TRANSACTION_NOT_FOUND:
            resultCode = ResultCode.SERVER_INVALID_REQUEST;
            break;
        case TRANSACTION_NOT_STARTED:
            resultCode = ResultCode.SERVER_INVALID_REQUEST;
            break;
        case V3DS_AUTHENTICATION_FAILED:
            resultCode = ResultCode.DECLINED_SECURITY_ISSUE;
            break;
        case VALIDATION_FAILED:
            resultCode = ResultCode.DECLINED_GENERIC; // TODO check this error code
            break;
        default:
            break;
        }
        
        // Vendor details are passed with the failure as string pairs. Optional fields are added
        // only when present, but Behavior is always added, even when it is null, which HashMap
        // accepts.
        Map<String, String> vendorSpecificErrorData = new HashMap<>();
        if (response.getTransactionId() != null) {
            vendorSpecificErrorData.put("TransactionId", response.getTransactionId());
        }
        vendorSpecificErrorData.put("Behavior", response.getBehavior());
        if (response.getProcessorMessage() != null) {
            vendorSpecificErrorData.put("ProcessorMessage", response.getProcessorMessage());
        }
        if (response.getProcessorName() != null) {
            vendorSpecificErrorData.put("ProcessorName", response.getProcessorName());
        }
        if (response.getProcessorResult() != null) {
            vendorSpecificErrorData.put("ProcessorResult", response.getProcessorResult());
        }
        if (response.getErrorDetail() != null) {
            List<String> errorDetails = response.getErrorDetail();
            // Error details get keys numbered from 1 in list order, so details ["a", "b"] give
            // ErrorDetail#1 = "a" and ErrorDetail#2 = "b".
            for (int idx = 0, errorDetailsSize = errorDetails.size(); idx < errorDetailsSize; idx++) {
                vendorSpecificErrorData.put(String.format("ErrorDetail#%d", idx + 1), errorDetails.get(idx));
            }
        }
        // The failure is sent to the backend, not thrown, so this action returns normally.
        backend.failRunningRequest(new TimException(resultCode, response.getErrorMessage(), null, null, vendorSpecificErrorData, null, null)); // TODO check result code
        
        logger.exiting(CLASS_NAME, "actionProcessResponseError");
    }
    
    /**
     * See {@link AbstractContext#actionNotifyTransactionCompleted()}.
     */
    @Override
    public void actionNotifyTransactionCompleted() throws Exception {
        logger.entering(CLASS_NAME, "actionNotifyTransactionCompleted");
        
        ReceiptType receiptType = null;
        // Chooses the receipt type from the running transaction type. Credit gives a credit
        // receipt, and the purchase and reservation types give a purchase receipt. Cancel
        // reservation gives a reversal, and any other type leaves receiptType null.
        switch (backend.getRunningTransactionType()) {
        case CREDIT:
            receiptType = ReceiptType.CREDIT;
            break;
        case FINALIZE_PURCHASE:
        case PRE_AUTHORIZATION:
        case PURCHASE:
        case PURCHASE_RESERVATION:
        case RESERVATION:
            receiptType = ReceiptType.PURCHASE;
            break;
        case CANCEL_RESERVATION:
            receiptType = ReceiptType.REVERSAL;
            break;
        default:
            break;
        }
        // Amount, date, ID and card data all come from storedTransaction and storedPaymentMeans,
        // so a reply must have filled them. The receipt is formatted for the cardholder from the
        // same values.
        TransactionResponse transactionResponse = new TransactionResponse(backend.getRunningTransactionType(), ConvertSaferpay2TimApi.convertAmount(storedTransaction.getAmount()), null, null, null, null, ConvertSaferpay2TimApi.createTransactionInformation(storedTransaction.getDate(), storedTransaction.getId()), null, ConvertSaferpay2TimApi.convertCardData(storedPaymentMeans), new PrintData(backend.getReceiptFormatterTransaction().formatReceipt(backend.getTerminal(), ConvertSaferpay2TimApi.createReceiptItems(receiptType, Recipient.CARDHOLDER, backend.getTerminalId(), storedTransaction.getAmount(), null, storedTransaction.getId(), storedTransaction.getDate(), storedPaymentMeans)), new ArrayList<>()), null, null, null, null);
        // Every success notice in this class passes null as its first argument.
        backend.notifyTransactionCompleted(null, transactionResponse);
        
        logger.exiting(CLASS_NAME, "actionNotifyTransactionCompleted");
    }
    
    /**
     * See {@link AbstractContext#actionNotifyCommitCompleted()}.
     */
    @Override
    public void actionNotifyCommitCompleted() throws Exception {
        // Commit sends no request of its own here. It only tells the backend that the commit is
        // complete.
        logger.entering(CLASS_NAME, "actionNotifyCommitCompleted");
        
        // Notify backend about commit result
        backend.notifyCommitCompleted(null, null);
        
        logger.exiting(CLASS_NAME, "actionNotifyCommitCompleted");
    }
    
    /**
     * See {@link AbstractContext#actionCheckTransactionCapturable()}.
     */
    @Override
    public void actionCheckTransactionCapturable() throws Exception {
        logger.entering(CLASS_NAME, "actionCheckTransactionCapturable");
        
        try {
            // If withValueIfValid returns null, the switch throws NullPointerException, and the
            // catch reports that as API_INVALID_ANSWER.
            Status status = Status.withValueIfValid(storedTransaction.getStatus());
            // Only AUTHORIZED passes. A transaction already captured or canceled is reported as a
            // double transaction, and any other status as a generic decline. These failures go to
            // the backend, and the method still returns normally.
            switch (status) {
            case AUTHORIZED:
                // everything is fine
                break;
            case CAPTURED:
            case CANCELED:
                backend.failRunningRequest(new TimException(ResultCode.DECLINED_DOUBLE_TRANSACTION));
                break;
            default:
                backend.failRunningRequest(new TimException(ResultCode.DECLINED_GENERIC));
                break;
            }
        } catch (Exception ex) {
            backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
            logger.log(Level.SEVERE, "actionCheckTransactionCapturable: exception", ex);
            throw ex;
        }
        
        logger.exiting(CLASS_NAME, "actionCheckTransactionCapturable");
    }
    
    /**
     * See {@link AbstractContext#actionCheckTransactionCancelable()}.
     */
    @Override
    public void actionCheckTransactionCancelable() throws Exception {
        logger.entering(CLASS_NAME, "actionCheckTransactionCancelable");
        
        try {
            Status status = Status.withValueIfValid(storedTransaction.getStatus());
            // Same check as for capture, except that a captured or canceled transaction gives
            // TRX_ROLLBACK_IMPOSSIBLE.
            switch (status) {
            case AUTHORIZED:
                // everything is fine
                break;
            case CAPTURED:
            case CANCELED:
                backend.failRunningRequest(new TimException(ResultCode.TRX_ROLLBACK_IMPOSSIBLE));
                break;
            default:
                backend.failRunningRequest(new TimException(ResultCode.DECLINED_GENERIC));
                break;
            }
        } catch (Exception ex) {
            backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
            logger.log(Level.SEVERE, "actionCheckTransactionCancelable: exception", ex);
            throw ex;
        }
        
        logger.exiting(CLASS_NAME, "actionCheckTransactionCancelable");
    }
    
    /**
     * See {@link AbstractContext#actionErrorRequestFailed()}.
     */
    @Override
    public void actionErrorRequestFailed() throws Exception {
        logger.entering(CLASS_NAME, "actionErrorRequestFailed");
        
        // A failed send is reported as a communication failure through the backend, not thrown.
        backend.failRunningRequest(new TimException(ResultCode.TIM_COMMUNICATION_FAILURE));
        
        logger.exiting(CLASS_NAME, "actionErrorRequestFailed");
    }
    
    /**
     * See {@link AbstractContext#actionErrorRequestInProgress()}.
     */
    @Override
    public void actionErrorRequestInProgress() throws Exception {
        logger.entering(CLASS_NAME, "actionErrorRequestInProgress");
        
        // Thrown straight to the caller without failing the running request, so this method does
        // not touch the request already in progress. No exiting log entry is written.
        throw new TimException(ResultCode.REQUEST_PENDING);
    }
    
    /**
     * See {@link AbstractContext#actionErrorWrongState()}.
     */
    @Override
    public void actionErrorWrongState() throws Exception {
        logger.entering(CLASS_NAME, "actionErrorWrongState");
        
        // Also thrown to the caller instead of being reported through failRunningRequest.
        throw new TimException(ResultCode.SIXML_WRONG_STATE);
    }
    
    /**
     * See {@link AbstractContext#actionErrorTimeout()}.
     */
    @Override
    public void actionErrorTimeout() throws Exception {
        logger.entering(CLASS_NAME, "actionErrorTimeout");
        
        // A missing reply is reported with the same code as a failed send.
        backend.failRunningRequest(new TimException(ResultCode.TIM_COMMUNICATION_FAILURE));
        
        logger.exiting(CLASS_NAME, "actionErrorTimeout");
    }
    
    /**
     * See {@link AbstractContext#actionErrorDisabledFeature()}.
     */
    @Override
    public void actionErrorDisabledFeature() throws Exception {
        logger.entering(CLASS_NAME, "actionErrorDisabledFeature");
        
        // Thrown to the caller, and no exiting log entry is written.
        throw new TimException(ResultCode.API_DISABLED_FEATURE);
    }
    
    /**
     * See {@link AbstractContext#actionArmTimeoutRequest()}.
     */
    @Override
    public void actionArmTimeoutRequest() throws Exception {
        // Any earlier task is cancelled before a new one is armed, so only the newest request can
        // time out. A TimerTask cannot be scheduled twice, so a new TaskTimeout is created each
        // time.
        logger.entering(CLASS_NAME, "actionArmTimeoutRequest");
        
        // Cancel old timeout task
        cancelTaskTimeout();
        
        // Create new timeout task
        taskTimeout = new TaskTimeout();
        
        // Execute timeout task after 30 seconds
        Backend.sharedTimer.schedule(taskTimeout, 30000L);
        
        // The request delay is a fixed 30000 ms, the same for every request type and independent
        // of the terminal settings.
        logger.exiting(CLASS_NAME, "actionArmTimeoutRequest");
    }
    
    /**
     * See {@link AbstractContext#actionArmTimeoutCommit()}.
     */
    @Override
    public void actionArmTimeoutCommit() throws Exception {
        // Uses the same cancel-and-replace steps as the request timeout, but the delay is the
        // configured commit timeout in seconds times 1000. A setting of 60 therefore schedules the
        // task 60000 ms later.
        logger.entering(CLASS_NAME, "actionArmTimeoutCommit");
        
        // Cancel old timeout task
        cancelTaskTimeout();
        
        // Create new timeout task
        taskTimeout = new TaskTimeout();
        
        // Execute timeout task after the configured commit timeout (seconds)
        Backend.sharedTimer.schedule(taskTimeout, backend.getTerminal().getSettings().getCommitTimeout() * 1000);
        
        logger.exiting(CLASS_NAME, "actionArmTimeoutCommit");
    }
    
    /**
     * See {@link AbstractContext#actionCancelTimeout()}.
     */
    @Override
    public void actionCancelTimeout() throws Exception {
        // Does nothing when no task is armed.
        logger.entering(CLASS_NAME, "actionCancelTimeout");
        
        // Cancel current timeout task
        cancelTaskTimeout();
        
        logger.exiting(CLASS_NAME, "actionCancelTimeout");
    }
    
    /**
     * See {@link AbstractContext#getTerminal()}.
     */
    @Override
    public Terminal getTerminal() {
        // Gives AbstractContext code the backend's terminal.
        return backend.getTerminal();
    }
    
    /**
     * Cancels the running timeout task
     */
    public void cancelTaskTimeout() {
        // Cancels and forgets the task. Because of the null check, repeated calls do nothing,
        // which dispose, both arm actions and the task itself depend on.
        if (taskTimeout != null) {
            // TimerTask.cancel stops a scheduled task that has not yet run. A run already in
            // progress still completes.
            taskTimeout.cancel();
            taskTimeout = null;
        }
    }
    
    /**
     * Inner class which represents the timeout task. The task is armed whenever a request is sent and fires if no response arrives in time.
     *
     */
    private class TaskTimeout extends TimerTask {
        
        /**
         * Runs the timeout task. If the timeout task runs, the state machine has not received any response within the specified time span.
         */
        @Override
        public void run() {
            // Cancel this timeout task
            cancelTaskTimeout();
            
            // Forward the information about the timeout
            try {
                // The task cancels itself first, so taskTimeout is already cleared when the event
                // runs. A timeout armed while handling the event is therefore not wiped out
                // afterwards. This runs on the shared Timer thread, not on the thread that sent
                // the request.
                eventTimeout();
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Exception while running TaskTimer", ex);
                // An exception from the timeout event moves the machine into ErrorState instead of
                // leaving run. An exception thrown out of a TimerTask would stop the shared Timer
                // thread.
                setState(new ErrorState(StateMachine.this));
            }
        }
    }
}
