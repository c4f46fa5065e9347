/*
 * Carries a type string and an order part identifier and maps them to and from a Partial JSON
 * node. Both keys are read without a presence check and written unconditionally, so, unlike the
 * optional fields in the neighbouring classes, both are treated as required on both paths.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayContainer;

public class Partial extends SaferpayContainer
{
    private String m_Type = null;
    private String m_OrderPartId = null;

    public Partial ()
    {
    }

    public Partial (Partial other)
    {
        super (other);
        m_Type = other.m_Type;
        m_OrderPartId = other.m_OrderPartId;
    }

    public Partial (JsonNode json)
    {
        // Both values are cast to String, so the node must contain Type and OrderPartId as
        // strings.
        m_Type = (String) jsonGetChild (json, "Type").getValue ();
        m_OrderPartId = (String) jsonGetChild (json, "OrderPartId").getValue ();
    }

    public String getType ()
    {
        return m_Type;
    }

    public void setType (String theType)
    {
        m_Type = theType;
    }

    public String getOrderPartId ()
    {
        return m_OrderPartId;
    }

    public void setOrderPartId (String theOrderPartId)
    {
        m_OrderPartId = theOrderPartId;
    }

    @Override
    public JsonNode toJsonNode ()
    {
        JsonNode ret = new JsonNode ("Partial");
        jsonAddChild (ret, "Type", m_Type);
        jsonAddChild (ret, "OrderPartId", m_OrderPartId);
        return ret;
    }
}
