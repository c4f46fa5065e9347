/*
 * Holds an IBAN, a holder name, a BIC and a bank name, and maps them to and from a Payee JSON
 * node. Iban is handled as mandatory: it is read without a presence check and written even when
 * null. The other three follow the optional pattern, read only when present and written only when
 * non-null. Invoice creates its payee through the JSON constructor here and copies it through the
 * copy constructor.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayContainer;

public class Payee extends SaferpayContainer
{
    private String m_Iban = null;
    private String m_HolderName = null;
    private String m_Bic = null;
    private String m_BankName = null;

    public Payee ()
    {
    }

    public Payee (Payee other)
    {
        super (other);
        m_Iban = other.m_Iban;
        m_HolderName = other.m_HolderName;
        m_Bic = other.m_Bic;
        m_BankName = other.m_BankName;
    }

    public Payee (JsonNode json)
    {
        // Read with no jsonHasChild check, unlike the three keys below, so the node must contain
        // Iban.
        m_Iban = (String) jsonGetChild (json, "Iban").getValue ();
        if (jsonHasChild (json, "HolderName"))
        {
            m_HolderName = (String) jsonGetChild (json, "HolderName").getValue ();
        }

        if (jsonHasChild (json, "Bic"))
        {
            m_Bic = (String) jsonGetChild (json, "Bic").getValue ();
        }

        if (jsonHasChild (json, "BankName"))
        {
            m_BankName = (String) jsonGetChild (json, "BankName").getValue ();
        }

    }

    public String getIban ()
    {
        return m_Iban;
    }

    public void setIban (String theIban)
    {
        m_Iban = theIban;
    }

    public String getHolderName ()
    {
        return m_HolderName;
    }

    public void setHolderName (String theHolderName)
    {
        m_HolderName = theHolderName;
    }

    public String getBic ()
    {
        return m_Bic;
    }

    public void setBic (String theBic)
    {
        m_Bic = theBic;
    }

    public String getBankName ()
    {
        return m_BankName;
    }

    public void setBankName (String theBankName)
    {
        m_BankName = theBankName;
    }

    @Override
    public JsonNode toJsonNode ()
    {
        JsonNode ret = new JsonNode ("Payee");
        // Added without a null check, so the output always contains an Iban key even if the field
        // was never set; the value it then carries depends on jsonAddChild.
        jsonAddChild (ret, "Iban", m_Iban);
        if (m_HolderName != null)
        {
            jsonAddChild (ret, "HolderName", m_HolderName);
        }
        if (m_Bic != null)
        {
            jsonAddChild (ret, "Bic", m_Bic);
        }
        if (m_BankName != null)
        {
            jsonAddChild (ret, "BankName", m_BankName);
        }
        return ret;
    }
}
