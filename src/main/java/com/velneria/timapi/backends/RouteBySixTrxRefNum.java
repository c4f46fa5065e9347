package com.velneria.timapi.backends;

/**
 * Class describing routes based on the SIX format TransactionReference in the TransactionRequest. If a route matches,
 * then the Backend instance for this route is fetched and the transaction request routed to that Backend.
 *
 * A route description can either be an exact matching SixTransactionReference object or only parts of it (e.g. acqID only)
 */
public class RouteBySixTrxRefNum
{
    /**
     * A null sourceID or refType, or an acqID of -1, acts as a wildcard in matches().
     */
    private SixTransactionReference.SourceID sourceID = null;
    private int acqID = -1;
    private SixTransactionReference.ReferenceType refType = null;
    private Backend backend = null;

    /**
     * Constructor for building a route by SIX format TransactionReference in the TransactionRequest
     *
     * @param sID SixTransactionReference SourceID
     * @param aID acquirer ID
     * @param rType SixTransactionReference ReferenceType
     * @param bks the Backend instance where to route the request
     */
    public RouteBySixTrxRefNum(SixTransactionReference.SourceID sID, int aID, SixTransactionReference.ReferenceType rType, Backend bks)
    {
        // Only the backend is mandatory; leaving every criterion as a wildcard gives a catch-all
        // route.
        if (bks == null)
        {
            throw new IllegalArgumentException();
        }
        this.sourceID = sID;
        this.acqID = aID;
        this.refType = rType;
        this.backend = bks;
    }

    /**
     * @return given SourceID
     */
    public SixTransactionReference.SourceID getSourceID() { return sourceID; }

    /**
     * @return given acquirer ID
     */
    public int getAcqID() { return acqID; }

    /**
     * @return given SixTransactionReference ReferenceType
     */
    public SixTransactionReference.ReferenceType getRefType() { return refType; }

    /**
     * @return given Backend instance
     */
    public Backend getBackend() { return backend; }

    /**
     * Check, if a SixTransactionReference matches the criteria of this route. If SourceID, AcqID or RefType are null,
     * then only a partial check of the SixTransactionReference description is done! That means for example, if only SourceID is defined in this route
     * then all SixTransactionReference objects with a SourceID that equals the SourceID defined in this route object will match this route.
     *
     * @param ref SixTransactionReference to be checked
     * @return true, if ref matches this route
     */
    public boolean matches(SixTransactionReference ref)
    {
        // Each check is skipped when its criterion is a wildcard, so a route built as (null, -1,
        // null) matches any reference.
        if ((sourceID != null) && (ref.getSourceID() != sourceID))
        {
            return false;
        }
        // Because -1 means "any", a route cannot be limited to a reference whose acquirer ID
        // really is -1.
        if ((acqID != -1) && (ref.getAcqID() != acqID))
        {
            return false;
        }
        if ((refType != null) && (ref.getRefType() != refType))
        {
            return false;
        }

        return true;
    }
}
