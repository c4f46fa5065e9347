/*
 * Holds one SIX transaction reference as four parts and converts between those parts and the
 * colon-separated text form source:acquirer:type:reference. The string constructor parses that
 * text, mapping numeric codes to the two enums, and toString writes the same codes back, so a
 * reference parsed from text can be rendered again.
 */
package com.velneria.timapi.backends;

/**
 * Represents a SIX transaction reference with the sourceID, acquirer ID, a referenceType and the referenceNumber
 * string in a readable form.
 */
public class SixTransactionReference
{
    /**
     * Text codes: SOURCE_SIX is 1, SOURCE_EP2 is 2 and SOURCE_SPECIAL is 0, used both when parsing
     * and in toString.
     */
    public enum SourceID
    {
        SOURCE_SIX,
        SOURCE_EP2,
        SOURCE_SPECIAL
    }

    /**
     * Text codes: REFTYPE_REF_NUM is 1, REFTYPE_TID_SEQ_CNT is 2 and REFTYPE_SAFERPAY is 3.
     */
    public enum ReferenceType
    {
        REFTYPE_REF_NUM,
        REFTYPE_TID_SEQ_CNT,
        REFTYPE_SAFERPAY
    }

    private final SourceID sourceID;
    private final int acqID;
    private final ReferenceType refType;
    private final String reference;

    /**
     * Creates a SIX transaction reference
     * 
     * @param sid Source ID
     * @param aid Acquirer ID
     * @param refType ReferenceType
     * @param reference reference number (string)
     */
    public SixTransactionReference(SourceID sid, int aid, ReferenceType refType, String reference)
    {
        sourceID = sid;
        acqID = aid;
        this.refType = refType;
        this.reference = reference;
    }

    /**
     * Create entity from string format
     */
    public SixTransactionReference(String trxRefNum)
    {
        // split breaks on every colon and drops trailing empty strings, so an empty reference such
        // as "1:5:1:" yields three tokens and a reference containing a colon yields five; both are
        // rejected.
        String[] token = trxRefNum.split(":");
        if (token.length != 4)
        {
            throw new IllegalArgumentException("Invalid format");
        }

        // Integer.parseInt throws NumberFormatException, itself an IllegalArgumentException, for
        // non-numeric fields; it accepts leading zeros and a sign, so "01" parses to SOURCE_SIX.
        switch (Integer.parseInt(token[0]))
        {
            case 1:
                sourceID = SourceID.SOURCE_SIX;
                break;
            case 2:
                sourceID = SourceID.SOURCE_EP2;
                break;
            case 0:
                sourceID = SourceID.SOURCE_SPECIAL;
                break;
            default:
                throw new IllegalArgumentException(String.format("Invalid SourceID '%s'", token[0]));
        }
        acqID = Integer.parseInt(token[1]);

        switch (Integer.parseInt(token[2]))
        {
            case 1:
                refType = ReferenceType.REFTYPE_REF_NUM;
                break;
            case 2:
                refType = ReferenceType.REFTYPE_TID_SEQ_CNT;
                break;
            case 3:
                refType = ReferenceType.REFTYPE_SAFERPAY;
                break;
            default:
                throw new IllegalArgumentException(String.format("Invalid TrxRefType '%s'", token[2]));
        }
        reference = token[3];
    }

    /**
     * @return Source ID
     */
    public SourceID getSourceID() { return sourceID; }

    /**
     * @return Acquirer ID
     */
    public int getAcqID() { return acqID; }

    /**
     * @return TransactionReference type
     */
    public ReferenceType getRefType() { return refType; }

    /**
     * @return reference string
     */
    public String getReference() { return reference; }

    /**
     * @return this object as a human readable string
     */
    @Override
    public String toString()
    {
        // Needs non-null sourceID and refType, since switching on a null enum throws
        // NullPointerException. Example: SOURCE_EP2, 7, REFTYPE_TID_SEQ_CNT and "abc" give
        // "2:7:2:abc". A parsed "01:007:1:x" comes back as "1:7:1:x".
        String[] ret = new String[4];
        switch (sourceID)
        {
            case SOURCE_SIX:
                ret[0] = "1";
                break;
            case SOURCE_EP2:
                ret[0] = "2";
                break;
            case SOURCE_SPECIAL:
                ret[0] = "0";
                break;
        }
        ret[1] = String.format("%d", acqID);
        switch (refType)
        {
            case REFTYPE_REF_NUM:
                ret[2] = "1";
                break;
            case REFTYPE_TID_SEQ_CNT:
                ret[2] = "2";
                break;
            case REFTYPE_SAFERPAY:
                ret[2] = "3";
                break;
        }
        ret[3] = reference;

        return ret[0] + ":" + ret[1] + ":" + ret[2] + ":" + ret[3];
    }

}
