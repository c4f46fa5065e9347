/*
 * Holds an error name and an error message and converts them to and from an Error JSON node,
 * treating both as optional: absent keys stay null when read, and null fields are left out when
 * written. Inside this package the simple name Error refers to this class rather than
 * java.lang.Error, so code here that needs the JDK type must use its full name.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayContainer;

public class Error extends SaferpayContainer
{
    private String m_ErrorName = null;
    private String m_ErrorMessage = null;

    public Error ()
    {
    }

    public Error (Error other)
    {
        super (other);
        m_ErrorName = other.m_ErrorName;
        m_ErrorMessage = other.m_ErrorMessage;
    }

    public Error (JsonNode json)
    {
        // Each key is checked before it is read, so a node with neither key yields an instance
        // whose two fields are both null.
        if (jsonHasChild (json, "ErrorName"))
        {
            m_ErrorName = (String) jsonGetChild (json, "ErrorName").getValue ();
        }

        if (jsonHasChild (json, "ErrorMessage"))
        {
            m_ErrorMessage = (String) jsonGetChild (json, "ErrorMessage").getValue ();
        }

    }

    public String getErrorName ()
    {
        return m_ErrorName;
    }

    public void setErrorName (String theErrorName)
    {
        m_ErrorName = theErrorName;
    }

    public String getErrorMessage ()
    {
        return m_ErrorMessage;
    }

    public void setErrorMessage (String theErrorMessage)
    {
        m_ErrorMessage = theErrorMessage;
    }

    @Override
    public JsonNode toJsonNode ()
    {
        JsonNode ret = new JsonNode ("Error");
        if (m_ErrorName != null)
        {
            jsonAddChild (ret, "ErrorName", m_ErrorName);
        }
        if (m_ErrorMessage != null)
        {
            jsonAddChild (ret, "ErrorMessage", m_ErrorMessage);
        }
        return ret;
    }
}
