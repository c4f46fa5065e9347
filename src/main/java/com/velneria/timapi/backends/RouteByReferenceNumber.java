package com.velneria.timapi.backends;

/**
 * Class describing routes based on the SIX reference number type (TRM data) in the TransactionRequest. If a route
 * matches, then the Backend instance for this route is fetched and the transaction request routed to that Backend
 */
public class RouteByReferenceNumber
{
    private TrmTransRef.ReferenceType referenceType = null;
    private Backend backend = null;

    /**
     * Constructor for building a route by SIX reference number type (TRM data) in the TransactionRequest
     * 
     * @param rType reference number type
     * @param bks the Backend instance where to route the request
     */
    public RouteByReferenceNumber(TrmTransRef.ReferenceType rType, Backend bks)
    {
        // Both parts are required, because matches() compares the type by identity and the router
        // returns getBackend() without a null check.
        if (rType == null || bks == null)
        {
            throw new IllegalArgumentException();
        }
        this.referenceType = rType;
        this.backend = bks;
    }

    /**
     * given reference number type
     * @return reference number type
     */
    public TrmTransRef.ReferenceType getReferenceType() { return referenceType; }

    /**
     * given Backend instance
     * @return Backend instance
     */
    public Backend getBackend() { return backend; }

    /**
     * check, if a TrmTransRef matches this routing criteria
     *
     * @param ref TrmTransRef to be checked
     * @return true, if ref matches this route
     */
    public boolean matches(TrmTransRef ref)
    {
        // An enum identity comparison; ref must be non-null or this throws NullPointerException.
        return (ref.getType() == referenceType);
    }
}
