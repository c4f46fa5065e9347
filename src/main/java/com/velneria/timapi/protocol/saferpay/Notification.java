/*
 * Holds a merchant email, a payer email and a notification URL, and maps them to and from a
 * Notification JSON node. All three are optional. The JSON constructor reads a key only after
 * jsonHasChild confirms it, and toJsonNode writes only non-null fields, so unset values never
 * appear as keys. The copy constructor copies the base-class state and then the three strings,
 * which are immutable, so neither instance can change the other through these fields.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayContainer;

public class Notification extends SaferpayContainer
{
    private String m_MerchantEmail = null;
    private String m_PayerEmail = null;
    private String m_NotifyUrl = null;

    public Notification ()
    {
    }

    public Notification (Notification other)
    {
        super (other);
        m_MerchantEmail = other.m_MerchantEmail;
        m_PayerEmail = other.m_PayerEmail;
        m_NotifyUrl = other.m_NotifyUrl;
    }

    /**
     * Keys are read independently; a node holding only NotifyUrl, for example, yields an instance
     * whose two email fields stay null.
     */
    public Notification (JsonNode json)
    {
        if (jsonHasChild (json, "MerchantEmail"))
        {
            m_MerchantEmail = (String) jsonGetChild (json, "MerchantEmail").getValue ();
        }

        if (jsonHasChild (json, "PayerEmail"))
        {
            m_PayerEmail = (String) jsonGetChild (json, "PayerEmail").getValue ();
        }

        if (jsonHasChild (json, "NotifyUrl"))
        {
            m_NotifyUrl = (String) jsonGetChild (json, "NotifyUrl").getValue ();
        }

    }

    public String getMerchantEmail ()
    {
        return m_MerchantEmail;
    }

    public void setMerchantEmail (String theMerchantEmail)
    {
        m_MerchantEmail = theMerchantEmail;
    }

    public String getPayerEmail ()
    {
        return m_PayerEmail;
    }

    public void setPayerEmail (String thePayerEmail)
    {
        m_PayerEmail = thePayerEmail;
    }

    public String getNotifyUrl ()
    {
        return m_NotifyUrl;
    }

    public void setNotifyUrl (String theNotifyUrl)
    {
        m_NotifyUrl = theNotifyUrl;
    }

    @Override
    public JsonNode toJsonNode ()
    {
        // Fields are added in declaration order, each only when non-null, so an instance with
        // nothing set produces an empty Notification node.
        JsonNode ret = new JsonNode ("Notification");
        if (m_MerchantEmail != null)
        {
            jsonAddChild (ret, "MerchantEmail", m_MerchantEmail);
        }
        if (m_PayerEmail != null)
        {
            jsonAddChild (ret, "PayerEmail", m_PayerEmail);
        }
        if (m_NotifyUrl != null)
        {
            jsonAddChild (ret, "NotifyUrl", m_NotifyUrl);
        }
        return ret;
    }
}
