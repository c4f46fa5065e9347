/*
 * Wraps one Initial flag and maps it to and from an Installment JSON node; the key is read without
 * a presence check and always written.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayContainer;

public class Installment extends SaferpayContainer
{
    private Boolean m_Initial = null;

    public Installment ()
    {
    }

    public Installment (Installment other)
    {
        super (other);
        m_Initial = other.m_Initial;
    }

    public Installment (JsonNode json)
    {
        // The child's value must be a Boolean: it is unboxed here and then boxed again when
        // assigned to the Boolean field.
        m_Initial = ((Boolean) jsonGetChild (json, "Initial").getValue ()).booleanValue ();
    }

    public Boolean getInitial ()
    {
        return m_Initial;
    }

    public void setInitial (Boolean theInitial)
    {
        m_Initial = theInitial;
    }

    @Override
    public JsonNode toJsonNode ()
    {
        JsonNode ret = new JsonNode ("Installment");
        jsonAddChild (ret, "Initial", m_Initial);
        return ret;
    }
}
