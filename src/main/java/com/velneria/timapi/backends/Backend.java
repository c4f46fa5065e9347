package com.velneria.timapi.backends;

import com.velneria.timapi.ActivateResponse;
import com.velneria.timapi.Amount;
import com.velneria.timapi.AmountDiscount;
import com.velneria.timapi.BalanceInquiryResponse;
import com.velneria.timapi.BalanceResponse;
import com.velneria.timapi.Brands;
import com.velneria.timapi.CardData;
import com.velneria.timapi.CommandRequest;
import com.velneria.timapi.CommandResponse;
import com.velneria.timapi.ConfigData;
import com.velneria.timapi.Counters;
import com.velneria.timapi.DeactivateResponse;
import com.velneria.timapi.Features;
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
import com.velneria.timapi.SystemInformationResponse;
import com.velneria.timapi.Terminal;
import com.velneria.timapi.TerminalListener;
import com.velneria.timapi.TerminalStatus;
import com.velneria.timapi.TimEvent;
import com.velneria.timapi.TimException;
import com.velneria.timapi.TransactionRequest;
import com.velneria.timapi.TransactionResponse;
import com.velneria.timapi.VasCheckoutInformation;
import com.velneria.timapi.VasResult;
import com.velneria.timapi.constants.AdminFunctions;
import com.velneria.timapi.constants.CardReaderStatus;
import com.velneria.timapi.constants.ConnectionStatus;
import com.velneria.timapi.constants.CounterType;
import com.velneria.timapi.constants.DialogFunctions;
import com.velneria.timapi.constants.FinancialTransactions;
import com.velneria.timapi.constants.FunctionHint;
import com.velneria.timapi.constants.Guides;
import com.velneria.timapi.constants.LoyaltyFunctionType;
import com.velneria.timapi.constants.ManagementStatus;
import com.velneria.timapi.constants.NonFinancialTransactions;
import com.velneria.timapi.constants.ReceiptRequestType;
import com.velneria.timapi.constants.RequestType;
import com.velneria.timapi.constants.SettingType;
import com.velneria.timapi.constants.StatusFunctions;
import com.velneria.timapi.constants.TransactionStatus;
import com.velneria.timapi.constants.TransactionType;
import com.velneria.timapi.constants.UpdateStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base functions that are implemented in backend of terminal
 */
public abstract class Backend
{

	/**
	 * Name of this class
	 */
	public static final String CLASS_NAME = Backend.class.getName();

	/**
	 * Terminal that owns instance of this class
	 */
	private final Terminal terminal;

	/**
	 * Current status of the terminal
	 */
	private TerminalStatus terminalStatus = null;

	/**
	 * List of supported brands
	 */
	private List<Brands> brands = null;

	/**
	 * Terminal Features
	 */
	private Features features = null;

	/**
	 * Sequence counter for activate requests
	 */
	private int actSeqCounter = 0;

	/**
	 * The terminal configuration
	 */
	private ConfigData configData = null;

	/**
	 * The terminal ID
	 */
	private String terminalId = "";

	/**
	 * Type of running request
	 */
	private RequestType runningRequest = null;

	/**
	 * Type of transaction which failed previously or null.
	 */
	private TransactionType failTransactionType = null;

	/**
	 * List of terminal listeners
	 */
	private List<TerminalListener> listeners = new ArrayList<TerminalListener>();

	/**
	 * Locked listeners
	 */
	private List<TerminalListener> lockedListeners;

	/**
	 * Number of locks on listeners list
	 */
	private int lockCountListeners = 0;

	/**
	 * Logger
	 */
	protected Logger logger = null;

	/**
	 * Shared timer for backends
	 */
	public static final Timer sharedTimer = new Timer(true);

	/**
	 * Constructor
	 * 
	 * @param terminal
	 *        Terminal that owns instance of this class
	 */
	public Backend(final Terminal terminal)
	{
		// This check must come before the logger setup, which needs terminal.getLoggerName().
		if (terminal == null)
		{
			throw new IllegalArgumentException();
		}

		this.terminal = terminal;

		// The logger name is derived from the concrete subclass's package, not from Backend's.
		// substring() cuts by length only and does not check that the package name actually begins
		// with Terminal.LOGGER_NAME. A package name shorter than that constant throws
		// StringIndexOutOfBoundsException. As an example, if the constant were "a.b" and the
		// package "a.b.c", subName would be ".c", and the logger would be the terminal's logger
		// name plus ".c".
		final String subName = this.getClass().getPackage().getName().substring(Terminal.LOGGER_NAME.length());
		logger = Logger.getLogger(terminal.getLoggerName() + subName);
		logger.entering(CLASS_NAME, "<constructor>");

		logger.exiting(CLASS_NAME, "<constructor>");
	}

	/**
	 * Get the Terminal
	 * 
	 * @return The Terminal
	 */
	public Terminal getTerminal()
	{
		return terminal;
	}

	/**
	 * Get the terminal status.
	 * 
	 * @return The last calculated Terminal Status
	 */
	public synchronized TerminalStatus getTerminalStatus()
	{
		// This returns null until a status has been set, for example by
		// setDisconnectedTerminalStatus().
		return terminalStatus;
	}

	/**
	 * Set the terminal status.
	 * 
	 * @param terminalStatus
	 *        the terminal status
	 */
	public synchronized void setTerminalStatus(final TerminalStatus terminalStatus)
	{
		logger.entering(CLASS_NAME, "setTerminalStatus", terminalStatus);
		// Only the value is stored. Listeners are told of changes only through
		// notifyTerminalStatusChanged().
		this.terminalStatus = terminalStatus;
		logger.exiting(CLASS_NAME, "setTerminalStatus");
	}

	/**
	 * Get the brands we support
	 * 
	 * @return the brands
	 */
	public synchronized List<Brands> getBrands()
	{
		// This returns null until setBrands has been called.
		return brands;
	}

	/**
	 * Set the list of brands the terminal supports
	 * 
	 * @param brands
	 *        The brands to set
	 */
	public synchronized void setBrands(final List<Brands> brands)
	{
		logger.entering(CLASS_NAME, "setBrands", brands);
		// The stored list is an unmodifiable view, not a copy. Callers of getBrands() cannot
		// change it, but later changes to the list passed in still show through. Passing null
		// throws NullPointerException.
		this.brands = Collections.unmodifiableList(brands);
		logger.exiting(CLASS_NAME, "setBrands");
	}

	/**
	 * Get the terminal features.
	 * 
	 * @return the features
	 */
	public synchronized Features getFeatures()
	{
		// This returns null until setFeatures has been called.
		return features;
	}

	/**
	 * Set the terminal features
	 * 
	 * @param features
	 *        the features to set
	 */
	public synchronized void setFeatures(final Features features)
	{
		logger.entering(CLASS_NAME, "setFeatures", features);
		this.features = features;
		logger.exiting(CLASS_NAME, "setFeatures");
	}

	/**
	 * Get the terminal activation sequence Counter
	 * 
	 * @return the actSeqCounter
	 */
	public synchronized int getActSeqCounter()
	{
		return actSeqCounter;
	}

	/**
	 * Set the terminal activation sequence Counter
	 * 
	 * @param actSeqCounter
	 *        the actSeqCounter to set
	 */
	public synchronized void setActSeqCounter(final int actSeqCounter)
	{
		logger.entering(CLASS_NAME, "setActSeqCounter", actSeqCounter);
		// The value is stored as given, with no range check or increment done here.
		this.actSeqCounter = actSeqCounter;
		logger.exiting(CLASS_NAME, "setActSeqCounter");
	}

	/**
	 * Get the terminal config data
	 * 
	 * @return the configData
	 */
	public synchronized ConfigData getConfigData()
	{
		// This returns null until setConfigData has been called.
		return configData;
	}

	/**
	 * Set the terminal config data
	 * 
	 * @param configData
	 *        the configData to set
	 */
	public synchronized void setConfigData(final ConfigData configData)
	{
		logger.entering(CLASS_NAME, "setConfigData", configData);
		this.configData = configData;
		logger.exiting(CLASS_NAME, "setConfigData");
	}

	/**
	 * Get the terminal ID
	 *
	 * @return the terminalId
	 */
	public synchronized String getTerminalId()
	{
		// This starts as an empty string, not null.
		return terminalId;
	}

	/**
	 * Set the terminal ID
	 *
	 * @param terminalId
	 *        the terminalId to set
	 */
	public synchronized void setTerminalId(final String terminalId)
	{
		logger.entering(CLASS_NAME, "setTerminalId", terminalId);
		this.terminalId = terminalId;
		logger.exiting(CLASS_NAME, "setTerminalId");
	}

	/**
	 * Get current running request or null
	 *
	 * @return Type of running request or null if no request is running.
	 */
	public RequestType getRunningRequest()
	{
		return runningRequest;
	}

	/**
	 * Check if running request is set
	 *
	 * @return If true terminal has a running request
	 */
	public boolean hasRunningRequest()
	{
		// This is true from setRunningRequest until the matching notify...Completed or failRequest
		// runs.
		return runningRequest != null;
	}

	/**
	 * Set the running request
	 *
	 * @param type
	 *        Type of running request or null if no request is running.
	 */
	public void setRunningRequest(final RequestType type)
	{
		// This overwrites any request already recorded. Nothing here checks for an overlap.
		runningRequest = type;
	}

	/**
	 * Clear the running request
	 *
	 * @param requestType
	 *        Type of requested terminal request
	 */
	public void clearRunningRequestIf(final RequestType requestType)
	{
		// Enum constants are compared by identity. Passing null clears nothing, because when
		// nothing is running the field is already null.
		if (runningRequest == requestType)
		{
			runningRequest = null;
		}
	}

	/**
	 * Get the type of transaction which failed previously
	 *
	 * @return Type of transaction which failed previously or null if last transaction not affect anything.
	 */
	public TransactionType getFailTransactionType()
	{
		// This is null unless a failed transaction type was recorded with setFailTransactionType.
		return failTransactionType;
	}

	/**
	 * Set the type of last failed transaction
	 *
	 * @param failTransactionType
	 *        Type of transaction which failed previously or null if last transaction not affect anything.
	 */
	public void setFailTransactionType(final TransactionType failTransactionType)
	{
		// This value is only stored and returned here. Nothing in this class reads it.
		this.failTransactionType = failTransactionType;
	}

	/**
	 * Dispose instance
	 */
	public void dispose()
	{
		// Drops all listeners and any copy pending from a notification, and resets the lock count.
		// Status, features, brands and the running request are kept.
		logger.entering(CLASS_NAME, "dispose");
		listeners.clear();
		lockCountListeners = 0;
		lockedListeners = null;
		logger.exiting(CLASS_NAME, "dispose");
	}

	/**
	 * Add a listener to this terminal.
	 * 
	 * @param listener
	 *        the listener to add
	 */
	public void addListener(final TerminalListener listener)
	{
		// The listener object itself is logged only at FINEST. At coarser levels only method entry
		// is logged.
		if (logger.isLoggable(Level.FINEST))
		{
			logger.entering(CLASS_NAME, "addListener", listener);
		}
		else
		{
			logger.entering(CLASS_NAME, "addListener");
		}
		// Null listeners are rejected here so the notify loops never have to check for them.
		if (listener == null)
		{
			throw new IllegalArgumentException("listener is null");
		}

		// With no notification in progress, the live list is changed directly.
		if (lockCountListeners == 0)
		{
			listeners.add(listener);
		}
		else
		{
			// During a notification, the copy is made from the live list on the first change only.
			// Later changes in the same locked period go to that same copy, so several adds and
			// removes accumulate. ArrayList allows duplicates, so adding a listener twice means it
			// is notified twice.
			if (lockedListeners == null)
			{
				lockedListeners = new ArrayList<TerminalListener>(listeners);
			}
			lockedListeners.add(listener);
		}

		logger.exiting(CLASS_NAME, "addListener");
	}

	/**
	 * Remove a terminal listener.
	 * 
	 * @param listener
	 *        the listener to remove
	 */
	public void removeListener(final TerminalListener listener)
	{
		// The listener object itself is logged only at FINEST. At coarser levels only method entry
		// is logged.
		if (logger.isLoggable(Level.FINEST))
		{
			logger.entering(CLASS_NAME, "removeListener", listener);
		}
		else
		{
			logger.entering(CLASS_NAME, "removeListener");
		}
		// Null is rejected here, just as in addListener.
		if (listener == null)
		{
			throw new IllegalArgumentException("listener is null");
		}

		if (lockCountListeners == 0)
		{
			// A listener that was never added leaves the list unchanged.
			listeners.remove(listener);
		}
		else
		{
			// As in addListener, the first change while locked copies the live list. remove()
			// drops only the first occurrence of a listener that was added more than once.
			// Removing a listener that is not present is a no-op.
			if (lockedListeners == null)
			{
				lockedListeners = new ArrayList<TerminalListener>(listeners);
			}
			lockedListeners.remove(listener);
		}

		logger.exiting(CLASS_NAME, "removeListener");
	}

	/**
	 * Notify listeners about connect completed
	 * 
	 * @param exception
	 *        the thrown exception or null.
	 */
	public void notifyConnectCompleted(final TimException exception)
	{
		// Pattern shared by the notify...Completed methods: clear the running request, build the
		// event, then call every listener while the list is locked. The running request is cleared
		// before listeners run, so a listener can start the next request from inside its callback.
		// If a listener throws, the remaining listeners are skipped, the exception propagates to
		// the caller, and the finally block still unlocks.
		logger.info("ENTER: exception=" + exception);
		// This clears only when the running request is CONNECT, so a late notification of one type
		// never clears a different request that is currently running.
		clearRunningRequestIf(RequestType.CONNECT);
		final TimEvent event = new TimEvent(terminal, exception, RequestType.CONNECT);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.connectCompleted(event);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners of terminal about disconnection
	 * 
	 * @param exception
	 *        the thrown exception or null.
	 */
	public void notifyDisconnected(final TimException exception)
	{
		// Disconnection is reported to listeners without touching the running request. The running
		// request is cleared only through failRequest or the matching completion notification.
		logger.info("ENTER: exception=" + exception);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.disconnected(terminal, exception);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about activation completed
	 * 
	 * @param exception
	 *        Exception while activation
	 * @param response
	 *        Response with activation data
	 */
	public void notifyActivateCompleted(final TimException exception, final ActivateResponse response)
	{
		logger.info("ENTER: exception=" + exception + " data=" + response);
		clearRunningRequestIf(RequestType.ACTIVATE);
		final TimEvent event = new TimEvent(terminal, exception, RequestType.ACTIVATE);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.activateCompleted(event, response);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about request application information completed
	 * 
	 * @param exception
	 *        Exception while requesting application information
	 */
	public void notifyApplicationInformationCompleted(final TimException exception)
	{
		logger.info("ENTER: exception=" + exception);
		clearRunningRequestIf(RequestType.APPLICATION_INFORMATION);
		final TimEvent event = new TimEvent(terminal, exception, RequestType.APPLICATION_INFORMATION);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.applicationInformationCompleted(event);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about request balance completed
	 * 
	 * @param exception
	 *        Exception while requesting balance of card
	 * @param response
	 *        Response with balance data of card
	 */
	public void notifyBalanceCompleted(final TimException exception, final BalanceResponse response)
	{
		logger.info("ENTER: exception=" + exception + " data=" + response);
		clearRunningRequestIf(RequestType.BALANCE);
		final TimEvent event = new TimEvent(terminal, exception, RequestType.BALANCE);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.balanceCompleted(event, response);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about change settings completed
	 * 
	 * @param exception
	 *        the thrown exception or null.
	 */
	public void notifyChangeSettingsCompleted(final TimException exception)
	{
		logger.info("ENTER: exception=" + exception);
		clearRunningRequestIf(RequestType.CHANGE_SETTINGS);
		final TimEvent event = new TimEvent(terminal, exception, RequestType.CHANGE_SETTINGS);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.changeSettingsCompleted(event);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about commit completed
	 * 
	 * @param exception
	 *        the thrown exception or null.
	 * @param data
	 *        commit output data
	 */
	public void notifyCommitCompleted(final TimException exception, final PrintData data)
	{
		logger.info("ENTER: exception=" + exception + " data=" + data);
		clearRunningRequestIf(RequestType.COMMIT);
		final TimEvent event = new TimEvent(terminal, exception, RequestType.COMMIT);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.commitCompleted(event, data);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about counter request completed
	 * 
	 * @param exception
	 *        the thrown exception or null
	 * @param data
	 *        Counters
	 */
	public void notifyCounterRequestCompleted(final TimException exception, final Counters data)
	{
		logger.info("ENTER: exception=" + exception + " data=" + data);
		clearRunningRequestIf(RequestType.COUNTER_REQUEST);
		final TimEvent event = new TimEvent(terminal, exception, RequestType.COUNTER_REQUEST);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.counterRequestCompleted(event, data);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about deactivation completed
	 * 
	 * @param exception
	 *        Exception while deactivation
	 * @param response
	 *        Response with deactivation data
	 */
	public void notifyDeactivateCompleted(final TimException exception, final DeactivateResponse response)
	{
		logger.info("ENTER: exception=" + exception + " data=" + response);
		clearRunningRequestIf(RequestType.DEACTIVATE);
		final TimEvent event = new TimEvent(terminal, exception, RequestType.DEACTIVATE);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.deactivateCompleted(event, response);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about DCC Rates command completed
	 * 
	 * @param exception
	 *        the thrown exception or null.
	 * @param data
	 *        DCC Rate output data
	 */
	public void notifyDccRatesCompleted(final TimException exception, final PrintData data)
	{
		logger.info("ENTER: exception=" + exception + " data=" + data);
		clearRunningRequestIf(RequestType.DCC_RATES);
		final TimEvent event = new TimEvent(terminal, exception, RequestType.DCC_RATES);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.dccRatesCompleted(event, data);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about hardware information request completed
	 * 
	 * @param exception
	 *        Exception while hardware information request
	 * @param response
	 *        Response with hardware information
	 */
	public void notifyHardwareInformationCompleted(final TimException exception, final HardwareInformationResponse response)
	{
		logger.info("ENTER: exception=" + exception + ", " + response);
		clearRunningRequestIf(RequestType.HARDWARE_INFORMATION);
		final TimEvent event = new TimEvent(terminal, exception, RequestType.HARDWARE_INFORMATION);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.hardwareInformationCompleted(event, response);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about init transaction request completed
	 * 
	 * @param exception
	 *        Exception while init transaction request
	 * @param response
	 *        Response with card data
	 */
	public void notifyInitTransactionCompleted(final TimException exception, final CardData response)
	{
		// Only the exception is logged here. Unlike most other notifications, the card data passed
		// to listeners is not written to the log.
		logger.info("ENTER: exception=" + exception);
		clearRunningRequestIf(RequestType.INIT_TRANSACTION);
		final TimEvent event = new TimEvent(terminal, exception, RequestType.INIT_TRANSACTION);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.initTransactionCompleted(event, response);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about login completed
	 * 
	 * @param exception
	 *        Exception while login
	 */
	public void notifyLoginCompleted(final TimException exception)
	{
		logger.info("ENTER: exception=" + exception);
		clearRunningRequestIf(RequestType.LOGIN);
		final TimEvent event = new TimEvent(terminal, exception, RequestType.LOGIN);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.loginCompleted(event);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about logout completed
	 * 
	 * @param exception
	 *        Exception while logout
	 */
	public void notifyLogoutCompleted(final TimException exception)
	{
		logger.info("ENTER: exception=" + exception);
		clearRunningRequestIf(RequestType.LOGOUT);
		final TimEvent event = new TimEvent(terminal, exception, RequestType.LOGOUT);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.logoutCompleted(event);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about reboot completed
	 * 
	 * @param exception
	 *        Exception while reboot
	 */
	public void notifyRebootCompleted(final TimException exception)
	{
		logger.info("ENTER: exception=" + exception);
		clearRunningRequestIf(RequestType.REBOOT);
		final TimEvent event = new TimEvent(terminal, exception, RequestType.REBOOT);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.rebootCompleted(event);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about reconciliation completed
	 * 
	 * @param exception
	 *        Exception while reconciliation request
	 * @param response
	 *        Response with reconciliation data
	 */
	public void notifyReconciliationCompleted(final TimException exception, final ReconciliationResponse response)
	{
		logger.info("ENTER: exception=" + exception + " data=" + response);
		clearRunningRequestIf(RequestType.RECONCILIATION);
		final TimEvent event = new TimEvent(terminal, exception, RequestType.RECONCILIATION);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.reconciliationCompleted(event, response);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about receipt request completed
	 * 
	 * @param exception
	 *        Exception while receipt request
	 * @param response
	 *        Response with receipt data
	 */
	public void notifyReceiptRequestCompleted(final TimException exception, final ReceiptRequestResponse response)
	{
		logger.info("ENTER: exception=" + exception + " data=" + response);
		clearRunningRequestIf(RequestType.RECEIPT_REQUEST);
		final TimEvent event = new TimEvent(terminal, exception, RequestType.RECEIPT_REQUEST);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.receiptRequestCompleted(event, response);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about reconfig completed
	 * 
	 * @param exception
	 *        the thrown exception or null.
	 * @param data
	 *        reconfig output data
	 */
	public void notifyReconfigCompleted(final TimException exception, final PrintData data)
	{
		logger.info("ENTER: exception=" + exception + " data=" + data);
		clearRunningRequestIf(RequestType.RECONFIG);
		final TimEvent event = new TimEvent(terminal, exception, RequestType.RECONFIG);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.reconfigCompleted(event, data);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about rollback completed
	 * 
	 * @param exception
	 *        the thrown exception or null.
	 * @param data
	 *        Rollback output data
	 */
	public void notifyRollbackCompleted(final TimException exception, final PrintData data)
	{
		logger.info("ENTER: exception=" + exception + " data=" + data);
		clearRunningRequestIf(RequestType.ROLLBACK);
		final TimEvent event = new TimEvent(terminal, exception, RequestType.ROLLBACK);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.rollbackCompleted(event, data);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about software update request completed
	 * 
	 * @param exception
	 *        the thrown exception or null.
	 * @param updateStatus
	 *        the update status or null.
	 */
	public void notifySoftwareUpdateCompleted(final TimException exception, final UpdateStatus updateStatus)
	{
		logger.info("ENTER: exception=" + exception + " data=" + updateStatus);
		clearRunningRequestIf(RequestType.SOFTWARE_UPDATE);
		final TimEvent event = new TimEvent(terminal, exception, RequestType.SOFTWARE_UPDATE);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.softwareUpdateCompleted(event, updateStatus);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about system information request completed
	 * 
	 * @param exception
	 *        Exception while system information request
	 * @param response
	 *        Response with system information
	 */
	public void notifySystemInformationCompleted(final TimException exception, final SystemInformationResponse response)
	{
		logger.info("ENTER: exception=" + exception + " data=" + response);
		clearRunningRequestIf(RequestType.SYSTEM_INFORMATION);
		final TimEvent event = new TimEvent(terminal, exception, RequestType.SYSTEM_INFORMATION);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.systemInformationCompleted(event, response);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about transaction completed
	 * 
	 * @param exception
	 *        Exception while transaction
	 * @param response
	 *        Response with transaction data
	 */
	public void notifyTransactionCompleted(final TimException exception, final TransactionResponse response)
	{
		logger.info("ENTER: exception=" + exception + " data=" + response);
		clearRunningRequestIf(RequestType.TRANSACTION);
		final TimEvent event = new TimEvent(terminal, exception, RequestType.TRANSACTION);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.transactionCompleted(event, response);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about terminal status change
	 */
	public void notifyTerminalStatusChanged()
	{
		// A status change is not a request completion, so the running request is left as it is.
		// Listeners get only the terminal and read the status from it.
		logger.info("ENTER");
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.terminalStatusChanged(terminal);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about closing of card reader completed
	 * 
	 * @param exception
	 *        Exception while closing card reader
	 */
	public void notifyCloseReaderCompleted(final TimException exception)
	{
		logger.info("ENTER: exception=" + exception);
		clearRunningRequestIf(RequestType.CLOSE_READER);
		final TimEvent event = new TimEvent(terminal, exception, RequestType.CLOSE_READER);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.closeReaderCompleted(event);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about open reader completed
	 * 
	 * @param exception
	 *        the thrown exception or null.
	 */
	public void notifyOpenReaderCompleted(final TimException exception)
	{
		logger.info("ENTER: exception=" + exception);
		clearRunningRequestIf(RequestType.OPEN_READER);
		final TimEvent event = new TimEvent(terminal, exception, RequestType.OPEN_READER);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.openReaderCompleted(event);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about eject card completed
	 * 
	 * @param exception
	 *        the thrown exception or null.
	 */
	public void notifyEjectCardCompleted(final TimException exception)
	{
		logger.info("ENTER: exception=" + exception);
		clearRunningRequestIf(RequestType.EJECT_CARD);
		final TimEvent event = new TimEvent(terminal, exception, RequestType.EJECT_CARD);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.ejectCardCompleted(event);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about opening of maintenance window completed
	 * 
	 * @param exception
	 *        Exception while opening maintenance window
	 */
	public void notifyOpenMaintenanceWindowCompleted(final TimException exception)
	{
		logger.info("ENTER: exception=" + exception);
		clearRunningRequestIf(RequestType.OPEN_MAINTENANCE_WINDOW);
		final TimEvent event = new TimEvent(terminal, exception, RequestType.OPEN_MAINTENANCE_WINDOW);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.openMaintenanceWindowCompleted(event);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about closing maintenance window completed
	 * 
	 * @param exception
	 *        the thrown exception or null.
	 */
	public void notifyCloseMaintenanceWindowCompleted(final TimException exception)
	{
		logger.info("ENTER: exception=" + exception);
		clearRunningRequestIf(RequestType.CLOSE_MAINTENANCE_WINDOW);
		final TimEvent event = new TimEvent(terminal, exception, RequestType.CLOSE_MAINTENANCE_WINDOW);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.closeMaintenanceWindowCompleted(event);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about activate service menu completed
	 * 
	 * @param exception
	 *        the thrown exception or null.
	 */
	public void notifyActivateServiceMenuCompleted(final TimException exception)
	{
		logger.info("ENTER: exception=" + exception);
		clearRunningRequestIf(RequestType.ACTIVATE_SERVICE_MENU);
		final TimEvent event = new TimEvent(terminal, exception, RequestType.ACTIVATE_SERVICE_MENU);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.activateServiceMenuCompleted(event);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about opening of dialog mode completed
	 * 
	 * @param exception
	 *        Exception while opening dialog mode
	 */
	public void notifyOpenDialogModeCompleted(final TimException exception)
	{
		logger.info("ENTER: exception=" + exception);
		clearRunningRequestIf(RequestType.OPEN_DIALOG_MODE);
		final TimEvent event = new TimEvent(terminal, exception, RequestType.OPEN_DIALOG_MODE);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.openDialogModeCompleted(event);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about closing of dialog mode completed
	 * 
	 * @param exception
	 *        Exception while closing dialog mode
	 */
	public void notifyCloseDialogModeCompleted(final TimException exception)
	{
		logger.info("ENTER: exception=" + exception);
		clearRunningRequestIf(RequestType.CLOSE_DIALOG_MODE);
		final TimEvent event = new TimEvent(terminal, exception, RequestType.CLOSE_DIALOG_MODE);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.closeDialogModeCompleted(event);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about showing of signature capture completed
	 * 
	 * @param exception
	 *        Exception while showing signature capture
	 * @param response
	 *        Response with signature capture data
	 */
	public void notifyShowSignatureCaptureCompleted(final TimException exception, final ShowSignatureCaptureResponse response)
	{
		logger.info("ENTER: exception=" + exception + " data=" + response);
		clearRunningRequestIf(RequestType.SHOW_SIGNATURE_CAPTURE);
		final TimEvent event = new TimEvent(terminal, exception, RequestType.SHOW_SIGNATURE_CAPTURE);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.showSignatureCaptureCompleted(event, response);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about showing dialog completed
	 * 
	 * @param exception
	 *        Exception while showing dialog
	 * @param response
	 *        Response with dialog data
	 */
	public void notifyShowDialogCompleted(final TimException exception, final ShowDialogResponse response)
	{
		logger.info("ENTER: exception=" + exception + " data=" + response);
		clearRunningRequestIf(RequestType.SHOW_DIALOG);
		final TimEvent event = new TimEvent(terminal, exception, RequestType.SHOW_DIALOG);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.showDialogCompleted(event, response);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about sending of card command completed
	 *
	 * @param exception
	 *        Exception while sending card command
	 * @param commandResponses
	 *        Responses to commands
	 */
	public void notifySendCardCommandCompleted(final TimException exception, final List<CommandResponse> commandResponses)
	{
		logger.info("ENTER: exception=" + exception + " data=" + commandResponses);
		clearRunningRequestIf(RequestType.SEND_CARD_COMMAND);
		final TimEvent event = new TimEvent(terminal, exception, RequestType.SEND_CARD_COMMAND);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.sendCardCommandCompleted(event, commandResponses);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about balance inquiry completed
	 *
	 * @param exception
	 *        Exception while balance inquiry
	 * @param response
	 *        Balance data of card
	 */
	public void notifyBalanceInquiryCompleted(final TimException exception, final BalanceInquiryResponse response)
	{
		logger.info("ENTER: exception=" + exception + " data=" + response);
		clearRunningRequestIf(RequestType.BALANCE_INQUIRY);
		final TimEvent event = new TimEvent(terminal, exception, RequestType.BALANCE_INQUIRY);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.balanceInquiryCompleted(event, response);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about informations about new VAS checkout
	 *
	 * @param vasCheckoutInformation
	 *        Information about new VAS checkout
	 */
	public void notifyVasInfo(final VasCheckoutInformation vasCheckoutInformation)
	{
		// This is an informational notification, not a request completion, so the running request
		// is unchanged.
		logger.info("ENTER");
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.vasInfo(terminal, vasCheckoutInformation);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about printing on terminal completed
	 *
	 * @param exception
	 *        Exception while printing on terminal
	 */
	public void notifyPrintOnTerminalCompleted(final TimException exception)
	{
		logger.info("ENTER: exception=" + exception);
		clearRunningRequestIf(RequestType.PRINT_ON_TERMINAL);
		final TimEvent event = new TimEvent(terminal, exception, RequestType.PRINT_ON_TERMINAL);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.printOnTerminal(event);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about loyalty data request completed
	 *
	 * @param exception
	 *        Exception while loyalty data request
	 * @param response
	 *        Response with card data
	 */
	public void notifyLoyaltyDataCompleted(final TimException exception, final CardData response)
	{
		logger.info("ENTER: exception=" + exception + " data=" + response);
		clearRunningRequestIf(RequestType.LOYALTY_DATA);
		final TimEvent event = new TimEvent(terminal, exception, RequestType.LOYALTY_DATA);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.loyaltyDataCompleted(event, response);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about request start checkout completed
	 *
	 * @param exception
	 *        Exception while requesting start checkout
	 */
	public void notifyStartCheckoutCompleted(final TimException exception)
	{
		logger.info("ENTER: exception=" + exception);
		clearRunningRequestIf(RequestType.START_CHECKOUT);
		final TimEvent event = new TimEvent(terminal, exception, RequestType.START_CHECKOUT);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.startCheckoutCompleted(event);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about request finish checkout completed
	 *
	 * @param exception
	 *        Exception while requesting finish checkout
	 * @param vasCheckoutInformation
	 *        Response with finished VAS Check out Data
	 */
	public void notifyFinishCheckoutCompleted(final TimException exception, final VasCheckoutInformation vasCheckoutInformation)
	{
		logger.info("ENTER: exception=" + exception + " data=" + vasCheckoutInformation);
		clearRunningRequestIf(RequestType.FINISH_CHECKOUT);
		final TimEvent event = new TimEvent(terminal, exception, RequestType.FINISH_CHECKOUT);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.finishCheckoutCompleted(event, vasCheckoutInformation);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about provide loyalty basket completed
	 *
	 * @param exception
	 *        Exception while provide loyalty basket
	 * @param loyaltyBasket
	 *        Loyalty Item list
	 */
	public void notifyProvideLoyaltyBasketCompleted(final TimException exception, final List<LoyaltyItem> loyaltyBasket)
	{
		logger.info("ENTER: exception=" + exception + " data=" + loyaltyBasket);
		clearRunningRequestIf(RequestType.PROVIDE_LOYALTY_BASKET);
		final TimEvent event = new TimEvent(terminal, exception, RequestType.PROVIDE_LOYALTY_BASKET);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.provideLoyaltyBasketCompleted(event, loyaltyBasket);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about provide VAS result completed
	 *
	 * @param exception
	 *        Exception while provide VAS result
	 * @param vasResult
	 *        VasResult
	 */
	public void notifyProvideVasResultCompleted(final TimException exception, final VasResult vasResult)
	{
		logger.info("ENTER: exception=" + exception + " data=" + vasResult);
		clearRunningRequestIf(RequestType.PROVIDE_VAS_RESULT);
		final TimEvent event = new TimEvent(terminal, exception, RequestType.PROVIDE_VAS_RESULT);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.provideVasResultCompleted(event, vasResult);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Notify listeners about request alias completed
	 *
	 * @param exception
	 *        Exception while requesting alias
	 * @param aliasData
	 *        aliasData
	 */
	public void notifyRequestAliasCompleted(final TimException exception, final String aliasData)
	{
		logger.info("ENTER: exception=" + exception + " data=" + aliasData);
		clearRunningRequestIf(RequestType.REQUEST_ALIAS);
		final TimEvent event = new TimEvent(terminal, exception, RequestType.REQUEST_ALIAS);
		lockListeners();
		try
		{
			for (final TerminalListener listener : listeners)
			{
				listener.requestAliasCompleted(event, aliasData);
			}
		}
		finally
		{
			unlockListeners();
		}
		logger.info("EXIT");
	}

	/**
	 * Check if the terminal settings contain a given guide.
	 *
	 * @param guide
	 *        Guide to check
	 * @return True if the terminal settings contain the given guide
	 */
	public boolean hasGuide(final Guides guide)
	{
		// Unlike the has...Function checks, this has no fallback. The result comes entirely from
		// the terminal's settings.
		return terminal.getSettings().getGuides().contains(guide);
	}

	/**
	 * Check if terminal supports a given admin function.
	 *
	 * @param adminFunction
	 *        Admin Function to check
	 * @return If no features set it returns true, otherwise checks if function is in list
	 */
	public boolean hasAdminFunction(final AdminFunctions adminFunction)
	{
		// A null features object counts as supporting every function, so callers are not blocked
		// before features are known. This reads the Terminal's features, not the features field of
		// this backend.
		return (terminal.getFeatures() == null) || terminal.getFeatures().getSixml().getAdminFunctions().contains(adminFunction);
	}

	/**
	 * Check if terminal supports a given status function.
	 *
	 * @param statusFunction
	 *        Status Function to check
	 * @return If no features set it returns true, otherwise checks if function is in list
	 */
	public boolean hasStatusFunction(final StatusFunctions statusFunction)
	{
		// Same rule as hasAdminFunction: with no features set, this returns true.
		return (terminal.getFeatures() == null) || terminal.getFeatures().getSixml().getStatusFunctions().contains(statusFunction);
	}

	/**
	 * Check if terminal supports a given financial function.
	 *
	 * @param financialFunction
	 *        Financial function to check
	 * @return If no features set it returns true, otherwise checks if function is in list
	 */
	public boolean hasFinancialFunction(final FinancialTransactions financialFunction)
	{
		// Same rule as hasAdminFunction: with no features set, this returns true.
		return (terminal.getFeatures() == null) || terminal.getFeatures().getSixml().getFinancialFunctions().contains(financialFunction);
	}

	/**
	 * Check if terminal supports a given non-financial function.
	 *
	 * @param nonFinancialFunction
	 *        Non-financial function to check
	 * @return If no features set it returns true, otherwise checks if function is in list
	 */
	public boolean hasNonFinancialFunction(final NonFinancialTransactions nonFinancialFunction)
	{
		// Same rule as hasAdminFunction: with no features set, this returns true.
		return (terminal.getFeatures() == null) || terminal.getFeatures().getSixml().getNonFinancialFunctions().contains(nonFinancialFunction);
	}

	/**
	 * Check if terminal supports a given dialog function.
	 *
	 * @param dialogFunction
	 *        Dialog function to check
	 * @return If no features set it returns true, otherwise checks if function is in list
	 */
	public boolean hasDialogFunction(final DialogFunctions dialogFunction)
	{
		// Same rule as hasAdminFunction: with no features set, this returns true.
		return (terminal.getFeatures() == null) || terminal.getFeatures().getSixml().getDialogFunctions().contains(dialogFunction);
	}

	/**
	 * Helper method to fail a request that was running when an exception occurred.
	 * 
	 * @param exception
	 *        the exception
	 */
	public void failRunningRequest(final TimException exception)
	{
		// This is a no-op when nothing is running. Otherwise listeners receive the completion for
		// the running type with a null result, and the matching notify method clears the running
		// request.
		logger.entering(CLASS_NAME, "failRunningRequest", new Object[] { exception, getRunningRequest() });

		// Without this check, the switch in failRequest would throw a NullPointerException on a
		// null enum.
		if (runningRequest != null)
		{
			failRequest(runningRequest, exception);
		}

		logger.exiting(CLASS_NAME, "failRunningRequest");
	}

	/**
	 * For any failure (disconnect, invalid response, etc) we notify the listeners of the call back, based on the request
	 * type.
	 * 
	 * @param requestType
	 *        the failed request
	 * @param exception
	 *        the exception
	 */
	public void failRequest(final RequestType requestType, final TimException exception)
	{
		// Every failed request reaches listeners through the same callback as a successful one,
		// with the exception set and the result argument null. Listeners must therefore check the
		// event's exception before using the result. requestType must not be null, because
		// switching on a null enum throws NullPointerException.
		logger.entering(CLASS_NAME, "failRequest", new Object[] { requestType, exception });
		logger.info("Fail request " + requestType);

		switch (requestType)
		{
		case ACTIVATE:
			notifyActivateCompleted(exception, null);
			break;

		case APPLICATION_INFORMATION:
			notifyApplicationInformationCompleted(exception);
			break;

		case BALANCE:
			notifyBalanceCompleted(exception, null);
			break;

		case COMMIT:
			notifyCommitCompleted(exception, null);
			break;

		case COUNTER_REQUEST:
			notifyCounterRequestCompleted(exception, null);
			break;

		case DCC_RATES:
			notifyDccRatesCompleted(exception, null);
			break;

		case DEACTIVATE:
			notifyDeactivateCompleted(exception, null);
			break;

		case HARDWARE_INFORMATION:
			notifyHardwareInformationCompleted(exception, null);
			break;

		case CHANGE_SETTINGS:
			notifyChangeSettingsCompleted(exception);
			break;

		case INIT_TRANSACTION:
			notifyInitTransactionCompleted(exception, null);
			break;
		case LOGIN:
			notifyLoginCompleted(exception);
			break;
		case LOGOUT:
			notifyLogoutCompleted(exception);
			break;
		case REBOOT:
			notifyRebootCompleted(exception);
			break;
		case RECEIPT_REQUEST:
			notifyReceiptRequestCompleted(exception, null);
			break;
		case RECONCILIATION:
			notifyReconciliationCompleted(exception, null);
			break;
		case RECONFIG:
			notifyReconfigCompleted(exception, null);
			break;
		case ROLLBACK:
			notifyRollbackCompleted(exception, null);
			break;
		case SOFTWARE_UPDATE:
			notifySoftwareUpdateCompleted(exception, null);
			break;
		case SYSTEM_INFORMATION:
			notifySystemInformationCompleted(exception, null);
			break;

		case TRANSACTION:
			notifyTransactionCompleted(exception, null);
			break;

		case OPEN_READER:
			notifyOpenReaderCompleted(exception);
			break;

		case CLOSE_READER:
			notifyCloseReaderCompleted(exception);
			break;

		case EJECT_CARD:
			notifyEjectCardCompleted(exception);
			break;

		case OPEN_MAINTENANCE_WINDOW:
			notifyOpenMaintenanceWindowCompleted(exception);
			break;

		case CLOSE_MAINTENANCE_WINDOW:
			notifyCloseMaintenanceWindowCompleted(exception);
			break;

		case ACTIVATE_SERVICE_MENU:
			notifyActivateServiceMenuCompleted(exception);
			break;

		case OPEN_DIALOG_MODE:
			notifyOpenDialogModeCompleted(exception);
			break;
		case CLOSE_DIALOG_MODE:
			notifyCloseDialogModeCompleted(exception);
			break;
		case SHOW_SIGNATURE_CAPTURE:
			notifyShowSignatureCaptureCompleted(exception, null);
			break;
		case SHOW_DIALOG:
			notifyShowDialogCompleted(exception, null);
			break;
		case SEND_CARD_COMMAND:
			notifySendCardCommandCompleted(exception, null);
			break;
		case BALANCE_INQUIRY:
			notifyBalanceInquiryCompleted(exception, null);
			break;

		case LOYALTY_DATA:
			notifyLoyaltyDataCompleted(exception, null);
			break;

		case START_CHECKOUT:
			notifyStartCheckoutCompleted(exception);
			break;

		case FINISH_CHECKOUT:
			notifyFinishCheckoutCompleted(exception, null);
			break;

		case PROVIDE_LOYALTY_BASKET:
			notifyProvideLoyaltyBasketCompleted(exception, null);
			break;
		case PROVIDE_VAS_RESULT:
			notifyProvideVasResultCompleted(exception, null);
			break;
		case CONNECT:
			notifyConnectCompleted(exception);
			break;
		case REQUEST_ALIAS:
			notifyRequestAliasCompleted(exception, null);
			break;
		case PRINT_ON_TERMINAL:
			notifyPrintOnTerminalCompleted(exception);
			break;
		// Request types not listed above are logged but produce no callback, and the running
		// request is not cleared for them.
		default:
			break;
		}

		logger.exiting(CLASS_NAME, "failRequest");
	}

	/** Sets terminal status to disconnected. */
	public void setDisconnectedTerminalStatus()
	{
		// The list is empty, the connection is disconnected, management is closed, the reader is
		// empty, the transaction is idle, and every other field is null or false. Listeners are
		// not notified here, so callers that need the change reported must also call
		// notifyTerminalStatusChanged().
		final TerminalStatus status = new TerminalStatus(new ArrayList<>(), ConnectionStatus.DISCONNECTED, ManagementStatus.CLOSED, CardReaderStatus.CARD_READER_EMPTY, TransactionStatus.IDLE, null, false, null, false, null);
		setTerminalStatus(status);
	}

	/**
	 * Lock terminal listeners (lock for update).
	 */
	private void lockListeners()
	{
		// Not synchronized. The count only tracks nesting of notifications on the calling thread's
		// path.
		lockCountListeners++;
	}

	/**
	 * Unlock terminal listeners (unlock after update). Update the original listeners field if no lock is left.
	 */
	private void unlockListeners()
	{
		// Every lockListeners() must be paired with exactly one call here, which is why each
		// notify method calls it in a finally block. The count supports nesting: a listener
		// callback may trigger another notification, which locks again. Only the outermost unlock,
		// when the count returns to 0, publishes changes. For example, with two nested
		// notifications the count goes 1, 2, 1, 0, and the swap below happens only on the last
		// step.
		lockCountListeners--;
		if (lockCountListeners > 0)
		{
			// unlocked partially
			return;
		}

		// Listener changes made while locked went into lockedListeners. The copy replaces the list
		// here, so those changes apply from the next notification on. The list being iterated is
		// never modified while in use, so a listener can add or remove itself from inside its
		// callback without a ConcurrentModificationException.
		if (lockedListeners != null)
		{
			listeners = lockedListeners;
			lockedListeners = null;
		}
	}

	public abstract ActivateResponse activate() throws TimException;

	public abstract void activateAsync() throws TimException;

	public abstract void activateServiceMenu() throws TimException;

	public abstract void activateServiceMenuAsync() throws TimException;

	public abstract void amtAdjustment(Amount amount) throws TimException;

	public abstract void amtAdjustment(Amount amount, AmountDiscount amountDiscount, List<LoyaltyCoupon> coupons, List<LoyaltyInformation> loyaltyInformation) throws TimException;

	public abstract void applicationInformation() throws TimException;

	public abstract void applicationInformationAsync() throws TimException;

	public abstract BalanceResponse balance() throws TimException;

	public abstract void balanceAsync() throws TimException;

	public abstract BalanceInquiryResponse balanceInquiry() throws TimException;

	public abstract void balanceInquiryAsync() throws TimException;

	public abstract void cancel() throws TimException;

	public abstract void cancel(boolean restart, boolean force) throws TimException;

	public abstract void changeSettings(Map<SettingType, String> settings) throws TimException;

	public abstract void changeSettingsAsync(Map<SettingType, String> settings) throws TimException;

	public abstract void closeDialogMode() throws TimException;

	public abstract void closeDialogModeAsync() throws TimException;

	public abstract void closeMaintenanceWindow() throws TimException;

	public abstract void closeMaintenanceWindowAsync() throws TimException;

	public abstract void closeReader() throws TimException;

	public abstract void closeReaderAsync() throws TimException;

	public abstract PrintData commit(Amount amount) throws TimException;

	public abstract void commit() throws TimException;

	public abstract void commitAsync() throws TimException;

	public abstract void commitAsync(Amount amount) throws TimException;

	public abstract void connect() throws TimException;

	public abstract void connectAsync() throws TimException;

	public abstract Counters counterRequest(CounterType counterType) throws TimException;

	public abstract void counterRequestAsync(CounterType counterType) throws TimException;

	public abstract PrintData dccRates() throws TimException;

	public abstract void dccRatesAsync() throws TimException;

	public abstract DeactivateResponse deactivate() throws TimException;

	public abstract void deactivateAsync() throws TimException;

	public abstract void disconnect() throws TimException;

	public abstract void disconnectAsync() throws TimException;

	public abstract void ejectCard() throws TimException;

	public abstract void ejectCardAsync() throws TimException;

	public abstract VasCheckoutInformation finishCheckout() throws TimException;

	public abstract void finishCheckoutAsync() throws TimException;

	public abstract HardwareInformationResponse hardwareInformation() throws TimException;

	public abstract void hardwareInformationAsync() throws TimException;

	public abstract void holdCommit() throws TimException;

	public abstract CardData initTransaction(boolean lastTransactionSuccessful, Amount amount, FunctionHint functionHint) throws TimException;

	public abstract void initTransactionAsync(boolean lastTransactionSuccessful, Amount amount, FunctionHint functionHint) throws TimException;

	public abstract void login() throws TimException;

	public abstract void loginAsync() throws TimException;

	public abstract void logout() throws TimException;

	public abstract void logoutAsync() throws TimException;

	public abstract CardData loyaltyData(LoyaltyFunctionType loyaltyFunction, String cardId, byte[] loyaltyData,
	        boolean retrieveLoyaltyBasket) throws TimException;

	public abstract void loyaltyDataAsync(LoyaltyFunctionType loyaltyFunction, String cardId, byte[] loyaltyData,
	        boolean retrieveLoyaltyBasket) throws TimException;

	public abstract void openDialogMode() throws TimException;

	public abstract void openDialogModeAsync() throws TimException;

	public abstract void openMaintenanceWindow() throws TimException;

	public abstract void openMaintenanceWindowAsync() throws TimException;

	public abstract void openReader() throws TimException;

	public abstract void openReaderAsync() throws TimException;

	public abstract void printOnTerminal(String printData) throws TimException;

	public abstract void printOnTerminalAsync(String printData) throws TimException;

	public abstract List<LoyaltyItem> provideLoyaltyBasket(List<LoyaltyItem> loyaltyBasket) throws TimException;

	public abstract void provideLoyaltyBasketAsync(List<LoyaltyItem> loyaltyBasket) throws TimException;

	public abstract VasResult provideVasResult(VasResult vasResult) throws TimException;

	public abstract void provideVasResultAsync(VasResult vasResult) throws TimException;

	public abstract void reboot() throws TimException;

	public abstract void rebootAsync() throws TimException;

	public abstract ReceiptRequestResponse receiptRequest(ReceiptRequestType requestType) throws TimException;

	public abstract void receiptRequestAsync(ReceiptRequestType requestType) throws TimException;

	public abstract ReconciliationResponse reconciliation() throws TimException;

	public abstract void reconciliationAsync() throws TimException;

	public abstract PrintData reconfig() throws TimException;

	public abstract void reconfigAsync() throws TimException;

	public abstract String requestAlias(String panList) throws TimException;

	public abstract void requestAliasAsync(String panList) throws TimException;

	public abstract PrintData rollback() throws TimException;

	public abstract void rollbackAsync() throws TimException;

	public abstract List<CommandResponse> sendCardCommand(List<CommandRequest> commands) throws TimException;

	public abstract void sendCardCommandAsync(List<CommandRequest> commands) throws TimException;

	public abstract ShowDialogResponse showDialog(ShowDialogRequest request) throws TimException;

	public abstract void showDialogAsync(ShowDialogRequest request) throws TimException;

	public abstract ShowSignatureCaptureResponse showSignatureCapture(ShowSignatureCaptureRequest request) throws TimException;

	public abstract void showSignatureCaptureAsync(ShowSignatureCaptureRequest request) throws TimException;

	public abstract UpdateStatus softwareUpdate() throws TimException;

	public abstract void softwareUpdateAsync() throws TimException;

	public abstract void startCheckout() throws TimException;

	public abstract void startCheckoutAsync() throws TimException;

	public abstract SystemInformationResponse systemInformation() throws TimException;

	public abstract void systemInformationAsync() throws TimException;

	public abstract TransactionResponse transaction(TransactionType type, Amount amount) throws TimException;

	public abstract TransactionResponse transaction(TransactionType type, TransactionRequest requestData) throws TimException;

	public abstract void transactionAsync(TransactionType type, Amount amount) throws TimException;

	public abstract void transactionAsync(TransactionType type, TransactionRequest requestData) throws TimException;

	public abstract TransactionResponse transactionCashback(TransactionType type, Amount amount, Amount cashback) throws TimException;

	public abstract void transactionCashbackAsync(TransactionType type, Amount amount, Amount cashback) throws TimException;

	public abstract TransactionResponse transactionTip(TransactionType type, Amount amount, Amount tips) throws TimException;

	public abstract void transactionTipAsync(TransactionType type, Amount amount, Amount tips) throws TimException;
}
