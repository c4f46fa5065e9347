/*
 * Carries a mandate identifier and a creditor identifier and maps them to and from a DirectDebit
 * JSON node. Both values are read without a presence check and written unconditionally, so both
 * keys are treated as required on both paths.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayContainer;

public class DirectDebit extends SaferpayContainer
{
    private String m_MandateId = null;
    private String m_CreditorId = null;

    public DirectDebit ()
    {
    }

    public DirectDebit (DirectDebit other)
    {
        super (other);
        m_MandateId = other.m_MandateId;
        m_CreditorId = other.m_CreditorId;
    }

    /**
     * Reads both keys with jsonGetChild and no jsonHasChild check, casting each value to String,
     * so the node must contain MandateId and CreditorId as strings.
     */
    public DirectDebit (JsonNode json)
    {
        m_MandateId = (String) jsonGetChild (json, "MandateId").getValue ();
        m_CreditorId = (String) jsonGetChild (json, "CreditorId").getValue ();
    }

    public String getMandateId ()
    {
        return m_MandateId;
    }

    public void setMandateId (String theMandateId)
    {
        m_MandateId = theMandateId;
    }

    public String getCreditorId ()
    {
        return m_CreditorId;
    }

    public void setCreditorId (String theCreditorId)
    {
        m_CreditorId = theCreditorId;
    }

    @Override
    public JsonNode toJsonNode ()
    {
        JsonNode ret = new JsonNode ("DirectDebit");
        jsonAddChild (ret, "MandateId", m_MandateId);
        jsonAddChild (ret, "CreditorId", m_CreditorId);
        return ret;
    }
}
