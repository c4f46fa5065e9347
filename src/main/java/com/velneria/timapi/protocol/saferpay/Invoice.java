/*
 * Groups a payee, a reason for transfer and a due date, and converts them to and from an Invoice
 * JSON node in which every key is optional. The payee is a nested Payee object, built from its own
 * child node when reading and handed to jsonAddChild as an object when writing. The due date
 * travels as a yyyy-MM-dd string, parsed on input and formatted on output.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayContainer;
import com.velneria.timapi.protocol.TimeDate;

public class Invoice extends SaferpayContainer
{
    private Payee m_Payee = null;
    private String m_ReasonForTransfer = null;
    private TimeDate m_DueDate = null;

    public Invoice ()
    {
    }

    public Invoice (Invoice other)
    {
        super (other);
        // The Payee is copied through its own copy constructor, so changing the copy's payee
        // leaves the original's payee as it was; the TimeDate, by contrast, is shared by
        // reference.
        m_Payee = ((other.m_Payee != null) ? (new Payee (other.m_Payee)) : null);
        m_ReasonForTransfer = other.m_ReasonForTransfer;
        m_DueDate = other.m_DueDate;
    }

    public Invoice (JsonNode json)
    {
        if (jsonHasChild (json, "Payee"))
        {
            // Hands the whole child node to the Payee JSON constructor, which reads Iban from it
            // without a presence check.
            m_Payee = new Payee (jsonGetChild (json, "Payee"));
        }

        if (jsonHasChild (json, "ReasonForTransfer"))
        {
            m_ReasonForTransfer = (String) jsonGetChild (json, "ReasonForTransfer").getValue ();
        }

        if (jsonHasChild (json, "DueDate"))
        {
            m_DueDate = new TimeDate ("yyyy-MM-dd", (String) jsonGetChild (json, "DueDate").getValue ());
        }

    }

    public Payee getPayee ()
    {
        return m_Payee;
    }

    public void setPayee (Payee thePayee)
    {
        m_Payee = thePayee;
    }

    public String getReasonForTransfer ()
    {
        return m_ReasonForTransfer;
    }

    public void setReasonForTransfer (String theReasonForTransfer)
    {
        m_ReasonForTransfer = theReasonForTransfer;
    }

    public TimeDate getDueDate ()
    {
        return m_DueDate;
    }

    public void setDueDate (TimeDate theDueDate)
    {
        m_DueDate = theDueDate;
    }

    @Override
    public JsonNode toJsonNode ()
    {
        JsonNode ret = new JsonNode ("Invoice");
        if (m_Payee != null)
        {
            jsonAddChild (ret, "Payee", m_Payee);
        }
        if (m_ReasonForTransfer != null)
        {
            jsonAddChild (ret, "ReasonForTransfer", m_ReasonForTransfer);
        }
        if (m_DueDate != null)
        {
            // Formatted with the same pattern the JSON constructor parses, so a due date survives
            // a write followed by a read.
            jsonAddChild (ret, "DueDate", m_DueDate.format ("yyyy-MM-dd"));
        }
        return ret;
    }
}
