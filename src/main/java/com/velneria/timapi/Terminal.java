package com.velneria.timapi;

import com.velneria.timapi.backends.Backend;
import com.velneria.timapi.backends.BackendRouting;
import com.velneria.timapi.backends.BackendSixml;
import com.velneria.timapi.constants.ConnectionMode;
import com.velneria.timapi.constants.CounterType;
import com.velneria.timapi.constants.CustomerDataType;
import com.velneria.timapi.constants.EcrInfoType;
import com.velneria.timapi.constants.FunctionHint;
import com.velneria.timapi.constants.LoyaltyFunctionType;
import com.velneria.timapi.constants.PrintFlag;
import com.velneria.timapi.constants.PrintFormat;
import com.velneria.timapi.constants.ReceiptRequestType;
import com.velneria.timapi.constants.Recipient;
import com.velneria.timapi.constants.SettingType;
import com.velneria.timapi.constants.TransactionType;
import com.velneria.timapi.constants.UpdateStatus;
import com.velneria.timapi.receipts.CustomReceiptFormatter;
import com.velneria.timapi.receipts.ReceiptFormatter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * TIM Terminal object. Using this class, all supported operations by the
 * payment terminals can be requested.
 * 
 */
public class Terminal
{
    /**
     * Name of TIM communication driver using TCP/IP.
     */
    public static final String COMM_DRIVER_TCPIP = "tcpip";

    /**
     * This name is the package name. It is not the name of the per-instance logger built in
     * initLogging.
     */
    public static final String LOGGER_NAME = Terminal.class.getPackage().getName();

    /**
     * Canonical class name used for logging
     */
    private final static String CLASS_NAME = Terminal.class.getCanonicalName();
    
    /**
     * Filled on first use by getBuildInfo and then shared by all instances.
     */
    private static Properties buildInfo = null;

    private final Backend backend;

    /**
     * POS ID.
     */
    private String posId = "0"; //$NON-NLS-1$
    /**
     * User ID.
     */
    private int userId = 0;
    /**
     * ECR data.
     */
    private List<EcrInfo> ecrData = new ArrayList<EcrInfo>();
    /**
     * Print options.
     */
    private List<PrintOption> printOptions = new ArrayList<PrintOption>();
    /**
     * Merchant options.
     */
    private List<MerchantOption> merchantOptions = new ArrayList<MerchantOption>();
    /**
     * Customer data (e.g. language).
     */
    private Map<CustomerDataType,String> customerData = new HashMap<CustomerDataType, String>();
    /**
     * Transaction data.
     */
    private TransactionData transactionData;
    /**
     * Object for formatting receipts. 
     */
    private ReceiptFormatter receiptFormatter = new CustomReceiptFormatter();
    /**
     * This object was disposed.
     */
    private boolean isDisposed = false;
    /**
     * Settings passed to constructor.
     */
    private final TerminalSettingsImmutable settings;
    
    /**
     * Terminal logger.
     */
    private Logger logger = null;

    /**
     * Get name of instance specific logger
     * 
     * @return logger name
     */
    public String getLoggerName()
    {
        // No disposed check here, so the logger name can still be read after dispose.
        return logger.getName();
    }

    /**
     * Create new object using passed settings.
     * 
     * @param settings
     *            Settings
     */
    public Terminal(final TerminalSettings settings)
    {
        // Logging is set up first because every later step in this constructor, including the
        // entering call, uses the logger field.
        initLogging(settings);
        
        logger.entering(CLASS_NAME, "<constructor>", settings);
        
        logger.info(
                "TimApiBuildInfo: Version='" + getBuildInfo().getProperty("buildVersion") + "' Date='" + getBuildInfo().getProperty("buildDate") + "'"
        );
        logger.info(
                "JavaInfo: version='" + System.getProperty("java.version") + "' vm.name='" + System.getProperty("java.vm.name") + "' vm.version='" + System.getProperty("java.vm.version") + "' runtime.name='" + System.getProperty("java.runtime.name") + "' runtime.version='" + System
                        .getProperty("java.runtime.version") + "'"
        );
        logger.info("settings=" + settings);

        // Check settings
        if (settings.getConnectionMode() == ConnectionMode.BROADCAST && settings.getTerminalId().isEmpty())
        {
            throw new IllegalArgumentException("Terminal ID can not be empty if broadcast connection mode is used");
        }
        // Fixed-IP mode needs an address to connect to, and initLogging also uses that address in
        // the log file name.
        if (settings.getConnectionMode() == ConnectionMode.ON_FIX_IP && settings.getConnectionIPString().isEmpty())
        {
            throw new IllegalArgumentException("Connection IP can not be empty if IP connection mode is used");
        }

        // The immutable copy is made only after both checks pass, so getSettings never returns
        // settings that were rejected.
        this.settings = new TerminalSettingsImmutable(settings);
        // Left as is.
        transactionData = new TransactionData(); // *after* setting objects this.settings
        initEcrData();
        initPrintOptions();
        
        //Backend: check settings and route if necessary
        if (
               settings.getSaferpayTerminalId() != null
            && settings.getSaferpayCredentials() != null
            && settings.getSaferpayCustomerId() != null
        ){
            // The backend gets this object before the constructor has finished. settings,
            // transactionData, ecrData and printOptions are already set at this point, but the
            // backend field itself is not yet assigned.
            backend = new BackendRouting(this);
        }else{
            backend = new BackendSixml(this);//fallback to sixml.
        }//if
        
        logger.exiting(CLASS_NAME, "<constructor>");
    }
    
    
    @Override
    protected void finalize() throws Throwable {
        // The logger can still be null here if the object was never fully built.
        if (logger != null){
            // remove all logger handlers
            while (logger.getHandlers().length > 0){
                // Index 0 is removed on every pass and the array is fetched again, because
                // getHandlers returns a snapshot that does not shrink as handlers are removed.
                logger.removeHandler(logger.getHandlers()[0]);
            }//while
        }//if
        
        super.finalize();
    }//finalize

    /**
     * This method shuts down every object associated with this Terminal. It is
     * recommended to call this method instead of the <code>finalize()</code>
     * method. After calling this method, no more operations can be performed using
     * this object.
     */
    public void dispose()
    {
        // dispose may be called more than once; later calls return without doing anything.
        if (isDisposed == true)
        {
            return;
        }
        logger.entering(CLASS_NAME, "dispose");
        logger.info("called");
        
        //inner backend object
        backend.dispose();

        // The flag is set only after backend.dispose returns, so if that call throws, the object
        // stays usable and a later dispose runs again.
        isDisposed = true;
        logger.exiting(CLASS_NAME, "dispose");
    }
    
    /**
     * @return version of TIM-API library
     */
    public static final String getTimApiVersion()
    {
        return getBuildInfo().getProperty("buildVersion"); //$NON-NLS-1$        
    }

    /**
     * Get settings object given to constructor.
     * 
     * @return Settings as immutable object
     */
    public TerminalSettingsImmutable getSettings()
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        return settings;
    }

    /**
     * Get terminal ID from the backend.
     * 
     * @return Terminal ID
     */
    public String getTerminalId()
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        
        return backend.getTerminalId();
    }

    /**
     * Get POS ID from Terminal object.
     * 
     * @return POS ID
     */
    public String getPosId()
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        return posId;
    }

    /**
     * Set POS ID to terminal object.
     * 
     * @param posId
     *            POS ID
     */
    public void setPosId(final String posId)
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        
        logger.entering(CLASS_NAME, "setPosId", posId);
        logger.info("posId=" + posId);

        this.posId = posId;
        
        logger.exiting(CLASS_NAME, "setPosId");
    }

    /**
     * Get user ID from Terminal object.
     * 
     * @return user ID
     */
    public int getUserId()
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        return userId;
    }
    
    
    /**
     * Set user ID.
     * 
     * @param userId
     *            user ID
     */
    public void setUserId(final int userId)
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        
        logger.entering(CLASS_NAME, "setUserId", Integer.valueOf(userId));
        logger.info("userId=" + userId);

        this.userId = userId;
        
        logger.exiting(CLASS_NAME, "setUserId");
    }

    /**
     * Get ECR data.
     * 
     * @return ECR data
     */
    public List<EcrInfo> getEcrData()
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        // The live list is returned, not a copy. Callers that change it change what the backend
        // sends.
        return ecrData;
    }

    /**
     * Set ECR data.
     * 
     * @param ecrData
     *            ECR data
     */
    public void setEcrData(final List<EcrInfo> ecrData)
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        
        logger.entering(CLASS_NAME, "setEcrData", ecrData);
        logger.info("ecrData=" + ecrData);

        // The caller's list is stored by reference, so later addEcrData calls modify the caller's
        // own list.
        this.ecrData = ecrData;
        
        logger.exiting(CLASS_NAME, "setEcrData");
    }

    /**
     * Adds ECR data. If this object contain an entry with the same type, then it
     * will be replaced with the actual object.
     * 
     * @param ecrInfo
     *            the ECR info data to add
     */
    public void addEcrData(final EcrInfo ecrInfo)
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        
        logger.entering(CLASS_NAME, "addEcrData", ecrInfo);
        
        // At most one entry of the same type is replaced. The new entry always goes to the end of
        // the list, so replacing an entry changes the list order.
        for (final EcrInfo current : ecrData)
        {
            //clear old entry with same type of info
            if (current.getType() == ecrInfo.getType()){
                ecrData.remove(current);
                // The break is required. Removing an element from a list inside a for-each loop
                // and then continuing would make the iterator throw
                // ConcurrentModificationException.
                break;
            }
        }

        // Append new entry to list
        ecrData.add(ecrInfo);
        
        logger.exiting(CLASS_NAME, "addEcrData");
    }

    /**
     * Get print options.
     * 
     * @return print options
     */
    public List<PrintOption> getPrintOptions()
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        return printOptions;
    }

    /**
     * Set print options.
     * 
     * @param printOptions
     *            print options. Must not be <code>null</code>.
     */
    public void setPrintOptions(final List<PrintOption> printOptions)
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        
        logger.entering(CLASS_NAME, "setPrintOptions", printOptions);
        logger.info("printOptions=" + printOptions);

        // The caller's list is stored by reference. The two default entries built in the
        // constructor are discarded.
        this.printOptions = printOptions;
        
        logger.exiting(CLASS_NAME, "setPrintOptions");
    }

    /**
     * Get merchant options.
     * 
     * @return merchant options
     */
    public List<MerchantOption> getMerchantOptions()
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        return merchantOptions;
    }
    
    
    /**
     * Set merchant options.
     * 
     * @param merchantOptions
     *            merchant options. Must not be <code>null</code>.
     */
    public void setMerchantOptions(final List<MerchantOption> merchantOptions)
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        
        logger.entering(CLASS_NAME, "setMerchantOptions", merchantOptions);
        logger.info("merchantOptions=" + merchantOptions);

        this.merchantOptions = merchantOptions;
        
        logger.exiting(CLASS_NAME, "setMerchantOptions");
    }

    /**
     * Get customer data options.
     * 
     * @return customer data options
     */
    public Map<CustomerDataType, String> getCustomerData()
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        return customerData;
    }
    
    
    /**
     * Set customer data.
     * 
     * @param customerData
     *            customer data. Must not be <code>null</code>.
     */
    public void setCustomerData(
    		final Map<CustomerDataType, String> customerData
    )
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        
        logger.entering(CLASS_NAME, "setCustomerData", customerData);
        logger.info("customerData=" + customerData);

        this.customerData = customerData;
        
        logger.exiting(CLASS_NAME, "setCustomerData");
    }
    
    /**
     * Get transaction data.
     * 
     * @return transaction data
     */
    public TransactionData getTransactionData()
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        // This may return null after setTransactionData(null).
        return transactionData;
    }

    /**
     * Set transaction data.
     * 
     * @param transactionData
     *            transaction data. <code>null</code> is allowed
     */
    public void setTransactionData(final TransactionData transactionData)
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        
        logger.entering(CLASS_NAME, "setTransactionData", transactionData);
        logger.info("transactionData=" + transactionData);

        this.transactionData = transactionData;
        
        logger.exiting(CLASS_NAME, "setTransactionData");
    }

    /**
     * Get formatter object for GUI specific receipt formatting.
     * 
     * @return receipt formatter implementation
     */
    public ReceiptFormatter getReceiptFormatter()
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed");
        }
        return receiptFormatter;
    }
    
    
    /**
     * Set formatter object for GUI specific receipt formatting.
     * 
     * @param receiptFormatter
     *            receipt formatter implementation. Must not be <code>null</code>.
     */
    public void setReceiptFormatter(final ReceiptFormatter receiptFormatter)
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed");
        }
        
        this.receiptFormatter = receiptFormatter;
    }
    
    /**
     * Get terminal status.
     * 
     * @return terminal status information
     */
    public TerminalStatus getTerminalStatus()
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        return backend.getTerminalStatus();
    }

    /**
     * Get brands registered in terminal.
     * 
     * @return registered brands
     */
    public List<Brands> getBrands()
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        return backend.getBrands();
    }

    /**
     * Get features for this terminal.
     * 
     * @return features of terminal
     */
    public Features getFeatures()
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        return backend.getFeatures();
    }

    /**
     * Returns actual state of POI transaction sequence counter.
     * 
     * @return actSeqCntr
     */
    public int getActSeqCounter()
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        return backend.getActSeqCounter();
    }

    /**
     * Returns configuration data of the terminal.
     *
     * @return configuration data of the terminal
     */
    public ConfigData getConfigData()
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        return backend.getConfigData();
    }
    
    /**
     * Activates the terminal.
     * 
     * @return ActivateResponse object
     * @throws TimException
     *             operation failed
     */
    public ActivateResponse activate()
        throws TimException
    {
        // Every public operation follows the same order: check for dispose, log entry, delegate to
        // the backend, log exit. A disposed terminal throws IllegalStateException before any
        // backend call.
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "activate");
        logger.info("called");

        final ActivateResponse retVal = backend.activate();

        logger.exiting(CLASS_NAME, "activate", retVal);
        return retVal;
    }

    /**
     * Activates the terminal.
     * 
     * @throws TimException
     *             operation failed
     */
    public void activateAsync()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "activateAsync");
        logger.info("called");

        backend.activateAsync();

        logger.exiting(CLASS_NAME, "activateAsync");
    }

    /**
     * Present information about the versions of the applications.
     * 
     * @throws TimException
     *             operation failed
     */
    public void applicationInformation()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "applicationInformation");
        logger.info("called");

        backend.applicationInformation();

        logger.exiting(CLASS_NAME, "applicationInformation");
    }

    /**
     * Presents information about the versions of the applications.
     * 
     * @throws TimException
     *             operation failed
     */
    public void applicationInformationAsync()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "applicationInformationAsync");
        logger.info("called");

        backend.applicationInformationAsync();

        logger.exiting(CLASS_NAME, "applicationInformationAsync");
    }

    /**
     * Asks for information about the service money available for the current POI.
     * 
     * @return balance response
     * @throws TimException
     *             operation failed
     */
    public BalanceResponse balance()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "balance");
        logger.info("called");

        final BalanceResponse retVal = backend.balance();

        logger.exiting(CLASS_NAME, "balance", retVal);
        return retVal;
    }

    /**
     * Asks for information about the service money available for the current POI.
     * 
     * @throws TimException
     *             operation failed
     */
    public void balanceAsync() throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "balanceAsync");
        logger.info("called");

        backend.balanceAsync();

        logger.exiting(CLASS_NAME, "balanceAsync");
    }

    /**
     * Cancels an active transaction.
     * 
     * @throws TimException
     *             operation failed
     */
    public void cancel()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "cancel");
        logger.info("called");

        backend.cancel();

        logger.exiting(CLASS_NAME, "cancel");
    }

    /**
     * Cancels an active transaction.
     * 
     * @param silent
     *            If true an active transaction will be cancelled immediately.
     * @param retainCard
     *            Value defines if the card shall be retained at the terminal.
     * @throws TimException
     *             operation failed
     */
    public void cancel(
            final boolean silent,
            final boolean retainCard
    ) throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "cancel(silent,retainCard)", new Object[] { Boolean.valueOf(silent), Boolean.valueOf(retainCard) });
        logger.info("called: silent=" + silent + " retainCard=" + retainCard);

        backend.cancel(silent, retainCard);

        logger.exiting(CLASS_NAME, "cancel(silent,retainCard)");
    }

    /**
     * Changes the terminal settings.
     * 
     * @param settings
     *            key value settings. <code>null</code> is not allowed
     * @throws TimException
     *             operation failed
     */
    public void changeSettings(
    		final Map<SettingType, String> settings
    ) throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "changeSettings", settings);
        logger.info("called: settings=" + settings);

        backend.changeSettings(settings);

        logger.exiting(CLASS_NAME, "changeSettings");
    }

    /**
     * Changes the terminal settings.
     * 
     * @param settings
     *            key value settings. <code>null</code> is not allowed
     * @throws TimException
     *             operation failed
     */
    public void changeSettingsAsync(
    		final Map<SettingType, String> settings
    )
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "changeSettingsAsync", settings);
        logger.info("called: settings=" + settings);

        backend.changeSettingsAsync(settings);

        logger.exiting(CLASS_NAME, "changeSettingsAsync");
    }

    /**
     * Starts the commit.
     * 
     * @throws TimException
     *             operation failed
     */
    public void commit()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "commit");
        logger.info("called");

        backend.commit();

        logger.exiting(CLASS_NAME, "commit");
    }

    /**
     * Starts the commit.
     * 
     * @throws TimException
     *             operation failed
     */
    public void commitAsync()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "commitAsync");
        logger.info("called");

        backend.commitAsync();

        logger.exiting(CLASS_NAME, "commitAsync");
    }

    /**
     * Starts the commit.
     * 
     * @param amount
     *            last committed amount. Must not be <code>null</code>.
     * @return receipts
     * @throws TimException
     *             operation failed
     */
    public PrintData commit(final Amount amount)
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "commit", amount);
        logger.info("called");
        
        final PrintData retVal = backend.commit(amount);
        
        logger.exiting(CLASS_NAME, "commit");
        return retVal;
    }

    /**
     * Starts the commit.
     * 
     * @param amount
     *            last committed amount. Must not be <code>null</code>.
     * @throws TimException
     *             operation failed
     */
    public void commitAsync(final Amount amount)
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "commitAsync", amount);
        logger.info("called");

        backend.commitAsync(amount);

        logger.exiting(CLASS_NAME, "commitAsync");
    }

    /**
     * Connects the terminal with the backend system.
     * 
     * @throws TimException
     *             operation failed
     */
    public void connect()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "connect");
        logger.info("called");

        backend.connect();

        logger.exiting(CLASS_NAME, "connect");
    }

    /**
     * Connects the terminal with the backend system.
     * 
     * @throws TimException
     *             operation failed
     */
    public void connectAsync()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "connectAsync");
        logger.info("called");

        backend.connectAsync();

        logger.exiting(CLASS_NAME, "connectAsync");
    }

    /**
     * Returns information of one of the terminal counters.
     * 
     * @param counterType
     *            The counter type
     * @return Counter values
     * @throws TimException
     *             operation failed
     */
    public Counters counterRequest(final CounterType counterType) throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "counterRequest", counterType);
        logger.info("called: type=" + counterType);
        
        final Counters counters = backend.counterRequest(counterType);
        
        logger.exiting(CLASS_NAME, "counterRequest", counters);
        return counters;
    }

    /**
     * Returns information of one of the terminal counters.
     * 
     * @param counterType
     *            The counter type
     * @throws TimException
     *             operation failed
     */
    public void counterRequestAsync(final CounterType counterType) throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "counterRequestAsync", counterType);
        logger.info("called: type=" + counterType);

        backend.counterRequestAsync(counterType);

        logger.exiting(CLASS_NAME, "counterRequestAsync");
    }

    /**
     * Deactivates the terminal.
     * 
     * @return DeactivateResponse object
     * @throws TimException
     *             operation failed
     */
    public DeactivateResponse deactivate()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "deactivate");
        logger.info("called");

        final DeactivateResponse retVal = backend.deactivate();

        logger.exiting(CLASS_NAME, "deactivate", retVal);
        return retVal;
    }

    /**
     * Deactivates the terminal.
     * 
     * @throws TimException
     *             operation failed
     */
    public void deactivateAsync()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "deactivateAsync");
        logger.info("called");

        backend.deactivateAsync();

        logger.exiting(CLASS_NAME, "deactivateAsync");
    }

    /**
     * Disconnects the terminal from the backend system.
     * 
     * @throws TimException
     *             operation failed
     */
    public void disconnect()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "disconnect");
        logger.info("called");

        backend.disconnect();

        logger.exiting(CLASS_NAME, "disconnect");
    }

    /**
     * Disconnects the terminal from the backend system.
     * 
     * @throws TimException
     *             operation failed
     */
    public void disconnectAsync()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "disconnectAsync");
        logger.info("called");

        backend.disconnectAsync();

        logger.exiting(CLASS_NAME, "disconnectAsync");
    }

    /**
     * Downloads the tables with the rates for conversion between different
     * currencies.
     * 
     * @return Dcc rates receipt
     * @throws TimException
     *             operation failed
     */
    public PrintData dccRates()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "dccRates");
        logger.info("called");

        final PrintData retVal = backend.dccRates();

        logger.exiting(CLASS_NAME, "dccRates", retVal);
        return retVal;
    }

    /**
     * Downloads the tables with the rates for conversion between different
     * currencies.
     * 
     * @throws TimException
     *             operation failed
     */
    public void dccRatesAsync()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "dccRatesAsync");
        logger.info("called");

        backend.dccRatesAsync();

        logger.exiting(CLASS_NAME, "dccRatesAsync");
    }

    /**
     * Returns information that describes the current POI.
     * 
     * @return HardwareInformation object
     * @throws TimException
     *             operation failed
     */
    public HardwareInformationResponse hardwareInformation()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "hardwareInformation");
        logger.info("called");

        final HardwareInformationResponse retVal = backend.hardwareInformation();

        logger.exiting(CLASS_NAME, "hardwareInformation", retVal);
        return retVal;
    }

    /**
     * Returns information that describes the current POI.
     * 
     * @throws TimException
     *             operation failed
     */
    public void hardwareInformationAsync()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "hardwareInformationAsync");
        logger.info("called");

        backend.hardwareInformationAsync();

        logger.exiting(CLASS_NAME, "hardwareInformationAsync");
    }

    /**
     * Starts the transaction in the terminal and waits for the card (CT/CL).
     * 
     * @param waitForCard
     *            <code>true</code> to wait for card
     * @param amount
     *            amount of transaction for which card is needed
     * @return Card data
     * @throws TimException
     *             operation failed
     */
    public CardData initTransaction(
    		final boolean waitForCard,
    		final Amount amount
    )
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "initTransaction", waitForCard);
        logger.info("called: displayAmount=" + waitForCard + " amount=" + amount);

        // This overload passes no function hint to the backend.
        final CardData cardData = backend.initTransaction(waitForCard, amount, null);
        
        logger.exiting(CLASS_NAME, "initTransaction", cardData);
        return cardData;
    }

    /**
     * Starts the transaction in the terminal and waits for the card (CT/CL).
     * 
     * @param waitForCard
     *            <code>true</code> to wait for card
     * @param amount
     *            amount of transaction for which card is needed
     * @param functionHint
     *            function hint. May be <code>null</code>.
     * @return Card data
     * @throws TimException
     *             operation failed
     */
    public CardData initTransaction(
            final boolean waitForCard,
            final Amount amount,
            final FunctionHint functionHint
    )
            throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "initTransaction", waitForCard);
        logger.info("called: displayAmount=" + waitForCard + " amount=" + amount + " functionHint=" + functionHint);

        final CardData cardData = backend.initTransaction(waitForCard, amount, functionHint);
        
        logger.exiting(CLASS_NAME, "initTransaction", cardData);
        return cardData;
    }

    /**
     * Starts the transaction in the terminal and waits for the card (CT/CL).
     * 
     * @param displayAmount
     *            <code>true</code> to wait for card
     * @param amount
     *            amount of transaction for which card is needed
     * @throws TimException
     *             operation failed
     */
    public void initTransactionAsync(
    		final boolean displayAmount,
    		final Amount amount
    )
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "initTransactionAsync", displayAmount);
        logger.info("called: displayAmount=" + displayAmount + " amount=" + amount);

        // This overload passes no function hint to the backend.
        backend.initTransactionAsync(displayAmount, amount, null);

        logger.exiting(CLASS_NAME, "initTransactionAsync");
    }

    /**
     * Starts the transaction in the terminal and waits for the card (CT/CL).
     * 
     * @param displayAmount
     *            <code>true</code> to wait for card
     * @param amount
     *            amount of transaction for which card is needed
     * @param functionHint
     *            function hint. May be <code>null</code>.
     * @throws TimException
     *             operation failed
     */
    public void initTransactionAsync(
            final boolean displayAmount,
            final Amount amount,
            final FunctionHint functionHint
    )
            throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "initTransactionAsync", displayAmount);
        logger.info("called: displayAmount=" + displayAmount + " amount=" + amount + " functionHint=" + functionHint);

        backend.initTransactionAsync(displayAmount, amount, functionHint);

        logger.exiting(CLASS_NAME, "initTransactionAsync");
    }

    /**
     * A user-login.
     * 
     * @throws TimException
     *             operation failed
     */
    public void login()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "login");
        logger.info("called");

        backend.login();

        logger.exiting(CLASS_NAME, "login");
    }

    /**
     * A user-login.
     * 
     * @throws TimException
     *             operation failed
     */
    public void loginAsync()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "loginAsync");
        logger.info("called");

        backend.loginAsync();

        logger.exiting(CLASS_NAME, "loginAsync");
    }

    /**
     * A user-logout.
     * 
     * @throws TimException
     *             operation failed
     */
    public void logout() throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "logout");
        logger.info("called");

        backend.logout();

        logger.exiting(CLASS_NAME, "logout");
    }

    /**
     * A user-logout.
     * 
     * @throws TimException
     *             operation failed
     */
    public void logoutAsync()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "logoutAsync");
        logger.info("called");

        backend.logoutAsync();

        logger.exiting(CLASS_NAME, "logoutAsync");
    }

    /**
     * Reboots the terminal.
     * 
     * @throws TimException
     *             operation failed
     */
    public void reboot()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "reboot");
        logger.info("called");

        backend.reboot();

        logger.exiting(CLASS_NAME, "reboot");
    }

    /**
     * Reboots the terminal.
     * 
     * @throws TimException
     *             operation failed
     */
    public void rebootAsync()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "rebootAsync");
        logger.info("called");

        backend.rebootAsync();

        logger.exiting(CLASS_NAME, "rebootAsync");
    }

    /**
     * Starts a reconciliation process.
     * 
     * @return ReconciliationResponse object
     * @throws TimException
     *             operation failed
     */
    public ReconciliationResponse reconciliation()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "reconciliation");
        logger.info("called");

        final ReconciliationResponse retVal = backend.reconciliation();

        logger.exiting(CLASS_NAME, "reconciliation", retVal);
        return retVal;
    }

    /**
     * Starts a reconciliation process.
     * 
     * @throws TimException
     *             operation failed
     */
    public void reconciliationAsync()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "reconciliationAsync");
        logger.info("called");

        backend.reconciliationAsync();

        logger.exiting(CLASS_NAME, "reconciliationAsync");
    }

    /**
     * Requests receipts of the given type.
     * 
     * @param receiptRequestType
     *            Type of receipt type. <code>null</code> is not allowed
     * @return object including zero or more receipts
     * @throws TimException
     *             operation failed
     */
    public ReceiptRequestResponse receiptRequest(final ReceiptRequestType receiptRequestType)
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "receiptRequest", receiptRequestType);
        logger.info("called");

        final ReceiptRequestResponse retVal = backend.receiptRequest(receiptRequestType);

        logger.exiting(CLASS_NAME, "receiptRequest", retVal);
        return retVal;
    }

    /**
     * Requests receipts of the given type.
     * 
     * @param receiptRequestType
     *            Type of receipt type. <code>null</code> is not allowed
     * @throws TimException
     *             operation failed
     */
    public void receiptRequestAsync(
            final ReceiptRequestType receiptRequestType
    ) throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "receiptRequestAsync", receiptRequestType);
        logger.info("called");

        backend.receiptRequestAsync(receiptRequestType);

        logger.exiting(CLASS_NAME, "receiptRequestAsync");
    }

    /**
     * Reconfigures the terminal.
     * 
     * @return receipt
     * @throws TimException
     *             operation failed
     */
    public PrintData reconfig()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "reconfig");
        logger.info("called");

        final PrintData retVal = backend.reconfig();

        logger.exiting(CLASS_NAME, "reconfig", retVal);
        return retVal;
    }

    /**
     * Reconfigures the terminal.
     * 
     * @throws TimException
     *             operation failed
     */
    public void reconfigAsync()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "reconfigAsync");
        logger.info("called");

        backend.reconfigAsync();

        logger.exiting(CLASS_NAME, "reconfigAsync");
    }

    /**
     * Requests a rollback at the terminal.
     * 
     * @return receipt
     * @throws TimException
     *             operation failed
     */
    public PrintData rollback()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "rollback");
        logger.info("called");
        
        final PrintData retVal = backend.rollback();
        
        logger.exiting(CLASS_NAME, "rollback", retVal);
        return retVal;
    }

    /**
     * Requests a rollback at the terminal.
     * 
     * @throws TimException
     *             operation failed
     */
    public void rollbackAsync()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "rollbackAsync");
        logger.info("called");

        backend.rollbackAsync();

        logger.exiting(CLASS_NAME, "rollbackAsync");
    }

    /**
     * Gets the update status form the current POI.
     * 
     * @return UpdateStatus
     * @throws TimException
     *             operation failed
     */
    public UpdateStatus softwareUpdate()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "softwareUpdate");
        logger.info("called");

        final UpdateStatus retVal = backend.softwareUpdate();

        logger.exiting(CLASS_NAME, "softwareUpdate", retVal);
        return retVal;
    }

    /**
     * Gets the update status form the current POI.
     * 
     * @throws TimException
     *             operation failed
     */
    public void softwareUpdateAsync()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "softwareUpdateAsync");
        logger.info("called");

        backend.softwareUpdateAsync();

        logger.exiting(CLASS_NAME, "softwareUpdateAsync");
    }

    /**
     * Submits a request for information about the system-configuration of the
     * POI.
     * 
     * @return SystemInformationResponse
     * @throws TimException
     *             operation failed
     */
    public SystemInformationResponse systemInformation()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "systemInformation");
        logger.info("called");

        final SystemInformationResponse retVal = backend.systemInformation();

        logger.exiting(CLASS_NAME, "systemInformation", retVal);
        return retVal;
    }

    /**
     * Submits a request for information about the system-configuration of the
     * POI.
     * 
     * @throws TimException
     *             operation failed
     */
    public void systemInformationAsync()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "systemInformationAsync");
        logger.info("called");

        backend.systemInformationAsync();

        logger.exiting(CLASS_NAME, "systemInformationAsync");
    }

    /**
     * Sends a request to start a transaction.
     * 
     * @param transactionType
     *            transaction type to process
     * @param amount
     *            amount
     * @return transaction response
     * @throws TimException
     *             operation failed
     */
    public TransactionResponse transaction(
            final TransactionType transactionType,
            final Amount amount
    )throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "transaction", new Object[] { transactionType, amount });
        logger.info("called: type=" + transactionType + " amount=" + amount);
        
        // The backend response is not returned directly. It is rebuilt so that its print data
        // passes through Convenience.processPrintReceipts with this terminal.
        final TransactionResponse response = backend.transaction(transactionType,amount);
   
        // rebuild the response with processed print receipts
        final TransactionResponse wrappedResponse = new TransactionResponse(
            response.getTransactionType(),
            response.getAmount(),
            response.getAmountOther(),
            response.getAmountDue(),
            response.getAmountDcc(),
            response.getAmountSaldo(),
            response.getTransactionInformation(),
            response.getDccDisclaimer(),
            response.getCardData(),
            Convenience.processPrintReceipts(this,response.getPrintData()),
            response.getAmountTip(),
            response.getAdditionalInfo(),
            response.getBasket(),
            response.getLoyaltyCashbackAmount()
        );

        logger.exiting(CLASS_NAME, "transaction", wrappedResponse);
        return wrappedResponse;
    }

    /**
     * Sends a request to start a transaction.
     * 
     * @param transactionType
     *            transaction type to process
     * @param transactionRequest
     *            transaction request.
     * @return transaction response
     * @throws TimException
     *             operation failed
     */
    public TransactionResponse transaction(
            final TransactionType transactionType,
            final TransactionRequest transactionRequest
    ) throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "transaction", new Object[] { transactionType, transactionRequest });
        logger.info("called: type=" + transactionType + " request=" + transactionRequest);
        
        // This follows the same rebuild as the amount-based overload, so both transaction variants
        // return processed receipts.
        final TransactionResponse response = backend.transaction(transactionType,transactionRequest);

        // rebuild the response with processed print receipts
        final TransactionResponse wrappedResponse = new TransactionResponse(
            response.getTransactionType(),
            response.getAmount(),
            response.getAmountOther(),
            response.getAmountDue(),
            response.getAmountDcc(),
            response.getAmountSaldo(),
            response.getTransactionInformation(),
            response.getDccDisclaimer(),
            response.getCardData(),
            Convenience.processPrintReceipts(this,response.getPrintData()),
            response.getAmountTip(),
            response.getAdditionalInfo(),
            response.getBasket(),
            response.getLoyaltyCashbackAmount()
        );
        
        logger.exiting(CLASS_NAME, "transaction", wrappedResponse);
        return wrappedResponse;
    }

    /**
     * Sends a request to start a transaction.
     * 
     * @param transactionType
     *            transaction type to process
     * @param amount
     *            amount
     * @throws TimException
     *             operation failed
     */
    public void transactionAsync(
            final TransactionType transactionType,
            final Amount amount
    ) throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "transactionAsync", new Object[] { transactionType, amount });
        logger.info("called: type=" + transactionType + " amount=" + amount);

        backend.transactionAsync(transactionType,amount);

        logger.exiting(CLASS_NAME, "transactionAsync");
    }

    /**
     * Sends a request to start a transaction.
     * 
     * @param transactionType
     *            transaction type to process
     * @param transactionRequest
     *            transaction request
     * @throws TimException
     *             operation failed
     */
    public void transactionAsync(
            final TransactionType transactionType,
            final TransactionRequest transactionRequest
    ) throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "transactionAsync", new Object[] { transactionType, transactionRequest });
        logger.info("called: type=" + transactionType + " request=" + transactionRequest);

        backend.transactionAsync(transactionType,transactionRequest);

        logger.exiting(CLASS_NAME, "transactionAsync");
    }

    /**
     * Sends a request to start a transaction with tip.
     * 
     * @param transactionType
     *            transaction type to process
     * @param amount
     *            amount including total purchase
     * @param amountTip
     *            amount for the tip. Must not be <code>null</code>.
     * @return transaction response
     * @throws TimException
     *             operation failed
     */
    public TransactionResponse transactionTip(
            final TransactionType transactionType,
            final Amount amount,
            final Amount amountTip
    ) throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "transactionTip", new Object[] { transactionType, amount });
        logger.info("called: type=" + transactionType + " amount=" + amount + " tipAmount=" + amountTip);
        
        // The backend response is returned as delivered; its print data is not passed through
        // Convenience.processPrintReceipts here.
        final TransactionResponse retVal = backend.transactionTip(transactionType,amount,amountTip);
        
        logger.exiting(CLASS_NAME, "transactionTip", retVal);
        return retVal;
    }

    /**
     * Sends a request to start a transaction with tip.
     * 
     * @param transactionType
     *            transaction type to process
     * @param amount
     *            amount including total purchase
     * @param amountTip
     *            amount for the tip. Must not be <code>null</code>.
     * @throws TimException
     *             operation failed
     */
    public void transactionTipAsync(
            final TransactionType transactionType,
            final Amount amount,
            final Amount amountTip
    ) throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "transactionTipAsync", new Object[] { transactionType, amount, amountTip });
        logger.info("called: type=" + transactionType + " amount=" + amount + " tipAmount=" + amountTip);
        
        backend.transactionTipAsync(transactionType,amount,amountTip);
        
        logger.exiting(CLASS_NAME, "transactionTipAsync");
    }

    /**
     * Sends a request to start a purchase transaction with cashback.
     * 
     * @param transactionType
     *            transaction type to process
     * @param amount
     *            amount corresponding to the total purchase transaction
     * @param amountOther
     *            amount for the cashback. Must not be <code>null</code>.
     * @return transaction response
     * @throws TimException
     *             operation failed
     */
    public TransactionResponse transactionCashback(
            final TransactionType transactionType,
            final Amount amount,
            final Amount amountOther
    )    throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "transactionCashback(TransactionType,Amount,Amount)", new Object[] { transactionType, amount, amountOther });
        logger.info("called: type=" + transactionType + " amount=" + amount + " amountOther=" + amountOther);
        
        // The backend response is returned as delivered; its print data is not passed through
        // Convenience.processPrintReceipts here.
        final TransactionResponse retVal = backend.transactionCashback(transactionType,amount,amountOther);
        
        logger.exiting(CLASS_NAME, "transactionCashback(TransactionType,Amount,Amount)", retVal);
        return retVal;
    }

    /**
     * Sends a request to start a purchase transaction with cashback.
     * 
     * @param transactionType
     *            transaction type to process
     * @param amount
     *            amount corresponding to the total purchase transaction
     * @param amountOther
     *            amount for the cashback. Must not be <code>null</code>.
     * @throws TimException
     *             operation failed
     */
    public void transactionCashbackAsync(
            final TransactionType transactionType,
            final Amount amount,
            final Amount amountOther
    ) throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "transactionCashbackAsync(TransactionType,Amount,Amount)", new Object[] { transactionType, amount, amountOther });
        logger.info("called: type=" + transactionType + " amount=" + amount + " amountOther=" + amountOther);
        
        backend.transactionCashbackAsync(transactionType,amount,amountOther);
        
        logger.exiting(CLASS_NAME, "transactionCashbackAsync(TransactionType,Amount,Amount)");
    }

    /**
     * Close the reader.
     * 
     * @throws TimException
     *             operation failed
     */
    public void closeReader()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "closeReader");
        logger.info("called");

        backend.closeReader();

        logger.exiting(CLASS_NAME, "closeReader");
    }

    /**
     * Close the reader.
     * 
     * @throws TimException
     *             operation failed
     */
    public void closeReaderAsync()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "closeReaderAsync");
        logger.info("called");

        backend.closeReaderAsync();

        logger.exiting(CLASS_NAME, "closeReaderAsync");
    }

    /**
     * Open the reader.
     * 
     * @throws TimException
     *             operation failed
     */
    public void openReader()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "openReader");
        logger.info("called");

        backend.openReader();

        logger.exiting(CLASS_NAME, "openReader");
    }

    /**
     * Open the reader.
     * 
     * @throws TimException
     *             operation failed
     */
    public void openReaderAsync()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "openReaderAsync");
        logger.info("called");

        backend.openReaderAsync();

        logger.exiting(CLASS_NAME, "openReaderAsync");
    }

    /**
     * Order from POS to eject the card.
     * 
     * @throws TimException
     *             operation failed
     */
    public void ejectCard()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "ejectCard");
        logger.info("called");

        backend.ejectCard();

        logger.exiting(CLASS_NAME, "ejectCard");
    }

    /**
     * Order from POS to eject the card.
     * 
     * @throws TimException
     *             operation failed
     */
    public void ejectCardAsync()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "ejectCardAsync");
        logger.info("called");

        backend.ejectCardAsync();

        logger.exiting(CLASS_NAME, "ejectCardAsync");
    }

    /**
     * Opens the maintenance window on the terminal.
     * 
     * @throws TimException
     *             operation failed
     */
    public void openMaintenanceWindow()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "openMaintenanceWindow");
        logger.info("called");

        backend.openMaintenanceWindow();

        logger.exiting(CLASS_NAME, "openMaintenanceWindow");
    }

    /**
     * Opens the maintenance window on the terminal.
     * 
     * @throws TimException
     *             operation failed
     */
    public void openMaintenanceWindowAsync()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "openMaintenanceWindowAsync");
        logger.info("called");

        backend.openMaintenanceWindowAsync();

        logger.exiting(CLASS_NAME, "openMaintenanceWindowAsync");
    }

    /**
     * Close the maintenance window opened before.
     * 
     * @throws TimException
     *             operation failed
     */
    public void closeMaintenanceWindow()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "closeMaintenanceWindow");
        logger.info("called");

        backend.closeMaintenanceWindow();

        logger.exiting(CLASS_NAME, "closeMaintenanceWindow");
    }

    /**
     * Close the maintenance window opened before.
     * 
     * @throws TimException
     *             operation failed
     */
    public void closeMaintenanceWindowAsync()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "closeMaintenanceWindowAsync");
        logger.info("called");

        backend.closeMaintenanceWindowAsync();

        logger.exiting(CLASS_NAME, "closeMaintenanceWindowAsync");
    }

    /**
     * Order from POS to hold commit operation.
     * 
     * @throws TimException
     *             operation failed
     */
    public void holdCommit()
            throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "holdCommit");
        logger.info("called");

        backend.holdCommit();

        logger.exiting(CLASS_NAME, "holdCommit");
    }
    
    /**
     * Activates the service menu on the terminal.
     * 
     * @throws TimException
     *             operation failed
     */
    public void activateServiceMenu()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "activateServiceMenu");
        logger.info("called");

        backend.activateServiceMenu();

        logger.exiting(CLASS_NAME, "activateServiceMenu");
    }

    /**
     * Activates the service menu on the terminal.
     * 
     * @throws TimException
     *             operation failed
     */
    public void activateServiceMenuAsync()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "activateServiceMenuAsync");
        logger.info("called");

        backend.activateServiceMenuAsync();

        logger.exiting(CLASS_NAME, "activateServiceMenuAsync");
    }

    /**
     * Set the new TOTAL AMOUNT before finishing the sale.
     * 
     * @param amount
     *            The amount of the amount adjustments. Must not be <code>null</code>.
     * @throws TimException
     *             operation fail
     */
    public void amtAdjustment(final Amount amount)
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "amtAdjustment");
        logger.info("called");

        backend.amtAdjustment(amount);

        logger.exiting(CLASS_NAME, "amtAdjustment");
    }

    /**
     * Set the new TOTAL AMOUNT before finishing the sale.
     * 
     * @param amount
     *            The amount of the amount adjustments. Must not be <code>null</code>.
     * @param amountDiscount
     *            The total of the amount discounts. Must not be <code>null</code>.
     * @param loyaltyCoupons
     *            The customer loyalty coupons. Must not be <code>null</code>.
     * @param loyaltyInformation
     *            Some additional loyalty information about the customer. Must not
     *            be <code>null</code>.
     * @throws TimException
     *             operation fail
     */
    public void amtAdjustment(
            final Amount amount,
            final AmountDiscount amountDiscount,
            final List<LoyaltyCoupon> loyaltyCoupons,
            final List<LoyaltyInformation> loyaltyInformation
    ) throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "amtAdjustment2");
        logger.info("called");

        backend.amtAdjustment(amount, amountDiscount, loyaltyCoupons, loyaltyInformation);

        logger.exiting(CLASS_NAME, "amtAdjustment2");
    }

    /**
     * Get loyalty customer data.
     * 
     * @param functionType
     *            Function type. Must not be <code>null</code>.
     * @param instanceId
     *            Instance id. Must not be <code>null</code>.
     * @param functionInput
     *            Information from previous function. May be <code>null</code> for
     *            first request.
     * @param timeoutAllowed
     *            <code>true</code> if long running function is allowed.
     * @return card data with loyalty data
     * @throws TimException
     *             operation fail
     */
    public CardData loyaltyData(
            final LoyaltyFunctionType functionType,
            final String instanceId,
            final byte[] functionInput,
            final boolean timeoutAllowed
    ) throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "loyaltyData");
        logger.info("called");

        final CardData retVal = backend.loyaltyData(
            functionType, instanceId, functionInput, timeoutAllowed
        );
        
        logger.exiting(CLASS_NAME, "loyaltyData", new Object[] { retVal });
        return retVal;
    }

    /**
     * Get loyalty customer data.
     * 
     * @param functionType
     *            Function type. Must not be <code>null</code>.
     * @param instanceId
     *            Instance id. Must not be <code>null</code>.
     * @param functionInput
     *            Information from previous function. May be <code>null</code> for
     *            first request.
     * @param timeoutAllowed
     *            <code>true</code> if long running function is allowed.
     * @throws TimException
     *             operation fail
     */
    public void loyaltyDataAsync(
            final LoyaltyFunctionType functionType,
            final String instanceId,
            final byte[] functionInput,
            final boolean timeoutAllowed
    ) throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "loyaltyData");
        logger.info("called");

        backend.loyaltyDataAsync(
            functionType, instanceId, functionInput, timeoutAllowed
        );

        logger.exiting(CLASS_NAME, "loyaltyData");
    }

    /**
     * Starts the checkout.
     * 
     * @throws TimException
     *             operation fail
     */
    public void startCheckout()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "startCheckout");
        logger.info("called");

        backend.startCheckout();

        logger.exiting(CLASS_NAME, "startCheckout");
    }

    /**
     * Starts the checkout.
     * 
     * @throws TimException
     *             operation fail
     */
    public void startCheckoutAsync()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "startCheckoutAsync");
        logger.info("called");

        backend.startCheckoutAsync();

        logger.exiting(CLASS_NAME, "startCheckoutAsync");
    }

    /**
     * Finishes the checkout.
     * 
     * @return checkout information
     * @throws TimException
     *             operation fail
     */
    public VasCheckoutInformation finishCheckout()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "finishCheckout");
        logger.info("called");

        final VasCheckoutInformation retVal = backend.finishCheckout();

        logger.exiting(CLASS_NAME, "finishCheckout", new Object[] { retVal });
        return retVal;
    }

    /**
     * Finishes the checkout.
     * 
     * @throws TimException
     *             operation fail
     */
    public void finishCheckoutAsync()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "finishCheckoutAsync");
        logger.info("called");

        backend.finishCheckoutAsync();

        logger.exiting(CLASS_NAME, "finishCheckoutAsync");
    }

    /**
     * Provides the loyalty basket and returns the final loyalty basket.
     */
    public List<LoyaltyItem> provideLoyaltyBasket(final List<LoyaltyItem> loyaltyItems)
            throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "provideLoyaltyBasket");
        logger.info("called");

        final List<LoyaltyItem> retVal  = backend.provideLoyaltyBasket(
                loyaltyItems
        );

        logger.exiting(CLASS_NAME, "provideLoyaltyBasket", new Object[] { retVal });
        return retVal;
    }

    /**
     * Provides the loyalty basket.
     */
    public void provideLoyaltyBasketAsync(final List<LoyaltyItem> loyaltyItems)
            throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "provideLoyaltyBasketAsync");
        logger.info("called");

        backend.provideLoyaltyBasketAsync(loyaltyItems);

        logger.exiting(CLASS_NAME, "provideLoyaltyBasketAsync");
    }

    /**
     * Provides the result of the delivered VAS product.
     */
    public VasResult provideVasResult(final VasResult vasResult)
            throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "provideVasResult");
        logger.info("called");

        final VasResult retVal = backend.provideVasResult(vasResult);

        logger.exiting(CLASS_NAME, "provideVasResult", new Object[] { retVal });
        return retVal;
    }

    /**
     * Provides the result of the delivered VAS product.
     */
    public void provideVasResultAsync(final VasResult vasResult)
            throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "provideVasResultAsync");
        logger.info("called");

        backend.provideVasResultAsync(vasResult);

        logger.exiting(CLASS_NAME, "provideVasResultAsync");
    }

    /**
     * Starts the LocalDialog from POS.
     * 
     * @throws TimException
     *             operation failed
     */
    public void openDialogMode()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "openDialogMode");
        logger.info("called");

        backend.openDialogMode();

        logger.exiting(CLASS_NAME, "openDialogMode");
    }

    /**
     * Starts the LocalDialog from POS.
     * 
     * @throws TimException
     *             operation failed
     */
    public void openDialogModeAsync()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "openDialogModeAsync");
        logger.info("called");

        backend.openDialogModeAsync();

        logger.exiting(CLASS_NAME, "openDialogModeAsync");
    }

    /**
     * Closes the LocalDialog from POS.
     * 
     * @throws TimException
     *             operation failed
     */
    public void closeDialogMode()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "closeDialogMode");
        logger.info("called");

        backend.closeDialogMode();

        logger.exiting(CLASS_NAME, "closeDialogMode");
    }

    /**
     * Closes the LocalDialog from POS.
     * 
     * @throws TimException
     *             operation failed
     */
    public void closeDialogModeAsync()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "closeDialogModeAsync");
        logger.info("called");

        backend.closeDialogModeAsync();

        logger.exiting(CLASS_NAME, "closeDialogModeAsync");
    }

    /**
     * Show the signature dialog on the terminal's display.
     * 
     * @param request
     *            request information
     * @return ShowSignatureCaptureResponse object
     * @throws TimException
     *             operation failed
     */
    public ShowSignatureCaptureResponse showSignatureCapture(final ShowSignatureCaptureRequest request)
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "showSignatureCapture", request);
        logger.info("called: request=" + request);

        final ShowSignatureCaptureResponse retVal = backend.showSignatureCapture(request);

        logger.exiting(CLASS_NAME, "showSignatureCapture", retVal);
        return retVal;
    }

    /**
     * Show the signature dialog on the terminal's display.
     * 
     * @param request
     *            request information
     * @throws TimException
     *             operation failed
     */
    public void showSignatureCaptureAsync(final ShowSignatureCaptureRequest request)
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "showSignatureCaptureAsync", request);
        logger.info("called: request=" + request);

        backend.showSignatureCaptureAsync(request);

        logger.exiting(CLASS_NAME, "showSignatureCaptureAsync");
    }

    /**
     * Show dialog on the terminal's display.
     * 
     * @param request
     *            dialog request
     * @return dialog response
     * @throws TimException
     *             operation failed
     */
    public ShowDialogResponse showDialog(final ShowDialogRequest request)
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "showDialog", request);
        logger.info("called: request=" + request);
        
        final ShowDialogResponse retVal = backend.showDialog(request);
        
        logger.exiting(CLASS_NAME, "showDialog", retVal);
        return retVal;
    }

    /**
     * Show dialog on the terminal's display.
     * 
     * @param request
     *            dialog request
     * @throws TimException
     *             operation failed
     */
    public void showDialogAsync(final ShowDialogRequest request)
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "showDialogAsync", request);
        logger.info("called: request=" + request);

        backend.showDialogAsync(request);

        logger.exiting(CLASS_NAME, "showDialogAsync");
    }

    /**
     * Forwards card commands to the terminal.
     * 
     * @param commands
     *            commands
     * @return command responses
     * @throws TimException
     *             operation failed
     */
    public List<CommandResponse> sendCardCommand(final List<CommandRequest> commands)
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "sendCardCommand", commands);
        logger.info("called: requests=" + commands);
        
        final List<CommandResponse> retVal = backend.sendCardCommand(commands);

        logger.exiting(CLASS_NAME, "sendCardCommand", retVal);
        return retVal;
    }

    /**
     * Forwards card commands to the terminal.
     * 
     * @param commands
     *            commands
     * @throws TimException
     *             operation failed
     */
    public void sendCardCommandAsync(final List<CommandRequest> commands)
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "sendCardCommandAsync", commands);
        logger.info("called: requests=" + commands);

        backend.sendCardCommandAsync(commands);

        logger.exiting(CLASS_NAME, "sendCardCommandAsync");
    }

    /**
     * Send document to the terminal to be printed in the printer.
     * 
     * @param ticketData
     *            document to print
     * @throws TimException
     *             operation failed
     */
    public void printOnTerminal(final String ticketData)
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "printOnTerminal", ticketData);
        logger.info("called: ticketData=" + ticketData);

        backend.printOnTerminal(ticketData);

        logger.exiting(CLASS_NAME, "printOnTerminal");
    }

    /**
     * Send document to the terminal to be printed in the printer.
     * 
     * @param ticketData
     *            document to print
     * @throws TimException
     *             operation failed
     */
    public void printOnTerminalAsync(final String ticketData)
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "printOnTerminalAsync", ticketData);
        logger.info("called: ticketData=" + ticketData);

        backend.printOnTerminalAsync(ticketData);

        logger.exiting(CLASS_NAME, "printOnTerminalAsync");
    }

    /**
     * Initiates a balance inquiry on the terminal.
     * 
     * @return balanceInquiry response
     * @throws TimException
     *             operation fail
     */
    public BalanceInquiryResponse balanceInquiry()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "balanceInquiry");
        logger.info("called");

        final BalanceInquiryResponse retVal = backend.balanceInquiry();

        logger.exiting(CLASS_NAME, "balanceInquiry", retVal);
        return retVal;
    }

    /**
     * Initiates a balance inquiry on the terminal asynchronously.
     * 
     * @throws TimException
     *             operation fail
     */
    public void balanceInquiryAsync()
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "balanceInquiryAsync");
        logger.info("called");

        backend.balanceInquiryAsync();

        logger.exiting(CLASS_NAME, "balanceInquiryAsync");
    }

    /**
     * Requests an alias for the transaction with the specified transaction
     * reference.
     * 
     * @param sixTransRef
     *            transaction reference
     * @return Requested alias
     * @throws TimException
     *             operation fail
     */
    public String requestAlias(final String sixTransRef)
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "requestAlias", sixTransRef);
        logger.info("called: sixTransRef=" + sixTransRef);

        final String retVal = backend.requestAlias(sixTransRef);

        logger.exiting(CLASS_NAME, "requestAlias", retVal);
        return retVal;
    }

    /**
     * Requests an alias for the transaction with the specified transaction
     * reference.
     * 
     * @param sixTransRef
     *            transaction reference
     * @throws TimException
     *             operation fail
     */
    public void requestAliasAsync(final String sixTransRef)
        throws TimException
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "requestAliasAsync", sixTransRef);
        logger.info("called: sixTransRef=" + sixTransRef);

        backend.requestAliasAsync(sixTransRef);

        logger.exiting(CLASS_NAME, "requestAliasAsync");
    }

    /**
     * Checks if DCC is enabled in the settings and supported by the terminal.
     * 
     * @return <code>true</code> if DCC can be enabled
     */
    public boolean canDcc()
    {
        // If DCC is off in the settings, the result is false without asking the backend for
        // features.
        if (!settings.isDcc())
        {
            return false;
        }
        // getFeatures throws IllegalStateException after dispose, so this method throws too, even
        // though it has no check of its own.
        final Features features = getFeatures();
        // When no features are known yet, DCC is assumed to be possible.
        if (features == null)
        {
            return true;
        }
        // Either DCC capability is enough: the normal one or the EP2 one.
        return (features.getPayment().canDcc() || features.getPayment().canEp2Dcc());
    }

    /**
     * Checks if declined receipts are supported.
     * 
     * @return <code>true</code> if declined receipt is possible
     */
    public boolean canDeclinedReceipts()
    {
        final Features features = getFeatures();
        // When no features are known yet, declined receipts are assumed to be possible.
        if (features == null)
        {
            return true;
        }
        return features.getPayment().canDeclinedReceipts() || features.getPayment().canEp2DeclinedReceipts();
    }

    /**
     * Checks if multi account selection is supported.
     * 
     * @return <code>true</code> if multi account masks are active
     */
    public boolean canMultiAccountSelection()
    {
        final Features features = getFeatures();
        // When no features are known yet, multi account selection is assumed to be possible.
        if (features == null)
        {
            return true;
        }
        return features.getPayment().canEp2MultiAccountSelection();
    }

    /**
     * Checks if a software update is available.
     * 
     * @return <code>true</code> if a software update is available
     */
    public boolean hasSwUpdate()
    {
        final TerminalStatus ts = getTerminalStatus();
        // With no status available, the answer is "no update" rather than an exception.
        if (ts == null)
        {
            return false;
        }
        return ts.getSwUpdateAvailable();
    }

    /**
     * A new listener for terminal events is added to this terminal object.
     * 
     * @param listener
     *            listener to add. Must not be <code>null</code>.
     */
    public void addListener(final TerminalListener listener)
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "addListener", listener);
        logger.info("listener=" + listener);
        
        // Listeners are held by the backend, not by this object.
        backend.addListener(listener);
        
        logger.exiting(CLASS_NAME, "addListener");
    }

    /**
     * A listener is removed from this terminal object.
     * 
     * @param listener
     *            listener to remove
     */
    public void removeListener(final TerminalListener listener)
    {
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        logger.entering(CLASS_NAME, "removeListener", listener);
        logger.info("listener=" + listener);

        backend.removeListener(listener);
        
        logger.exiting(CLASS_NAME, "removeListener");
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        // toString throws after dispose, so logging a disposed terminal through toString fails.
        if (isDisposed)
        {
            throw new IllegalStateException("Terminal instance has been disposed"); //$NON-NLS-1$
        }
        
        final StringBuilder sb = new StringBuilder(); 
        sb.append("Terminal"); //$NON-NLS-1$
        sb.append("["); //$NON-NLS-1$
        // The identity hash matches the one in the logger name, but in decimal. For example, a
        // hash of 255 gives "Terminal[255]" here and a logger named "com.velneria.timapi.Terminal@ff".
        sb.append(this.hashCode());
        sb.append("]"); //$NON-NLS-1$
        
        return sb.toString();
    }

    /**
     * Initialize logging
     * 
     * @param settings
     *            TerminalSettings
     */
    private void initLogging(final TerminalSettings settings){
        final String logDir = settings.getLogDir();
        final int logRetainFileCount = settings.getLogRetainFileCount();
        
        // The logger name includes the instance hash, so each Terminal gets its own logger and its
        // own handlers.
        logger = Logger.getLogger(String.format("%s@%x",this.getClass().getName(),this.hashCode()));
        // The level is fixed at INFO, so the entering and exiting calls, which log at FINER, are
        // filtered out unless the level is changed.
        logger.setLevel(Level.INFO);
        
        // Just register file handler, if logging has not been disabled
        if (
                !logDir.isEmpty()
            &&
                logRetainFileCount != 0
        ){
            // A handler is added only when a log directory is given and the retain count is not
            // zero. Otherwise the logger exists but has no file handler.
            try {
                // This header holds the same build, Java and settings lines that the constructor
                // logs, so every new rotated file begins with them.
                final String newFileHeader = 
                        "TimApiBuildInfo: Version='" + getBuildInfo().getProperty("buildVersion") + "' Date='" + getBuildInfo().getProperty("buildDate") + "'\n" +
                        "JavaInfo: version='" + System.getProperty("java.version") + "' vm.name='" + System.getProperty("java.vm.name") + "' vm.version='" + System.getProperty("java.vm.version") + "' runtime.name='" + System.getProperty("java.runtime.name") + "' runtime.version='" + System
                                 .getProperty("java.runtime.version") + "'\n" +
                        "settings=" + settings;
                
                // Remove all handlers before initializing a new one
                while (logger.getHandlers().length > 0){
                    // Logger.getLogger returns the same logger for a name that is already
                    // registered, so handlers left over from an earlier instance with the same
                    // name are removed first.
                    logger.removeHandler(logger.getHandlers()[0]);
                }//while
                
                // The plain prefix is kept for any connection mode other than broadcast and fixed
                // IP.
                String filePrefix = "TimApi-";
                switch(settings.getConnectionMode()){
                case BROADCAST:
                    // For example, terminal ID "12345678" gives the prefix "TimApi-12345678-".
                    filePrefix = "TimApi-" + settings.getTerminalId() + "-";
                    break;
                case ON_FIX_IP:
                    filePrefix = "TimApi-" + settings.getConnectionIPString().replaceAll("[^a-zA-Z0-9]", "_") + "-";
                    break;
                default:
                    break;
                }
                final FileRotationHandler fileHandler = new FileRotationHandler(logDir,filePrefix,null);
                
                // All rotation limits are set before the handler is attached, so the first record
                // is already written under them.
                fileHandler.setRetainFileCount(logRetainFileCount);
                fileHandler.setFileCountPerArchive(settings.getLogFileCountPerArchive());
                fileHandler.setRetainArchiveCount(settings.getLogRetainArchiveCount());
                fileHandler.setNewFileHeader(newFileHeader);
                
                logger.addHandler(fileHandler);
            }catch(IOException|ClassNotFoundException e){
                // If the file handler fails, the error is only printed. The Terminal is still
                // built, but it has no file logging.
                e.printStackTrace();
            }//catch
        }//if
    }//initLogging
    
    /**
     * Initialize eftApi and OS infos ($ECR DATA$).
     */
    private void initEcrData()
    {
        // The list is cleared first, so it always holds exactly these two entries in this order:
        // EFT_API, then OS.
        ecrData.clear();
        
        final EcrInfo eftApi = new EcrInfo();
        eftApi.setType(EcrInfoType.EFT_API);
        eftApi.setName("TIM API"); //$NON-NLS-1$
        // The version comes from the build info; if that resource could not be read, it is "?".
        eftApi.setVersion(Terminal.getTimApiVersion());
        eftApi.setArchitecture("Java"); //$NON-NLS-1$
        eftApi.setManufacturerName("Example Vendor Ltd"); //$NON-NLS-1$
        ecrData.add(eftApi);
        
        final EcrInfo os = new EcrInfo();
        os.setType(EcrInfoType.OS);
        // The OS values come from JVM system properties, so they describe the machine that runs
        // this code, not the terminal.
        os.setName(System.getProperty("os.name")); //$NON-NLS-1$
        os.setVersion(System.getProperty("os.version")); //$NON-NLS-1$
        os.setArchitecture(System.getProperty("os.arch")); //$NON-NLS-1$
        ecrData.add(os);
    }
    
    /**
     * Initialize default print options ($PRINT OPTION$).
     */
    private void initPrintOptions()
    {
        // The list is cleared first, so the defaults are exactly one MERCHANT entry and one
        // CARDHOLDER entry.
        printOptions.clear();
        
        // Both default entries use the normal format, a width of 40 and no print flags.
        printOptions.add(
                new PrintOption(
                        Recipient.MERCHANT,
                        PrintFormat.NORMAL,
                        40,
                        EnumSet.noneOf(PrintFlag.class)
                )
        );
        printOptions.add(
                new PrintOption(
                        Recipient.CARDHOLDER,
                        PrintFormat.NORMAL,
                        40,
                        EnumSet.noneOf(PrintFlag.class)
                )
        );
    }
 
    
    /**
     * Get build information
     * 
     * @return build information
     */
    private static Properties getBuildInfo(){
        // The file is loaded only once; later calls return the same Properties object.
        if(buildInfo == null){
            buildInfo = new Properties();
            
            try {
                buildInfo.load(
                    Terminal.class.getResourceAsStream("/resources/buildInfo.properties")
                );
            } catch (IOException | NullPointerException e) {
                // If reading fails, both keys fall back to "?", so the version strings in logs and
                // in the ECR data are never null.
                buildInfo.setProperty("buildVersion", "?");
                buildInfo.setProperty("buildDate", "?");
            }//catch
        }//if
        
        return buildInfo;
    }//getBuildInfo
}
