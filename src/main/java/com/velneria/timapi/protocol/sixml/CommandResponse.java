/*
 * Represents a card command response as a sixml:CommandResponse element. OrderNumber and
 * ResponseType are attributes, while CardResponse, Uid and ATR are text children. Parsing reads
 * each item only when it is present, and toXmlNode emits only non-null fields, so missing items
 * stay null through a round trip. All fields are immutable, so the copy constructor only copies
 * references.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

public class CommandResponse extends SixmlContainer
{
    private Long   m_OrderNumber  = null;   // attribute
    private String m_ResponseType = null;   // attribute
    private String m_CardResponse = null;   // node
    private String m_Uid          = null;   // node
    private String m_ATR          = null;   // node

    public CommandResponse()
    {
        // default constructor
    }

    public CommandResponse(CommandResponse obj)
    {
        super(obj);
        m_OrderNumber = obj.m_OrderNumber;
        m_ResponseType = obj.m_ResponseType;
        m_CardResponse = obj.m_CardResponse;
        m_Uid = obj.m_Uid;
        m_ATR = obj.m_ATR;
    }

    public CommandResponse(XmlNode node)
    {
        if (xmlHasAttribute(node, "OrderNumber"))
        {
            // An empty OrderNumber yields 0, not null, and is written back as "0". Non-numeric
            // text makes Long.parseLong throw NumberFormatException.
            m_OrderNumber = (xmlGetAttribute(node, "OrderNumber").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(node, "OrderNumber")));
        }
        if (xmlHasAttribute(node, "ResponseType"))
        {
            m_ResponseType = xmlGetAttribute(node, "ResponseType");
        }
        if (xmlHasChild(node, "sixml:CardResponse"))
        {
            // Only the child's text content is kept. The same applies to Uid and ATR below.
            m_CardResponse = xmlGetChild(node, "sixml:CardResponse").getTextContent();
        }
        if (xmlHasChild(node, "sixml:Uid"))
        {
            m_Uid = xmlGetChild(node, "sixml:Uid").getTextContent();
        }
        if (xmlHasChild(node, "sixml:ATR"))
        {
            m_ATR = xmlGetChild(node, "sixml:ATR").getTextContent();
        }
    }

    public Long getOrderNumber()
    {
        return m_OrderNumber;
    }

    public void setOrderNumber(Long orderNumber)
    {
        m_OrderNumber = orderNumber;
    }

    public String getResponseType()
    {
        return m_ResponseType;
    }

    public void setResponseType(String responseType)
    {
        m_ResponseType = responseType;
    }

    public String getCardResponse()
    {
        return m_CardResponse;
    }

    public void setCardResponse(String cardResponse)
    {
        m_CardResponse = cardResponse;
    }

    public String getUid()
    {
        return m_Uid;
    }

    public void setUid(String uid)
    {
        m_Uid = uid;
    }

    public String getATR()
    {
        return m_ATR;
    }

    public void setATR(String aTR)
    {
        m_ATR = aTR;
    }

    @Override
    public XmlNode toXmlNode()
    {
        // Attributes come first, then the children in the order CardResponse, Uid, ATR, each one
        // skipped when null.
        XmlNode node = new XmlNode("sixml:CommandResponse");
        if (m_OrderNumber != null)
        {
            xmlSetAttribute(node, "OrderNumber", m_OrderNumber.toString());
        }
        if (m_ResponseType != null)
        {
            xmlSetAttribute(node, "ResponseType", m_ResponseType);
        }
        if (m_CardResponse != null)
        {
            xmlAddChild(node, "sixml:CardResponse", m_CardResponse);
        }
        if (m_Uid != null)
        {
            xmlAddChild(node, "sixml:Uid", m_Uid);
        }
        if (m_ATR != null)
        {
            xmlAddChild(node, "sixml:ATR", m_ATR);
        }
        return node;
    }
}
