/*
 * Implements the terminal backend over the Saferpay Payment API, supporting balance, commit,
 * rollback, several transaction types and alias requests, while the remaining terminal operations
 * throw API_FUNCTION_DISALLOWED. A supported call builds a Saferpay request object where one is
 * needed, stores it in the StateMachine and fires an event on it. Outgoing messages go through
 * sendRequest, which serializes them to JSON and runs them as HTTP POSTs on a one-thread executor.
 * Each reply is classified and passed to responseReceived, which gives the parsed JSON back to the
 * state machine as a response, error or invalid event. Synchronous methods arm a
 * SynchronousTerminalListener and fire the event under the state machine lock, then wait outside
 * that lock and return or rethrow what the listener captured. The state machine object guards
 * events and request setup, and the backend's own monitor guards the single pending HTTP request.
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
import com.velneria.timapi.TransactionData;
import com.velneria.timapi.TransactionRequest;
import com.velneria.timapi.TransactionResponse;
import com.velneria.timapi.VasCheckoutInformation;
import com.velneria.timapi.VasResult;
import com.velneria.timapi.constants.CounterType;
import com.velneria.timapi.constants.FunctionHint;
import com.velneria.timapi.constants.LoyaltyFunctionType;
import com.velneria.timapi.constants.ReceiptRequestType;
import com.velneria.timapi.constants.RequestType;
import com.velneria.timapi.constants.ResultCode;
import com.velneria.timapi.constants.SettingType;
import com.velneria.timapi.constants.TransactionType;
import com.velneria.timapi.constants.UpdateStatus;
import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.JsonReader;
import com.velneria.timapi.protocol.JsonWriter;
import com.velneria.timapi.protocol.SaferpayMessage;
import com.velneria.timapi.protocol.constants.saferpay.HttpPostCode;
import com.velneria.timapi.protocol.constants.saferpay.IdGenerator;
import com.velneria.timapi.protocol.constants.saferpay.StatusCode;
import com.velneria.timapi.protocol.saferpay.Options;
import com.velneria.timapi.protocol.saferpay.Recurring;
import com.velneria.timapi.protocol.saferpay.RegisterAlias;
import com.velneria.timapi.protocol.saferpay.Request_AuthorizeDirect;
import com.velneria.timapi.protocol.saferpay.Request_AuthorizeReferenced;
import com.velneria.timapi.protocol.saferpay.Request_Capture;
import com.velneria.timapi.protocol.saferpay.Request_InsertAlias;
import com.velneria.timapi.protocol.saferpay.Request_Refund;
import com.velneria.timapi.protocol.saferpay.Request_RefundDirect;
import com.velneria.timapi.receipts.CustomReceiptFormatter;
import com.velneria.timapi.receipts.CustomReceiptFormatter.TextType;
import com.velneria.timapi.receipts.ReceiptFormatter;
import com.velneria.timapi.statemachine.saferpay.ConvertTimApi2Saferpay;
import com.velneria.timapi.statemachine.saferpay.StateMachine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Level;

/**
 * Backend class using the Saferpay Payment API.
 */
public class BackendSaferpay extends Backend {
	/**
	 * Source class name passed to every logger entering/exiting call in this class.
	 */
	public final static String CLASS_NAME = BackendSaferpay.class
			.getName();
	/**
	 * Used both to encode request bodies and to decode reply bodies, so both directions of the
	 * exchange are UTF-8.
	 */
	private final static Charset charsetUtf8 = Charset.forName("UTF-8");
	
	/**
	 * Receives a reference to this backend while the object is still being constructed, because
	 * field initializers run before the constructor body; it is started only near the end of the
	 * constructor, after URL and credentials are set.
	 */
	private final StateMachine stateMachine = new StateMachine(this);
	/**
	 * Turns the event flow into blocking calls: synchronous methods call prepareWait before firing
	 * an event, waitForRequestCompleted afterwards, and then read its last exception or result.
	 * dispose sets it to null.
	 */
	private SynchronousTerminalListener synchronousRequest = new SynchronousTerminalListener();
	/**
	 * Next value handed out by consumeNextSequenceNumber; it starts at 1 and stays within
	 * 1..Integer.MAX_VALUE.
	 */
	private int nextSequenceNumber = 1;
	/**
	 * Base URL from the settings, normalized to end with '/' so that relative command paths are
	 * appended to it rather than replacing its last path segment.
	 */
	private URL urlServer = null;
	/**
	 * Inserted verbatim after 'Basic ' in the Authorization header of every request; no encoding
	 * is applied in this class.
	 */
	private String authCredentials = null; 
	/**
	 * The one HTTP request whose reply is still awaited, or null. Guarded by the backend's own
	 * monitor: sendRequest replaces and cancels it, dispose cancels it, and the worker clears it
	 * just before delivering its reply.
	 */
	private RunnableHttpRequest runnableHttpRequest = null;
	private CustomReceiptFormatter receiptFormatterBalance;
	private ReceiptFormatter receiptFormatterTransaction;
	/**
	 * A single worker thread, so HTTP requests run one after another in submission order; dispose
	 * shuts it down.
	 */
	private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	/**
	 * Transaction type of the latest transaction or transactionAsync call, read back through
	 * getRunningTransactionType.
	 */
	private TransactionType runningTransactionType = null;

	/**
	 * Sends a request to the Saferpay payment server over HTTP.
	 */
	private class RunnableHttpRequest implements Runnable {
		
		/**
		 * Absolute request URL, resolved once at construction from urlServer and the command path.
		 */
		private final URL url; // Server URL
		private final String content; // Content to be sent as UTF-8
		/**
		 * Set by cancel from another thread; run checks it before connecting, after writing the
		 * body and after reading the reply, and returns quietly at whichever check sees it.
		 */
		private boolean cancelled = false; 
		/**
		 * Assigned by run once the connection is opened, so cancel can disconnect it and make a
		 * blocked write or read end in an IOException.
		 */
		private HttpURLConnection connection = null; 
		
		/**
		 * Resolves the command against urlServer by standard relative URL rules: with base path
		 * /a/b/ the command c becomes /a/b/c. A malformed result is thrown as
		 * API_CONNECT_FAIL_TERMINAL, which sendRequest passes to its caller.
		 */
		public RunnableHttpRequest(String command, String content) throws TimException {
			try {
				this.url = new URL(urlServer, command);
			} catch (MalformedURLException e) {
				throw new TimException(ResultCode.API_CONNECT_FAIL_TERMINAL);
			}
			this.content = content;
		}

		/**
		 * Called from another thread, to stop waiting for the server.
		 */
		synchronized public void cancel() {
			// The flag is set before the disconnect so that, even when the connection is not
			// opened yet, run returns at its next check.
			cancelled = true;
			if (connection != null) {
				connection.disconnect();
			}
		}
		
		/**
		 * Called by the executor. Sends request and waits for a response.
		 */
		@Override
		public void run() {
			// A request cancelled while it was queued behind another on the executor never opens a
			// connection.
			if (cancelled)
				return;
			try {
				logger.info("URL: " + url);
				connection = (HttpURLConnection) url.openConnection();
				// Do not use keep-alive connections
				connection.setRequestProperty("connection", "close");				
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				connection.setRequestProperty("Accept", "application/json");
				// The stored credentials go into every request; an authentication failure status
				// from the server is mapped to SIXML_INVALID_REQUEST further down.
				connection.setRequestProperty("Authorization", "Basic " + authCredentials);
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setUseCaches(false); // Receive fresh data

				OutputStream os = connection.getOutputStream();
				// The body is written as UTF-8 bytes; the reply status and headers are read
				// through getResponseCode and the getters below.
				os.write(content.getBytes(charsetUtf8));

				// Checked again after the body is sent and before blocking on the reply.
				if (cancelled)
					return;
	
				// HTTP codes that StatusCode does not know become null here, and null is treated
				// as an invalid request below.
				StatusCode statusCode = StatusCode.withValueIfValid(connection.getResponseCode());
				logger.info("Status Code " + statusCode);
				logger.info("Content length " + connection.getContentLength());
				logger.info("Content type " + connection.getContentType());
				
				ResultCode errorCode = ResultCode.OK;
				byte [] bytes;
				String contentType = connection.getContentType();
				// Only a JSON reply carries a usable body. A header such as 'application/json;
				// charset=utf-8' passes because only the trimmed part before the first ';' is
				// compared. A missing or different content type yields an empty body with
				// SIXML_INVALID_REQUEST.
				if (contentType != null && contentType.split(";")[0].trim().equals("application/json")) {
					// The OK status reads the normal input stream; every other status reads the
					// error stream, where HttpURLConnection exposes the body of error replies.
					if (StatusCode.OK == statusCode)
						bytes = readAll(connection.getInputStream());
					else
						bytes = readAll(connection.getErrorStream());
					
					// The listed statuses mark the reply as an invalid request. Any other
					// recognized status keeps errorCode at OK, so its body reaches the state
					// machine as a normal response.
					if (statusCode != null) {
						switch(statusCode) {
						case NOT_ACCEPTABLE:
						case AUTHENTICATION_FAILED:
						case INTERNAL_ERROR:
						case ACCESS_DENIED:
						case VALIDATION_ERROR:
						case UNSUPPORTED_MEDIA_TYPE: 
						case REQUEST_FAILED: 
							errorCode = ResultCode.SIXML_INVALID_REQUEST;
							break;
						default:
							break;
						}
					} else {
						errorCode = ResultCode.SIXML_INVALID_REQUEST;
					}
				} else {
					bytes = new byte[0];
					errorCode = ResultCode.SIXML_INVALID_REQUEST;
				}
				// A cancel that arrived while the reply was being read drops the reply here.
				if (cancelled)
					return;
				
				// Do not cancel from this time on
				synchronized (BackendSaferpay.this) {
					// Clearing the pending slot under the backend lock stops sendRequest and
					// dispose from cancelling this request once its reply is being delivered. The
					// lock is released before responseReceived takes the state machine lock, so
					// this thread never holds both.
					runnableHttpRequest = null;
				}
	
				// Runs on the executor thread; responseReceived blocks until it can take the state
				// machine lock, which a caller setting up a request may still hold.
				responseReceived(errorCode, bytes);
			} catch (IOException e) {
				// Any I/O failure, including one raised after a cancel disconnects the connection,
				// ends here. A request that was cancelled and replaced is dropped silently;
				// otherwise the failure is reported as API_INVALID_ANSWER with an empty body,
				// after the pending request is released.
				logger.log(Level.SEVERE, "Failed sending request to server", e);
				synchronized (BackendSaferpay.this) {
					if (runnableHttpRequest != this)
						return;
					runnableHttpRequest = null;
				}
				responseReceived(ResultCode.API_INVALID_ANSWER,  new byte[0]);
			}
		}
		
	};
	
	/**
	 * Create backend.
	 * 
	 * @param terminal network parameters must be set
	 */
	public BackendSaferpay(Terminal terminal) {
		super(terminal);
		// The receipt formatters are built first and depend on no other field, so they are ready
		// for the getReceiptFormatter getters right away.
		createReceiptFormatterTransaction();
		createReceiptFormatterBalance();
		// The same setting is parsed with Long.parseLong for every authorize and direct refund
		// request, so those calls need it to be numeric.
		setTerminalId(getTerminal().getSettings()
				.getSaferpayTerminalId());
		try {
			String urlFromConfiguration = getTerminal().getSettings().getSaferpayBaseUrl();
			// make sure it ends with a slash
			if (urlFromConfiguration.charAt(urlFromConfiguration.length() - 1) != '/') {
				urlFromConfiguration += '/';
			}
			urlServer = new URL(urlFromConfiguration);
		} catch (MalformedURLException e) {
			// A malformed base URL aborts construction with IllegalArgumentException before the
			// state machine is started or any listener is added.
			throw new IllegalArgumentException("Invalid URL");
		}
		authCredentials = terminal.getSettings().getSaferpayCredentials();

		// Report terminal disconnected by default.
		setDisconnectedTerminalStatus();
		
		// Started only after the URL, credentials and terminal status are in place.
		stateMachine.start();
		
		// Listener used to provide synchronous request
		addListener(synchronousRequest);
	}

	/**
	 * Dispose backend. (Stop & clear state machine.)
	 */
	@Override
	public void dispose() {
		logger.entering(CLASS_NAME, "dispose");
		
		// Base disposal, state machine disposal and dropping the synchronous listener all happen
		// under the state machine lock, so no request setup and no reply delivery can interleave
		// with them.
		synchronized (stateMachine) {
			super.dispose();
			
			stateMachine.dispose();
			synchronousRequest = null;
		}
		// The pending HTTP request is cancelled in a separate block under the backend lock, not
		// nested inside the state machine lock; its worker then finds it is no longer pending and
		// delivers nothing.
		synchronized (this) {
			if (runnableHttpRequest != null) {
				runnableHttpRequest.cancel();
				runnableHttpRequest = null;
			}
		}
		// shutdownNow interrupts the worker and discards queued requests; it runs last, after the
		// cancel above has already flagged the pending request.
		scheduler.shutdownNow();
		
		logger.exiting(CLASS_NAME, "dispose");
	}

	/**
	 * Not supported with Payment API.
	 */
	@Override
	public ActivateResponse activate() throws TimException {
		// Rejected operations throw before touching the running request or the state machine, so
		// the backend stays usable after a caller catches API_FUNCTION_DISALLOWED.
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}
	
	/**
	 * Not supported with Payment API.
	 */
	@Override
	public void activateAsync() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * Not supported with Payment API.
	 */
	@Override
	public void applicationInformation() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * Not supported with Payment API.
	 */
	@Override
	public void applicationInformationAsync() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * Runs a balance request through the state machine and waits for its completion.
	 */
	@Override
	public BalanceResponse balance() throws TimException {
		logger.entering(CLASS_NAME, "balance");
		
		// A second request while one is still running is refused with REQUEST_PENDING before
		// anything is changed.
		if (hasRunningRequest()) {
			throw new TimException(ResultCode.REQUEST_PENDING);
		}
		
		synchronized (stateMachine) {
			// Arming the listener, marking the running request and firing the event all happen
			// under the state machine lock. responseReceived needs the same lock, so no reply can
			// be delivered before the listener is ready.
			synchronousRequest.prepareWait(RequestType.BALANCE);
			setRunningRequest(RequestType.BALANCE);
			try {
				stateMachine.eventBalance();
			} catch (TimException te) {
				// failRunningRequest reports the error for the request just marked as running, so
				// listeners see the failure before the exception reaches the caller.
				failRunningRequest(te);
				throw te;
			} catch (Throwable t) {
				// Other throwables are reported to listeners as SIXML_GENERAL_ERROR while the
				// original is rethrown; Java's precise rethrow allows rethrowing the Throwable
				// because the try block can only throw TimException or unchecked ones.
				failRunningRequest(new TimException(
						ResultCode.SIXML_GENERAL_ERROR));
				throw t;
			}
		}

		// The wait happens after the lock is released: responseReceived must take that lock to
		// deliver the reply, so waiting inside it would block the reply.
		synchronousRequest.waitForRequestCompleted();

		// An exception captured by the listener is rethrown on the calling thread; otherwise the
		// balance result stored by the listener is returned.
		if (synchronousRequest.getLastException() != null) {
			throw synchronousRequest.getLastException();
		}
		logger.exiting(CLASS_NAME, "balance");
		return synchronousRequest.getLastBalanceResposne();
	}

	/**
	 * @see #balance()
	 */
	@Override
	public void balanceAsync() throws TimException {
		logger.entering(CLASS_NAME, "balanceAsync");
		// Same setup as balance but without arming or waiting on the synchronous listener; the
		// result reaches registered listeners only.
		synchronized (stateMachine) {
			setRunningRequest(RequestType.BALANCE);
			try {
				stateMachine.eventBalance();
			} catch (TimException te) {
				failRunningRequest(te);
				throw te;
			} catch (Throwable t) {
				failRunningRequest(new TimException(
						ResultCode.SIXML_GENERAL_ERROR));
				throw t;
			}
		}
		logger.exiting(CLASS_NAME, "balanceAsync");
	}

	/**
	 * Not supported by the Saferpay backend.
	 */
	@Override
	public void cancel() throws TimException {
		// Because cancel is rejected, an in-flight HTTP request is abandoned only when sendRequest
		// replaces it or dispose cancels it.
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * @see #cancel()
	 */
	@Override
	public void cancel(boolean cancelAtCurrentStep, boolean finishCurrentEMVTransaction) throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * Not applicable for Saferpay backend.
	 */
	@Override
	public void changeSettings(Map<SettingType, String> settings) throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}
	
	/**
	 * @see #changeSettings(Map)
	 */
	@Override
	public void changeSettingsAsync(Map<SettingType, String> settings) throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * Commit transaction.
	 */
	@Override
	public void commit() throws TimException {
		logger.entering(CLASS_NAME, "commit");
		if (hasRunningRequest()) {
			throw new TimException(ResultCode.REQUEST_PENDING);
		}
		synchronized (stateMachine) {
			// Same pattern as balance: arm the listener, mark COMMIT as running and fire the event
			// under the lock, then wait outside it.
			synchronousRequest.prepareWait(RequestType.COMMIT);
			setRunningRequest(RequestType.COMMIT);
			try {
				stateMachine.eventCommit();
			} catch (TimException te) {
				failRunningRequest(te);
				throw te;
			} catch (Throwable t) {
				failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
				throw t;
			}
		}

		synchronousRequest.waitForRequestCompleted();

		// commit returns nothing, so only an exception captured by the listener is surfaced.
		if (synchronousRequest.getLastException() != null) {
			throw synchronousRequest.getLastException();
		}
		logger.exiting(CLASS_NAME, "commit");
	}

	/**
	 * @see #commit()
	 */
	@Override
	public void commitAsync() throws TimException {
		logger.entering(CLASS_NAME, "commitAsync");
		// Fires the commit event without waiting; completion or failure goes to the registered
		// listeners.
		synchronized (stateMachine) {
			setRunningRequest(RequestType.COMMIT);
			try {
				stateMachine.eventCommit();
			} catch (TimException te) {
				failRunningRequest(te);
				throw te;
			} catch (Throwable t) {
				failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
				throw t;
			}
		}
		logger.exiting(CLASS_NAME, "commitAsync");
	}

	/**
	 * Not applicable for Saferpay backend.
	 */
	@Override
	public PrintData commit(Amount amount) throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * @see #commit(Amount)
	 */
	@Override
	public void commitAsync(Amount amount) throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * Not supported with Payment API.
	 */
	@Override
	public void connect() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * @see #connect()
	 */
	@Override
	public void connectAsync() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * Not applicable for Saferpay backend.
	 */
	@Override
	public Counters counterRequest(CounterType counterType) throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * @see #counterRequest(CounterType)
	 */
	@Override
	public void counterRequestAsync(CounterType counterType) throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * (Not available with Payment API backend.)
	 */
	@Override
	public DeactivateResponse deactivate() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * @see #deactivate()
	 */
	@Override
	public void deactivateAsync() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * (Not available with Payment API backend.)
	 */
	@Override
	public void disconnect() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * @see #disconnect()
	 */
	@Override
	public void disconnectAsync() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * Not applicable for Saferpay backend.
	 */
	@Override
	public PrintData dccRates() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * @see #dccRates()
	 */
	@Override
	public void dccRatesAsync() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * Not applicable for Saferpay backend.
	 */
	@Override
	public HardwareInformationResponse hardwareInformation() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * Not supported with Payment API.
	 */
	@Override
	public void hardwareInformationAsync() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * Not supported with Payment API.
	 */
	@Override
	public CardData initTransaction(boolean showOnPinPad,
			Amount amount, FunctionHint functionHint) throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * @see #initTransaction(boolean, Amount, FunctionHint)
	 */
	@Override
	public void initTransactionAsync(boolean showOnPinPad, Amount amount, FunctionHint functionHint)
			throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * Not supported with Payment API.
	 */
	@Override
	public void login() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * @see #login()
	 */
	@Override
	public void loginAsync() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * Not supported with Payment API.
	 */
	@Override
	public void logout() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * @see #logout()
	 */
	@Override
	public void logoutAsync() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * Not supported with Payment API.
	 */
	@Override
	public void reboot() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * @see #reboot()
	 */
	@Override
	public void rebootAsync() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * Not supported with Payment API.
	 */
	@Override
	public ReconciliationResponse reconciliation() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * Not supported with Payment API.
	 */
	@Override
	public void reconciliationAsync() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * Not supported with Payment API.
	 */
	@Override
	public ReceiptRequestResponse receiptRequest(ReceiptRequestType reqType) throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * Not supported with Payment API.
	 */
	@Override
	public void receiptRequestAsync(ReceiptRequestType reqType) throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * Not applicable for Saferpay backend.
	 */
	@Override
	public PrintData reconfig() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * Not applicable for Saferpay backend.
	 */
	@Override
	public void reconfigAsync() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * Roll back the last transaction.
	 */
	@Override
	public PrintData rollback() throws TimException {
		logger.entering(CLASS_NAME, "rollback");

		if (hasRunningRequest()) {
			throw new TimException(ResultCode.REQUEST_PENDING);
		}

		synchronized (stateMachine) {
			// Same pattern as commit, with ROLLBACK as the running request type.
			synchronousRequest.prepareWait(RequestType.ROLLBACK);
			setRunningRequest(RequestType.ROLLBACK);
			try {
				stateMachine.eventRollback();
			} catch (TimException te) {
				failRunningRequest(te);
				throw te;
			} catch (Throwable t) {
				failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
				throw t;
			}
		}

		synchronousRequest.waitForRequestCompleted();

		if (synchronousRequest.getLastException() != null) {
			throw synchronousRequest.getLastException();
		}

		logger.exiting(CLASS_NAME, "rollback");
		// No print data is produced for a rollback here; failures arrive through the listener's
		// last exception above.
		return null;
	}

	/**
	 * @see #rollback()
	 */
	@Override
	public void rollbackAsync() throws TimException {
		logger.entering(CLASS_NAME, "rollbackAsync");
		// Fires the rollback event without waiting; the outcome goes to the registered listeners.
		synchronized (stateMachine) {
			setRunningRequest(RequestType.ROLLBACK);
			try {
				stateMachine.eventRollback();
			} catch (TimException te) {
				failRunningRequest(te);
				throw te;
			} catch (Throwable t) {
				failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
				throw t;
			}
		}
		logger.exiting(CLASS_NAME, "rollbackAsync");
	}

	/**
	 * Not supported with Payment API.
	 */
	@Override
	public UpdateStatus softwareUpdate() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * Not supported with Payment API.
	 */
	@Override
	public void softwareUpdateAsync() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * Not supported with Payment API.
	 */
	@Override
	public SystemInformationResponse systemInformation() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * Not supported with Payment API.
	 */
	@Override
	public void systemInformationAsync() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * Supports PURCHASE, PRE_AUTHORIZATION, and RESERVATION with AuthorizeDirect or AuthorizeReferenced, CREDIT with 
	 * Refund or RefundDirect, FINALIZE_PURCHASE and PURCHASE_RESERVATION with Capture, and CANCEL_RESERVATION with Cancel.
	 */
	@Override
	public TransactionResponse transaction(TransactionType transactionType, Amount amount) throws TimException {
		logger.entering(CLASS_NAME, "transaction", new Object[]{ transactionType, amount });
		
		// Wraps the amount together with the terminal's current TransactionData, which must carry
		// the alias or reference the chosen transaction type needs.
		TransactionRequest r = new TransactionRequest();
		r.setTransactionData(getTerminal().getTransactionData());
		r.setAmount(amount);
		
		TransactionResponse tr = transaction(transactionType, r);
		
		logger.exiting(CLASS_NAME, "transaction");
		return tr;
	}
	
	/**
	 * Picks the request by transaction type and by what TransactionData holds, then fires the
	 * matching event and blocks until the listener reports completion. When both an alias and a
	 * reference are present, the alias path is taken.
	 */
	@Override
	public TransactionResponse transaction(TransactionType transactionType, TransactionRequest transactionRequest) throws TimException {
		logger.entering(CLASS_NAME, "transaction(TransactionType,TransactionRequest)", new Object[]{ transactionType, transactionRequest });
		if (hasRunningRequest()) {
			throw new TimException(ResultCode.REQUEST_PENDING);
		}
		// Recorded before the TransactionData checks, so it holds the latest requested type even
		// when the call then throws.
		this.runningTransactionType = transactionType;

		TransactionData transactionData = transactionRequest.getTransactionData();
		// Missing TransactionData is thrown as IllegalArgumentException before the state machine
		// is touched.
		if (transactionData == null) {
			throw new IllegalArgumentException("TransactionData is null");
		}
		Amount amount = transactionRequest.getAmount();
		
		switch (transactionType) {
		
		case RESERVATION:
		case PURCHASE: 
		case PRE_AUTHORIZATION: {
			// Use the Saferpay alias if one is provided.
			if (transactionData.getSaferpayAlias() != null) {
				Request_AuthorizeDirect req = new Request_AuthorizeDirect();
				// Long.parseLong throws NumberFormatException for a non-numeric terminal id; this
				// happens before the running request is set, so nothing needs to be failed.
				req.setTerminalId(Long.parseLong(getTerminal().getSettings().getSaferpayTerminalId()));
				req.setPayment(ConvertTimApi2Saferpay.createPayment(amount));
				req.setPaymentMeans(ConvertTimApi2Saferpay.createPaymentMeans(transactionData));
				if (transactionData.getSaferpayRecurring()) {
					Recurring recurring = new Recurring();
					recurring.setInitial(true);
					req.getPayment().setRecurring(recurring);
				}
				// Only RESERVATION sets the preAuth option; PURCHASE and PRE_AUTHORIZATION send
				// the request without it. Example: a RESERVATION with recurring set carries both
				// Recurring(initial=true) and Options(preAuth=true).
				if (transactionType == TransactionType.RESERVATION) {
					Options opts = new Options();
					opts.setPreAuth(true);
					req.getPayment().setOptions(opts);
				}
				synchronized (stateMachine) {
					// The type is handed to setFailTransactionType, and the referenced-authorize
					// slot is cleared so the state machine holds only this path's request.
					setFailTransactionType(transactionType);
					stateMachine.setRequestAuthorizeDirect(req);
					stateMachine.setRequestAuthorizeReferenced(null);
					synchronousRequest.prepareWait(RequestType.TRANSACTION);
					setRunningRequest(RequestType.TRANSACTION);
					try {
						// PURCHASE fires the Commit variant of the event; RESERVATION and
						// PRE_AUTHORIZATION fire the plain one.
						if (transactionType == TransactionType.PURCHASE) {
							stateMachine.eventAuthorizeDirectCommit();
						} else {
							stateMachine.eventAuthorizeDirect();
						}
					} catch (TimException te) {
						failRunningRequest(te);
						throw te;
					} catch (Throwable t) {
						failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
						throw t;
					}
				}
			} else {
				// Without an alias a Saferpay transaction reference number is required.
				if ((transactionData.getSixTrxRefNum()) == null) {
					throw new IllegalArgumentException("Both SaferpayAlias and SixTrxRefNum are null");
				}
				Request_AuthorizeReferenced req = new Request_AuthorizeReferenced();
				req.setTerminalId(Long.parseLong(getTerminal().getSettings().getSaferpayTerminalId()));
				req.setPayment(ConvertTimApi2Saferpay.createPayment(amount));
				// The reference string is converted to a Saferpay transaction reference; a null
				// transaction id means the string could not be read as one, and the call fails
				// before any state is touched.
				req.setTransactionReference(ConvertTimApi2Saferpay.createTransactionReference(transactionData.getSixTrxRefNum()));
				if (req.getTransactionReference().getTransactionId() == null) {
					throw new IllegalArgumentException("SixTrxRefNum is not a Saferpay Transaction Reference Number");
				}
				if (transactionData.getSaferpayRecurring()) {
					Recurring recurring = new Recurring();
					recurring.setInitial(true);
					req.getPayment().setRecurring(recurring);
				}
				if (transactionType == TransactionType.RESERVATION) {
					Options opts = new Options();
					opts.setPreAuth(true);
					req.getPayment().setOptions(opts);
				}
				synchronized (stateMachine) {
					setFailTransactionType(transactionType);
					stateMachine.setRequestAuthorizeDirect(null);
					stateMachine.setRequestAuthorizeReferenced(req);
					synchronousRequest.prepareWait(RequestType.TRANSACTION);
					setRunningRequest(RequestType.TRANSACTION);
					try {
						if (transactionType == TransactionType.PURCHASE) {
							stateMachine.eventAuthorizeReferencedCommit();
						} else {
							stateMachine.eventAuthorizeReferenced();
						}
					} catch (TimException te) {
						failRunningRequest(te);
						throw te;
					} catch (Throwable t) {
						failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
						throw t;
					}
				}
			}
			
			// Shared wait for both authorize paths, reached only when the event was fired without
			// throwing.
			synchronousRequest.waitForRequestCompleted();
			if (synchronousRequest.getLastException() != null) {
				throw synchronousRequest.getLastException();
			}
			logger.exiting(CLASS_NAME, "transaction");
			return synchronousRequest.getLastTransactionResponse();
		}
		
		case CREDIT: {
			// CREDIT follows the authorize branch: with an alias a RefundDirect with payment means
			// is sent, otherwise a Refund against a reference taken from SixTrxRefNum.
			if (transactionData.getSaferpayAlias() != null) {
				Request_RefundDirect req = new Request_RefundDirect();
				req.setTerminalId(Long.parseLong(getTerminal().getSettings().getSaferpayTerminalId()));
				req.setRefund(ConvertTimApi2Saferpay.createRefund(amount));
				req.setPaymentMeans(ConvertTimApi2Saferpay.createPaymentMeans(transactionData));
				synchronized (stateMachine) {
					setFailTransactionType(transactionType);
					stateMachine.setRequestRefundDirect(req);
					stateMachine.setRequestRefund(null);
					synchronousRequest.prepareWait(RequestType.TRANSACTION);
					setRunningRequest(RequestType.TRANSACTION);
					try {
						stateMachine.eventRefundDirect();
					} catch (TimException te) {
						failRunningRequest(te);
						throw te;
					} catch (Throwable t) {
						failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
						throw t;
					}
				}
			} else {
				// Without an alias a Saferpay transaction reference number is required.
				if ((transactionData.getSixTrxRefNum()) == null) {
					throw new IllegalArgumentException("Both SaferpayAlias and SixTrxRefNum are null");
				}
				Request_Refund req = new Request_Refund();
				req.setRefund(ConvertTimApi2Saferpay.createRefund(amount));
				// Here the reference is read as a capture reference, not as a transaction
				// reference as in the authorize branch.
				req.setCaptureReference(ConvertTimApi2Saferpay.createCaptureReference(transactionData.getSixTrxRefNum()));
				if (req.getCaptureReference().getTransactionId() == null) {
					throw new IllegalArgumentException("SixTrxRefNum is not a Saferpay Transaction Reference Number");
				}
				synchronized (stateMachine) {
					setFailTransactionType(transactionType);
					// The direct refund slot is cleared so the state machine holds only this
					// refund request.
					stateMachine.setRequestRefundDirect(null);
					stateMachine.setRequestRefund(req);
					synchronousRequest.prepareWait(RequestType.TRANSACTION);
					setRunningRequest(RequestType.TRANSACTION);
					try {
						stateMachine.eventRefundReferenced();
					} catch (TimException te) {
						failRunningRequest(te);
						throw te;
					} catch (Throwable t) {
						failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
						throw t;
					}
				}
			}
			
			synchronousRequest.waitForRequestCompleted();
			if (synchronousRequest.getLastException() != null) {
				throw synchronousRequest.getLastException();
			}
			logger.exiting(CLASS_NAME, "transaction");
			return synchronousRequest.getLastTransactionResponse();
		}
		
		case FINALIZE_PURCHASE:
		case PURCHASE_RESERVATION: {
			// Capture needs the reference itself; an alias alone is not accepted for these types.
			if ((transactionData.getSixTrxRefNum()) == null) {
				throw new IllegalArgumentException("SixTrxRefNum is null");
			}
			synchronized (stateMachine) {
				setFailTransactionType(transactionType);
				synchronousRequest.prepareWait(RequestType.TRANSACTION);
				setRunningRequest(RequestType.TRANSACTION);
				try {
					// Unlike the branches above, the Capture request is built after the running
					// request is set and inside the try, so a failure converting the amount is
					// also reported through failRunningRequest.
					Request_Capture req = new Request_Capture();
					req.setAmount(ConvertTimApi2Saferpay.convertAmount(amount));
					stateMachine.setRequestCapture(req);
					// The raw reference string is handed over for lookup rather than converted
					// here; only the amount goes into the capture request.
					stateMachine.setLookupTransactionReference(transactionData.getSixTrxRefNum());
					stateMachine.eventCaptureTransaction();
				} catch (TimException te) {
					failRunningRequest(te);
					throw te;
				} catch (Throwable t) {
					failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
					throw t;
				}
			}

			synchronousRequest.waitForRequestCompleted();
			if (synchronousRequest.getLastException() != null) {
				throw synchronousRequest.getLastException();
			}
			logger.exiting(CLASS_NAME, "transaction");
			return synchronousRequest.getLastTransactionResponse();
		}
		
		case CANCEL_RESERVATION: {
			// Cancelling likewise requires the reference; an alias alone is not accepted.
			if ((transactionData.getSixTrxRefNum()) == null) {
				throw new IllegalArgumentException("SixTrxRefNum is null");
			}
			synchronized (stateMachine) {
				setFailTransactionType(transactionType);
				synchronousRequest.prepareWait(RequestType.TRANSACTION);
				setRunningRequest(RequestType.TRANSACTION);
				try {
					// Only the reference is handed over; no request object is built for a cancel
					// in this class.
					stateMachine.setLookupTransactionReference(transactionData.getSixTrxRefNum());
					stateMachine.eventCancel();
				} catch (TimException te) {
					failRunningRequest(te);
					throw te;
				} catch (Throwable t) {
					failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
					throw t;
				}
			}
	
			synchronousRequest.waitForRequestCompleted();
			if (synchronousRequest.getLastException() != null) {
				throw synchronousRequest.getLastException();
			}
			logger.exiting(CLASS_NAME, "transaction");
			return synchronousRequest.getLastTransactionResponse();
		}
		
		default: {
			// Any other type is rejected here, after runningTransactionType has already been set
			// to it.
			throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
		}
		}
	}

	/**
	 * @see #transaction(TransactionType, Amount)
	 */
	@Override
	public void transactionAsync(TransactionType transactionType, Amount amount) throws TimException {
		logger.entering(CLASS_NAME, "transactionAsync", new Object[]{ transactionType, amount });
		
		// Same wrapping as the blocking overload, delegating to the non-blocking transactionAsync.
		TransactionRequest r = new TransactionRequest();
		r.setTransactionData(getTerminal().getTransactionData());
		r.setAmount(amount);
		
		transactionAsync(transactionType, r);
		
		logger.exiting(CLASS_NAME, "transactionAsync");
	}
	
	/**
	 * @see #transactionAsync(TransactionType, Amount)
	 */
	@Override
	public void transactionAsync(TransactionType transactionType, TransactionRequest transactionRequest) throws TimException {
		logger.entering(CLASS_NAME, "transactionAsync", new Object[]{ transactionType, transactionRequest });
		// Same validation and request building as transaction, without prepareWait and without
		// waiting; the outcome is reported to listeners only.
		if (hasRunningRequest()) {
			throw new TimException(ResultCode.REQUEST_PENDING);
		}
		this.runningTransactionType = transactionType;
		
		TransactionData transactionData = transactionRequest.getTransactionData();
		if (transactionData == null) {
			throw new IllegalArgumentException("TransactionData is null");
		}
		Amount amount = transactionRequest.getAmount();
		
		switch (transactionType) {
		
		case RESERVATION:
		case PURCHASE: 
		case PRE_AUTHORIZATION: {
			// Use the Saferpay alias if one is provided.
			if (transactionData.getSaferpayAlias() != null) {
				Request_AuthorizeDirect req = new Request_AuthorizeDirect();
				req.setTerminalId(Long.parseLong(getTerminal().getSettings().getSaferpayTerminalId()));
				req.setPayment(ConvertTimApi2Saferpay.createPayment(amount));
				req.setPaymentMeans(ConvertTimApi2Saferpay.createPaymentMeans(transactionData));
				if (transactionData.getSaferpayRecurring()) {
					Recurring recurring = new Recurring();
					recurring.setInitial(true);
					req.getPayment().setRecurring(recurring);
				}
				if (transactionType == TransactionType.RESERVATION) {
					Options opts = new Options();
					opts.setPreAuth(true);
					req.getPayment().setOptions(opts);
				}
				synchronized (stateMachine) {
					// As in the blocking variant, the type goes to setFailTransactionType and the
					// other authorize slot is cleared before the event fires.
					setFailTransactionType(transactionType);
					stateMachine.setRequestAuthorizeDirect(req);
					stateMachine.setRequestAuthorizeReferenced(null);
					setRunningRequest(RequestType.TRANSACTION);
					try {
						if (transactionType == TransactionType.PURCHASE) {
							stateMachine.eventAuthorizeDirectCommit();
						} else {
							stateMachine.eventAuthorizeDirect();
						}
					} catch (TimException te) {
						failRunningRequest(te);
						throw te;
					} catch (Throwable t) {
						failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
						throw t;
					}
				}
			} else {
				// Without an alias a Saferpay transaction reference number is required.
				if ((transactionData.getSixTrxRefNum()) == null) {
					throw new IllegalArgumentException("Both SaferpayAlias and SixTrxRefNum are null");
				}
				Request_AuthorizeReferenced req = new Request_AuthorizeReferenced();
				req.setTerminalId(Long.parseLong(getTerminal().getSettings().getSaferpayTerminalId()));
				req.setPayment(ConvertTimApi2Saferpay.createPayment(amount));
				req.setTransactionReference(ConvertTimApi2Saferpay.createTransactionReference(transactionData.getSixTrxRefNum()));
				if (req.getTransactionReference().getTransactionId() == null) {
					throw new IllegalArgumentException("SixTrxRefNum is not a Saferpay Transaction Reference Number");
				}
				if (transactionData.getSaferpayRecurring()) {
					Recurring recurring = new Recurring();
					recurring.setInitial(true);
					req.getPayment().setRecurring(recurring);
				}
				if (transactionType == TransactionType.RESERVATION) {
					Options opts = new Options();
					opts.setPreAuth(true);
					req.getPayment().setOptions(opts);
				}
				synchronized (stateMachine) {
					setFailTransactionType(transactionType);
					stateMachine.setRequestAuthorizeDirect(null);
					stateMachine.setRequestAuthorizeReferenced(req);
					setRunningRequest(RequestType.TRANSACTION);
					try {
						if (transactionType == TransactionType.PURCHASE) {
							stateMachine.eventAuthorizeReferencedCommit();
						} else {
							stateMachine.eventAuthorizeReferenced();
						}
					} catch (TimException te) {
						failRunningRequest(te);
						throw te;
					} catch (Throwable t) {
						failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
						throw t;
					}
				}
			}
			// break instead of return: the async variant continues to the exit log once the event
			// is fired.
			break;
		}
		
		case CREDIT: {
			if (transactionData.getSaferpayAlias() != null) {
				Request_RefundDirect req = new Request_RefundDirect();
				req.setTerminalId(Long.parseLong(getTerminal().getSettings().getSaferpayTerminalId()));
				req.setRefund(ConvertTimApi2Saferpay.createRefund(amount));
				req.setPaymentMeans(ConvertTimApi2Saferpay.createPaymentMeans(transactionData));
				synchronized (stateMachine) {
					setFailTransactionType(transactionType);
					stateMachine.setRequestRefundDirect(req);
					stateMachine.setRequestRefund(null);
					setRunningRequest(RequestType.TRANSACTION);
					try {
						stateMachine.eventRefundDirect();
					} catch (TimException te) {
						failRunningRequest(te);
						throw te;
					} catch (Throwable t) {
						failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
						throw t;
					}
				}
			} else {
				// Without an alias a Saferpay transaction reference number is required.
				if ((transactionData.getSixTrxRefNum()) == null) {
					throw new IllegalArgumentException("Both SaferpayAlias and SixTrxRefNum are null");
				}
				Request_Refund req = new Request_Refund();
				req.setRefund(ConvertTimApi2Saferpay.createRefund(amount));
				req.setCaptureReference(ConvertTimApi2Saferpay.createCaptureReference(transactionData.getSixTrxRefNum()));
				// As in the blocking variant, an unreadable reference fails the call before the
				// running request is set.
				if (req.getCaptureReference().getTransactionId() == null) {
					throw new IllegalArgumentException("SixTrxRefNum is not a Saferpay Transaction Reference Number");
				}
				synchronized (stateMachine) {
					setFailTransactionType(transactionType);
					stateMachine.setRequestRefundDirect(null);
					stateMachine.setRequestRefund(req);
					setRunningRequest(RequestType.TRANSACTION);
					try {
						stateMachine.eventRefundReferenced();
					} catch (TimException te) {
						failRunningRequest(te);
						throw te;
					} catch (Throwable t) {
						failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
						throw t;
					}
				}
			}
			break;
		}
		
		case FINALIZE_PURCHASE:
		case PURCHASE_RESERVATION: {
			if ((transactionData.getSixTrxRefNum()) == null) {
				throw new IllegalArgumentException("SixTrxRefNum is null");
			}
			synchronized (stateMachine) {
				setFailTransactionType(transactionType);
				// As in transaction, the capture request is built inside the try so that
				// conversion errors fail the running request.
				setRunningRequest(RequestType.TRANSACTION);
				try {
					Request_Capture req = new Request_Capture();
					req.setAmount(ConvertTimApi2Saferpay.convertAmount(amount));
					stateMachine.setRequestCapture(req);
					stateMachine.setLookupTransactionReference(transactionData.getSixTrxRefNum());
					stateMachine.eventCaptureTransaction();
				} catch (TimException te) {
					failRunningRequest(te);
					throw te;
				} catch (Throwable t) {
					failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
					throw t;
				}
			}
			break;
		}
		
		case CANCEL_RESERVATION: {
			if ((transactionData.getSixTrxRefNum()) == null) {
				throw new IllegalArgumentException("SixTrxRefNum is null");
			}
			synchronized (stateMachine) {
				setFailTransactionType(transactionType);
				setRunningRequest(RequestType.TRANSACTION);
				try {
					// The reference is stored before eventCancel fires, so it is in place when the
					// state machine handles the event.
					stateMachine.setLookupTransactionReference(transactionData.getSixTrxRefNum());
					stateMachine.eventCancel();
				} catch (TimException te) {
					failRunningRequest(te);
					throw te;
				} catch (Throwable t) {
					failRunningRequest(new TimException(ResultCode.SIXML_GENERAL_ERROR));
					throw t;
				}
			}
			break;
		}
		
		default: {
			throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
		}
		}
		
		logger.exiting(CLASS_NAME, "transactionAsync", new Object[]{ transactionType, transactionRequest });
	}
	
	/**
	 * Not supported by Payment API.
	 */
	@Override
	public TransactionResponse transactionTip(TransactionType transactionType, Amount amount, Amount tipAmount) throws TimException {
		// Tip and cashback calls are rejected outright rather than delegated to transaction
		// without the extra amount.
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * @see #transactionTip(TransactionType, Amount, Amount)
	 */
	@Override
	public void transactionTipAsync(TransactionType transactionType, Amount amount, Amount tipAmount) throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * Not supported with Payment API.
	 */
	@Override
	public TransactionResponse transactionCashback(TransactionType transactionType, Amount amount, Amount cashbackAmount) throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * @see #transactionCashback(TransactionType, Amount, Amount)
	 */
	@Override
	public void transactionCashbackAsync(TransactionType transactionType, Amount amount, Amount cashbackAmount)
			throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * Not supported with Payment API.
	 */
	@Override
	public void closeReader() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * @see #closeReader()
	 */
	@Override
	public void closeReaderAsync() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * Not supported with Payment API.
	 */
	@Override
	public void openReader() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * @see #openReader()
	 */
	@Override
	public void openReaderAsync() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * (Not available with Payment API backend.)
	 */
	@Override
	public void ejectCard() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * @see #ejectCard()
	 */
	@Override
	public void ejectCardAsync() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * (Not available with Payment API backend.)
	 */
	@Override
	public void openMaintenanceWindow() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * @see #openMaintenanceWindow()
	 */
	@Override
	public void openMaintenanceWindowAsync() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * (Not available with Payment API backend.)
	 */
	@Override
	public void closeMaintenanceWindow() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * @see #closeMaintenanceWindow()
	 */
	@Override
	public void closeMaintenanceWindowAsync() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * (Not available with Payment API backend.)
	 */
	@Override
	public void holdCommit() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * Not applicable for Saferpay backend.
	 */
	@Override
	public void activateServiceMenu() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * @see #activateServiceMenu()
	 */
	@Override
	public void activateServiceMenuAsync() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * Not applicable for Saferpay backend.
	 */
	@Override
	public void amtAdjustment(Amount amount) throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * Not applicable for Saferpay backend.
	 */
	@Override
	public void amtAdjustment(Amount amount, AmountDiscount amountDiscount, List<LoyaltyCoupon> loyaltyCoupon,
			List<LoyaltyInformation> loyaltyInfo) throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * Not applicable for Saferpay backend.
	 */
	@Override
	public void openDialogMode() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * @see #openDialogMode()
	 */
	@Override
	public void openDialogModeAsync() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * Not applicable for Saferpay backend.
	 */
	@Override
	public void closeDialogMode() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * @see #closeDialogMode()
	 */
	@Override
	public void closeDialogModeAsync() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * Not applicable for Saferpay backend.
	 */
	@Override
	public ShowSignatureCaptureResponse showSignatureCapture(ShowSignatureCaptureRequest request) throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * @see #showSignatureCapture(ShowSignatureCaptureRequest)
	 */
	@Override
	public void showSignatureCaptureAsync(ShowSignatureCaptureRequest request) throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * Not applicable for Saferpay backend.
	 */
	@Override
	public ShowDialogResponse showDialog(ShowDialogRequest request) throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * @see #showDialog(ShowDialogRequest)
	 */
	@Override
	public void showDialogAsync(ShowDialogRequest request) throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * (Not available with Payment API backend).
	 */
	@Override
	public List<CommandResponse> sendCardCommand(List<CommandRequest> requestList) throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * (Not available with Payment API backend.)
	 */
	@Override
	public void sendCardCommandAsync(List<CommandRequest> requestList) throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * Not applicable for Saferpay backend.
	 */
	@Override
	public void printOnTerminal(String printData) throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * @see #printOnTerminal(String)
	 */
	@Override
	public void printOnTerminalAsync(String printData) throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * (Not available with Payment API backend.)
	 */
	@Override
	public BalanceInquiryResponse balanceInquiry() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * (Not available with Payment API backend.)
	 */
	@Override
	public void balanceInquiryAsync() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * (Not available with Payment API backend.)
	 */
	@Override
	public CardData loyaltyData(LoyaltyFunctionType loyaltyFunctionType, String AmountId, byte[] dataToAdd,
			boolean useCheckoutId) throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * Rejected like loyaltyData, without touching the state machine or the running request.
	 */
	@Override
	public void loyaltyDataAsync(LoyaltyFunctionType loyaltyFunctionType, String AmountId, byte[] dataToAdd,
			boolean useCheckoutId) throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * (Not available with Payment API backend.)
	 */
	@Override
	public void startCheckout() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * (Not available with Payment API backend.)
	 */
	@Override
	public void startCheckoutAsync() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * (Not available with Payment API backend.)
	 */
	@Override
	public VasCheckoutInformation finishCheckout() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * (Not available with Payment API backend.)
	 */
	@Override
	public void finishCheckoutAsync() throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * (Not available with Payment API backend.)
	 */
	@Override
	public List<LoyaltyItem> provideLoyaltyBasket(List<LoyaltyItem> articlesRequested) throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * (Not available with Payment API backend.)
	 */
	@Override
	public void provideLoyaltyBasketAsync(List<LoyaltyItem> articlesRequested) throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * (Not available with Payment API backend.)
	 */
	@Override
	public VasResult provideVasResult(VasResult vasResult) throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * (Not available with Payment API backend.)
	 */
	@Override
	public void provideVasResultAsync(VasResult vasResult) throws TimException {
		throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
	}

	/**
	 * Request Saferpay alias.
	 * 
	 * @throws TimException if this request or another request is already running.
	 */
	@Override
	public String requestAlias(String SixAuthorizeTransactionId)
			throws TimException {
		logger.entering(CLASS_NAME, "requestAlias", SixAuthorizeTransactionId);
		
		if (hasRunningRequest()) {
			throw new TimException(ResultCode.REQUEST_PENDING);
		} else {
			// The alias request carries a RANDOM id generator and the given reference as
			// SixTransactionReference; it is built before the lock because it touches no shared
			// state.
			Request_InsertAlias iaReq = new Request_InsertAlias();
			RegisterAlias ra = new RegisterAlias();
			ra.setIdGenerator(IdGenerator.RANDOM.value);
			iaReq.setRegisterAlias(ra);
			iaReq.setSixTransactionReference(SixAuthorizeTransactionId);
			synchronized (stateMachine) {
				// The listener is armed before the request is stored and the event fired, as in
				// balance.
				synchronousRequest.prepareWait(RequestType.REQUEST_ALIAS);
				stateMachine.setRequestInsertAlias(iaReq);
				setRunningRequest(RequestType.REQUEST_ALIAS);
				try {
					stateMachine.eventRequestAlias();
				} catch (TimException te) {
					failRunningRequest(te);
					throw te;
				} catch (Throwable t) {
					failRunningRequest(new TimException(
							ResultCode.SIXML_GENERAL_ERROR));
					throw t;
				}
			}
		}

		synchronousRequest.waitForRequestCompleted();

		if (synchronousRequest.getLastException() != null) {
			throw synchronousRequest.getLastException();
		}

		logger.exiting(CLASS_NAME, "requestAlias");
		// Returns the alias string the listener captured from the completed request.
		return synchronousRequest.getLastRequestAliasResponse();
	}

	/**
	 * @see #requestAlias(String)
	 */
	@Override
	public void requestAliasAsync(String SixAuthorizeTransactionId)
			throws TimException {
		logger.entering(CLASS_NAME, "requestAliasAsync", SixAuthorizeTransactionId);
		// Builds the same request as requestAlias and fires the event without waiting; the alias
		// is reported to the registered listeners.
		Request_InsertAlias iaReq = new Request_InsertAlias();
		RegisterAlias ra = new RegisterAlias();
		ra.setIdGenerator(IdGenerator.RANDOM.value);
		iaReq.setRegisterAlias(ra);
		iaReq.setSixTransactionReference(SixAuthorizeTransactionId);
		synchronized (stateMachine) {
			stateMachine.setRequestInsertAlias(iaReq);
			setRunningRequest(RequestType.REQUEST_ALIAS);
			try {
				stateMachine.eventRequestAlias();
			} catch (TimException te) {
				failRunningRequest(te);
				throw te;
			} catch (Throwable t) {
				failRunningRequest(new TimException(
						ResultCode.SIXML_GENERAL_ERROR));
				throw t;
			}
		}
		logger.exiting(CLASS_NAME, "requestAliasAsync");
	}

	/**
	 * @return the next sequence number
	 */
	public int consumeNextSequenceNumber() {
		logger.entering(CLASS_NAME, "consumeNextSequenceNumber");
		
		// Wrap around to 1 after the maximum value.
		if (nextSequenceNumber == Integer.MAX_VALUE) {
			nextSequenceNumber = 1;
			return Integer.MAX_VALUE;
		}
		
		// The exit value is only formatted into the log when FINEST is loggable.
		if (logger.isLoggable(Level.FINEST)) {
			logger.exiting(CLASS_NAME, "consumeNextSequenceNumber", nextSequenceNumber + 1);
		} else {
			logger.exiting(CLASS_NAME, "consumeNextSequenceNumber");
		}
		// Post-increment: returns the current number and advances, e.g. 5 is returned and 6 is
		// kept for the next call.
		return nextSequenceNumber++;
	}

	/**
	 * Send a request. A previous request still waiting for its answer is canceled.
	 * @param command The command to send
	 * @param request The request to send
	 * @throws TimException if the request URL is invalid.
	 */
	public void sendRequest(HttpPostCode command, SaferpayMessage request) throws TimException {
		// The message is serialized to JSON text first, outside any lock.
		JsonNode n = request.toJsonNode();
		JsonWriter jw = new JsonWriter();
		String httpBody = jw.writeJson(n);
		logger.info("Send request(" + command.value + "): " + httpBody);
		RunnableHttpRequest r;
		synchronized (this) {
			// Only one request is pending at a time: a previous one still waiting is cancelled and
			// dropped, so its worker returns without delivering once it sees the cancel.
			if (runnableHttpRequest != null) {
				runnableHttpRequest.cancel();
				runnableHttpRequest = null;
			}
			// If the URL cannot be formed, the TimException leaves the field null, because any
			// previous request was already cancelled above.
			r = new RunnableHttpRequest(command.value, httpBody);
			runnableHttpRequest = r;
		}
		// Submitted outside the lock; the single worker runs requests in order, and a cancelled
		// one returns at its first check.
		scheduler.execute(r);		
	}
		
	/**
	 * Called when a response was received or the request was answered with an error.
	 * 
	 * @param errorCode The HTTP error result.
	 * @param utf8encodedResponse the JSON response text.
	 */
	private void responseReceived(ResultCode errorCode, byte [] utf8encodedResponse) {
		// The body is decoded as UTF-8; the empty body from a non-JSON reply or an I/O failure
		// becomes the empty string.
		String jsonResponse = new String (utf8encodedResponse, charsetUtf8);
		logger.entering(CLASS_NAME, "responseReceived", new Object[]{errorCode, jsonResponse });
		try {
			JsonReader jr = new JsonReader();
			// Parsing happens before the state machine lock is taken; a parse failure goes to the
			// catch below.
			JsonNode nodeResponse = jr.readJson(jsonResponse);
			synchronized (stateMachine) {
				// The parsed message is stored before the event fires, so it is available to the
				// state machine while it handles the event.
				stateMachine.setLastReceivedMessage(nodeResponse);
				// A reply that arrives with no running request is invalid whatever its status;
				// otherwise the error code picks a normal or an error response. Example: a
				// VALIDATION_ERROR reply during a transaction fires eventResponseError with that
				// error body stored.
				if (getRunningRequest() == null) {
					stateMachine.eventResponseInvalid();
				} else if (errorCode == ResultCode.OK) {
					stateMachine.eventResponseRequest();
				} else {
					stateMachine.eventResponseError();
				}
			}
		} catch (Throwable t) {
			logger.log(Level.SEVERE, "Failed to parse received response", t);
			try {
				// Parse or event failures become an invalid-response event; a TimException from it
				// is swallowed because the worker thread has no caller to report to.
				stateMachine.eventResponseInvalid();
			} catch (TimException te) {
				// Nothing more to do
			}
		}
		logger.exiting(CLASS_NAME, "responseReceived");
		
	}

	/**
	 * Reads the stream until its end.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads in chunks of at most 4096 bytes until end of stream and keeps the whole body in
		// memory; a 10000-byte body arriving in full buffers takes reads of 4096, 4096 and 1808
		// bytes.
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Returns the formatter built in the constructor; it is never replaced afterwards in this
	 * class.
	 */
	public ReceiptFormatter getReceiptFormatterTransaction() {
		return receiptFormatterTransaction;
	}
	
	/**
	 * Exposed as ReceiptFormatter although it is built as a CustomReceiptFormatter.
	 */
	public ReceiptFormatter getReceiptFormatterBalance() {
		return receiptFormatterBalance;
	}

	/**
	 * Define the FormatList for the Transaction Receipt.
	 */
	private void createReceiptFormatterTransaction() {
		// Use the cardholder receipt for the transaction receipt
		CustomReceiptFormatter formatter = new CustomReceiptFormatter();
		CustomReceiptFormatter.TextElement te;
		CustomReceiptFormatter.LineFormat lf;
		// Lines are appended in print order; a LineFormat without elements serves as a spacer
		// between blocks.
		List<CustomReceiptFormatter.LineFormat> l1 = new ArrayList<>();
		
		formatter.setEmptyValueString(""); // Empty string for missing values
		
		l1.add(new CustomReceiptFormatter.LineFormat());
	
		// *** Cardholder receipt ***
		List<CustomReceiptFormatter.TextElement> lt = new ArrayList<>(); 
		te = new CustomReceiptFormatter.TextElement("*** Cardholder receipt ***", CustomReceiptFormatter.TextAlignment.CENTER);
		lt.add(te);
		lf = new CustomReceiptFormatter.LineFormat(lt);
		l1.add(lf);
		
		l1.add(new CustomReceiptFormatter.LineFormat());
		
		// Attendant-Id: [USER-ID]
		lt = new ArrayList<>(); 
		te = new CustomReceiptFormatter.TextElement("Attendant-Id: ", CustomReceiptFormatter.TextAlignment.LEFT);
		lt.add(te);
		te = new CustomReceiptFormatter.TextElement(TextType.USER_ID, CustomReceiptFormatter.TextAlignment.RIGHT);
		lt.add(te);
		lf = new CustomReceiptFormatter.LineFormat(lt);
		l1.add(lf);

		// ECR-Id: [POS-ID] (if available)
		lt = new ArrayList<>(); 
		te = new CustomReceiptFormatter.TextElement("ECR-Id: ", CustomReceiptFormatter.TextAlignment.LEFT);
		lt.add(te);
		te = new CustomReceiptFormatter.TextElement(TextType.POS_ID, CustomReceiptFormatter.TextAlignment.RIGHT);
		lt.add(te);
		// This line carries the ECR_INFO condition, unlike the attendant line above it, which has
		// none.
		lf = new CustomReceiptFormatter.LineFormat(CustomReceiptFormatter.Condition.ECR_INFO, lt);
		l1.add(lf);

		l1.add(new CustomReceiptFormatter.LineFormat());
		
		// [TRANSACTION TYPE]   [PAYMENT BRAND NAME]
		lt = new ArrayList<>(); 
		te = new CustomReceiptFormatter.TextElement(TextType.TRANSACTION_TYPE, CustomReceiptFormatter.TextAlignment.LEFT);
		lt.add(te);
		te = new CustomReceiptFormatter.TextElement(TextType.FIELD_BRAND_NAME, CustomReceiptFormatter.TextAlignment.RIGHT);
		lt.add(te);
		lf = new CustomReceiptFormatter.LineFormat(lt);
		l1.add(lf);
		
		// [CARD NUMBER PAN]  
		lt = new ArrayList<>(); 
		te = new CustomReceiptFormatter.TextElement(TextType.FIELD_CARD_NUMBER_PRINTABLE_CARDHOLDER, CustomReceiptFormatter.TextAlignment.LEFT);
		lt.add(te);
		// The card number line carries the HAS_VALUES condition; with the empty value string set
		// above, a missing value renders as nothing.
		lf = new CustomReceiptFormatter.LineFormat(CustomReceiptFormatter.Condition.HAS_VALUES, lt);
		l1.add(lf);

		l1.add(new CustomReceiptFormatter.LineFormat());		

		// [TRANSACTION DATE]       [TRANSACTION TIME]
		lt = new ArrayList<>(); 
		te = new CustomReceiptFormatter.TextElement(TextType.FIELD_TIME_STAMP_DATE, CustomReceiptFormatter.TextAlignment.LEFT);
		lt.add(te);
		te = new CustomReceiptFormatter.TextElement(TextType.FIELD_TIME_STAMP_TIME, CustomReceiptFormatter.TextAlignment.RIGHT);
		lt.add(te);
		lf = new CustomReceiptFormatter.LineFormat(lt);
		l1.add(lf);
		
		// Trm-Id: [TERMINAL ID]
		lt = new ArrayList<>(); 
		te = new CustomReceiptFormatter.TextElement("Trm-Id: ", CustomReceiptFormatter.TextAlignment.LEFT);
		lt.add(te);
		te = new CustomReceiptFormatter.TextElement(TextType.FIELD_TRM_ID, CustomReceiptFormatter.TextAlignment.RIGHT);
		lt.add(te);
		lf = new CustomReceiptFormatter.LineFormat(lt);
		l1.add(lf);
		
		// Trx. Ref-No: [TRANSACTION REFERENCE NUMBER]
		lt = new ArrayList<>(); 
		te = new CustomReceiptFormatter.TextElement("Trx. Ref-No: ", CustomReceiptFormatter.TextAlignment.LEFT);
		lt.add(te);
		te = new CustomReceiptFormatter.TextElement(TextType.FIELD_TRX_REF_NUM, CustomReceiptFormatter.TextAlignment.RIGHT);
		lt.add(te);
		lf = new CustomReceiptFormatter.LineFormat(lt);
		l1.add(lf);
		
		// Trx. Ref-No: [Saferpay Transaction Sequence Count]
		lt = new ArrayList<>(); 
		// A second 'Trx. Ref-No: ' line, with the sequence count and guarded by HAS_VALUES, while
		// the reference-number line above has no condition.
		te = new CustomReceiptFormatter.TextElement("Trx. Ref-No: ", CustomReceiptFormatter.TextAlignment.LEFT);
		lt.add(te);
		te = new CustomReceiptFormatter.TextElement(TextType.FIELD_TRX_SEQ_CNT, CustomReceiptFormatter.TextAlignment.RIGHT);
		lt.add(te);
		lf = new CustomReceiptFormatter.LineFormat(CustomReceiptFormatter.Condition.HAS_VALUES, lt);
		l1.add(lf);

		l1.add(new CustomReceiptFormatter.LineFormat());	

		// [FIELD_TEXT]  [AMOUNT CURRENCY] [AMOUNT]
		lt = new ArrayList<>(); 
		// Total line: a fixed label, the currency left-aligned next to it and the amount
		// right-aligned.
		te = new CustomReceiptFormatter.TextElement("Total-EFT ", CustomReceiptFormatter.TextAlignment.LEFT);
		lt.add(te);
		te = new CustomReceiptFormatter.TextElement(TextType.FIELD_CURRENCY, CustomReceiptFormatter.TextAlignment.LEFT);
		lt.add(te);
		te = new CustomReceiptFormatter.TextElement(TextType.FIELD_AMOUNT, CustomReceiptFormatter.TextAlignment.RIGHT);
		lt.add(te);
		lf = new CustomReceiptFormatter.LineFormat(lt);
		l1.add(lf);

		l1.add(new CustomReceiptFormatter.LineFormat());
		l1.add(new CustomReceiptFormatter.LineFormat());
		
		// Only cardholder line formats are set for transactions; the balance formatter sets only
		// merchant formats.
		formatter.setLineFormatsCardholder(l1);
		receiptFormatterTransaction = formatter;
	}

	/**
	 * Define the FormatList for the Balance Receipt.
	 */
	private void createReceiptFormatterBalance() {
		// Built like the transaction formatter but without setEmptyValueString, so missing values
		// use the formatter's own default.
		CustomReceiptFormatter formatter = new CustomReceiptFormatter();
		CustomReceiptFormatter.TextElement te;
		CustomReceiptFormatter.LineFormat lf;
		List<CustomReceiptFormatter.LineFormat> l1 = new ArrayList<>();
		
		l1.add(new CustomReceiptFormatter.LineFormat());
		
		// Balance OK 
		List<CustomReceiptFormatter.TextElement> lt = new ArrayList<>(); 
		// Fixed heading text; this receipt has no amount or card line, only time, attendant, ECR
		// and terminal ids.
		te = new CustomReceiptFormatter.TextElement("Balance OK ", CustomReceiptFormatter.TextAlignment.CENTER);
		lt.add(te);
		lf = new CustomReceiptFormatter.LineFormat(lt);
		l1.add(lf);
		
		l1.add(new CustomReceiptFormatter.LineFormat());
		
		// [TRANSACTION DATE]       [TRANSACTION TIME]
		lt = new ArrayList<>(); 
		te = new CustomReceiptFormatter.TextElement(TextType.FIELD_TIME_STAMP_DATE, CustomReceiptFormatter.TextAlignment.LEFT);
		lt.add(te);
		te = new CustomReceiptFormatter.TextElement(TextType.FIELD_TIME_STAMP_TIME, CustomReceiptFormatter.TextAlignment.RIGHT);
		lt.add(te);
		lf = new CustomReceiptFormatter.LineFormat(lt);
		l1.add(lf);
		
		// Attendant-ID: [USER-ID]     
		lt = new ArrayList<>(); 
		te = new CustomReceiptFormatter.TextElement("Attendant-Id: ", CustomReceiptFormatter.TextAlignment.LEFT);
		lt.add(te);
		te = new CustomReceiptFormatter.TextElement(TextType.USER_ID, CustomReceiptFormatter.TextAlignment.RIGHT);
		lt.add(te);
		lf = new CustomReceiptFormatter.LineFormat(lt);
		l1.add(lf);
		
		// ECR-Id: [POS-ID] (if available)
		lt = new ArrayList<>(); 
		te = new CustomReceiptFormatter.TextElement("ECR-Id: ", CustomReceiptFormatter.TextAlignment.LEFT);
		lt.add(te);
		te = new CustomReceiptFormatter.TextElement(TextType.POS_ID, CustomReceiptFormatter.TextAlignment.RIGHT);
		lt.add(te);
		lf = new CustomReceiptFormatter.LineFormat(CustomReceiptFormatter.Condition.ECR_INFO, lt);
		l1.add(lf);
		
		//  Trm-Id: [TERMINAL ID]
		lt = new ArrayList<>(); 
		te = new CustomReceiptFormatter.TextElement("Trm-Id: ", CustomReceiptFormatter.TextAlignment.LEFT);
		lt.add(te);
		te = new CustomReceiptFormatter.TextElement(TextType.FIELD_TRM_ID, CustomReceiptFormatter.TextAlignment.RIGHT);
		lt.add(te);
		lf = new CustomReceiptFormatter.LineFormat(lt);
		l1.add(lf);
		
		formatter.setLineFormatsMerchant(l1);
		receiptFormatterBalance = formatter;
	}

	/**
	 * Returns the type from the latest transaction or transactionAsync call; nothing in this class
	 * resets it after completion.
	 */
	public TransactionType getRunningTransactionType() {
		return runningTransactionType;
	}
	
}
