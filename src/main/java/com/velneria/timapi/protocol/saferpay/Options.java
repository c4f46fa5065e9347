/*
 * Holds one optional PreAuth flag and maps it to and from an Options JSON node. Because the field
 * is a Boolean object, it has three states: true, false and null, where null means the key was
 * absent on reading and is omitted on writing.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayContainer;

public class Options extends SaferpayContainer
{
    private Boolean m_PreAuth = null;

    public Options ()
    {
    }

    public Options (Options other)
    {
        super (other);
        m_PreAuth = other.m_PreAuth;
    }

    public Options (JsonNode json)
    {
        if (jsonHasChild (json, "PreAuth"))
        {
            // The value must be a Boolean; it is unboxed here and boxed again into the field.
            m_PreAuth = ((Boolean) jsonGetChild (json, "PreAuth").getValue ()).booleanValue ();
        }

    }

    public Boolean getPreAuth ()
    {
        return m_PreAuth;
    }

    public void setPreAuth (Boolean thePreAuth)
    {
        m_PreAuth = thePreAuth;
    }

    @Override
    public JsonNode toJsonNode ()
    {
        JsonNode ret = new JsonNode ("Options");
        if (m_PreAuth != null)
        {
            jsonAddChild (ret, "PreAuth", m_PreAuth);
        }
        return ret;
    }
}
