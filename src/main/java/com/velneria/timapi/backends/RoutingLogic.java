package com.velneria.timapi.backends;

import com.velneria.timapi.Terminal;
import com.velneria.timapi.TerminalSettingsImmutable;
import com.velneria.timapi.TransactionData;
import com.velneria.timapi.TransactionRequest;
import com.velneria.timapi.constants.TransactionType;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Class <code>RoutingLogic</code> defines the logic required for deciding which backend has to be called to execute
 * the incoming transaction request.
 */
public class RoutingLogic
{
    /** Class Name */
    public static final String CLASS_NAME = RoutingLogic.class.getName();

    /** Logger instance */
    protected Logger logger = null;
    /** routes based on TransactionData.TRMTranRef*/
    private List<RouteByReferenceNumber> routesRefNumber = new ArrayList<>();
    /** routes based on TransactionData.SixTrxRefNum */
    private List<RouteBySixTrxRefNum> routesSixTrxRefNum = new ArrayList<>();
    /** route for transaction requests that contain transaction data with saferpay alias defined */
    private Backend routeSaferpayAlias = null;
    /** default route for transaction requests (when none of the other route rules match) */
    private Backend defaultBackend;
    /** contains references to all backend instances supported by this terminal instance */
    private List<Backend> allSupportedRoutes = new ArrayList<>();

    /**
     * Constructor
     *
     * @param trxRouting routing backend receiving the forwarded notifications
     */
    public RoutingLogic(BackendRouting trxRouting)
    {
        // prepare logging
        String cNLogger = trxRouting.getTerminal().getLoggerName() + getClass().getPackage().getName().substring(Terminal.LOGGER_NAME.length());
        // The logger name is the terminal's logger name plus this package's name with the
        // Terminal.LOGGER_NAME prefix removed. This assumes the package name starts with that
        // prefix and is at least as long, otherwise substring throws.
        logger = Logger.getLogger(cNLogger);
        String cNFunction = CLASS_NAME;
        logger.entering(cNFunction, "<constructor>");

        TerminalSettingsImmutable setting = trxRouting.getTerminal().getSettings();

        // The SIXml backend is always added first and becomes the default, so routeDefault() and
        // the fallback never return null while the instance is in use.
        addSixmlRoute(trxRouting);

        // check, if all information required for SaferPay are defined
        if ((setting.getSaferpayTerminalId() != null) && (setting.getSaferpayCredentials() != null) && (setting.getSaferpayCustomerId() != null))
        {
            // The Saferpay backend and its routes exist only when all three settings are non-null;
            // otherwise every request falls through to SIXml.
            addSaferPayRoute(trxRouting);
        }

        logger.exiting(cNFunction, "<constructor>");
    }

    /**
     * dispose backend instances
     */
    public void dispose()
    {
        // Backends are disposed before the lists are cleared, and only allSupportedRoutes owns the
        // instances; the route lists just hold references to them. After this, routing returns
        // null.
        for (Backend instance : allSupportedRoutes)
        {
            instance.dispose();
        }
        allSupportedRoutes.clear();

        routeSaferpayAlias = null;

        routesSixTrxRefNum.clear();
        routesRefNumber.clear();

        defaultBackend = null;
    }

    private void addSixmlRoute(BackendRouting trxRouting)
    {
        /******************************************/
        /*   Route for SIXml plain transactions   */
        /******************************************/
        logger.info("Assign SIXml Route as Default Route");
        defaultBackend = new BackendSixml(trxRouting.getTerminal());
        // The listener forwards to trxRouting, so completions from this backend reach the routing
        // backend's own listeners.
        defaultBackend.addListener(new ForwardListener(trxRouting));
        allSupportedRoutes.add(defaultBackend);
    }

    private void addSaferPayRoute(BackendRouting trxRouting)
    {
        logger.info("Assign SaferPay as Alternate Route");
        BackendSaferpay saferpay = new BackendSaferpay(trxRouting.getTerminal());
        saferpay.addListener(new ForwardListener(trxRouting));
        allSupportedRoutes.add(saferpay);

        // Order matters, since the first match wins: the exact Saferpay route "0:0:3:…" is checked
        // before the catch-all.
        routesSixTrxRefNum.add(new RouteBySixTrxRefNum(SixTransactionReference.SourceID.SOURCE_SPECIAL
                , 0, SixTransactionReference.ReferenceType.REFTYPE_SAFERPAY, saferpay));
        // The catch-all sends every other parseable SixTrxRefNum to the default SIXml backend, so
        // when Saferpay is configured, no SixTrxRefNum request reaches the TRM routes.
        routesSixTrxRefNum.add(new RouteBySixTrxRefNum(null, -1, null, defaultBackend));

        routeSaferpayAlias = saferpay;
    }

    /**
     * @return reference of the default backend for routing the transaction request
     */
    public Backend routeDefault()
    {
        // no filtering, send all requests to this back end
        return defaultBackend;
    }

    /**
     * Routing occurs based on 1) SaferPayAlias in TransactionData, 2) SixTrxRefNum in TransactionData,
     * 3) TrmTransRef in TransactionData 4) DefaultBackend. The first criteria to be satisfied when evaluating the
     * transaction request decides which backend will handle the request.
     *
     * @param txType transaction type
     * @param txReq transaction request
     *
     * @return reference of the backend for routing the transaction request
     */
    public Backend routeTransaction(TransactionType txType, TransactionRequest txReq)
    {
        Backend retBackend;

        // examine TransactionData and compare against the configured routes/filter settings
        if (txReq.getTransactionData() != null)
        {
            TransactionData txData = txReq.getTransactionData();

            // is this maybe a request with saferpayAlias?
            // if yes then route also to SaferPayBackend 
            if ((txData.getSaferpayAlias() != null) && (routeSaferpayAlias != null))
            {
                retBackend = routeSaferpayAlias;
                return retBackend;
            }

            // is there a SixTrxRefNum?
            if (txData.getSixTrxRefNum() != null)
            {
                // A malformed reference string throws IllegalArgumentException, or
                // NumberFormatException from parsing, out of this method instead of falling back
                // to the default.
                retBackend = findRouteBySixTrxRefNum(new SixTransactionReference(txData.getSixTrxRefNum()));
                if (retBackend != null)
                {
                    return retBackend;
                }
            }

            // Filter based on TRM Ref Number
            if (txData.getTrmTransRef() != null)
            {
                // routesRefNumber is never filled here, so this lookup returns null unless entries
                // are added elsewhere.
                retBackend = findRouteByRefNum(new TrmTransRef(txData.getTrmTransRef()));
                if (retBackend != null)
                {
                    return retBackend;
                }
            }
        }

        // if no route could be found, take defaultBackend
        return defaultBackend;
    }

    /**
     * Routing based on a SixTransactionReference string
     *
     * @param sixTRef SixTransactionReference in string format
     *
     * @return reference of the backend for routing the transaction request
     */
    public Backend routeSixTransRef(String sixTRef)
    {
        // sixTRef must be a well-formed "source:acq:type:ref" string; null or a malformed value
        // throws instead of selecting the default.
        Backend retBackend = findRouteBySixTrxRefNum(new SixTransactionReference(sixTRef));
        if (retBackend != null)
        {
            return retBackend;
        }
        else
            return defaultBackend;
    }

    /**
     * @return reference to all backends supported (routed to) by this instance
     */
    public List<Backend> getAllSupportedRoutes()
    {
        // This is the live internal list, not a copy; changes made by callers affect dispose().
        return allSupportedRoutes;
    }

    /**
     * Filter based on SixTrxRefNum's components.
     *
     * @param sixTRefNum SixTransactionReference to be routed
     *
     * @return reference of the backend for routing the transaction request
     */
    protected Backend findRouteBySixTrxRefNum(SixTransactionReference sixTRefNum)
    {
        // Routes are checked in the order they were added, and the first match is returned.
        for (RouteBySixTrxRefNum routeBySixTrxRefNum : routesSixTrxRefNum)
        {
            if (routeBySixTrxRefNum.matches(sixTRefNum))
            {
                // route matches!
                return routeBySixTrxRefNum.getBackend();
            }
        }

        // ===> no route found, return null
        return null;
    }

    /**
     * Filter based on TRM Ref Number.
     *
     * @param trmRefNum TrmTransRef to be routed
     *
     * @return reference of the backend for routing the transaction request
     */
    protected Backend findRouteByRefNum(TrmTransRef trmRefNum)
    {
        for (RouteByReferenceNumber routeByRefNum : routesRefNumber)
        {
            if (routeByRefNum.matches(trmRefNum))
            {
                // route matches!
                return routeByRefNum.getBackend();
            }
        }

        // ===> no route found, return null
        return null;
    }
}
