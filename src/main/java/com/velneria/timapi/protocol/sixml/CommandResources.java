/*
 * Carries four optional numeric resource attributes of a command request and maps them to and from
 * a sixml:CommandResources element with no children. Each attribute is parsed only when present
 * and written only when its field is non-null, so absent values stay null in both directions.
 * CommandRequest creates this object from its nested child and serialises it the same way.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

public class CommandResources extends SixmlContainer
{
    private Long m_PositiveResource = null;     // attribute
    private Long m_NegativeResource = null;     // attribute
    private Long m_ExecutionResource = null;    // attribute
    private Long m_PreResource = null;          // attribute

    public CommandResources()
    {
        // default constructor
    }

    /**
     * All four fields are immutable Long values, so copying the references already gives an
     * independent copy.
     */
    public CommandResources(CommandResources obj)
    {
        super(obj);
        m_PositiveResource = obj.m_PositiveResource;
        m_NegativeResource = obj.m_NegativeResource;
        m_ExecutionResource = obj.m_ExecutionResource;
        m_PreResource = obj.m_PreResource;
    }

    public CommandResources(XmlNode node)
    {
        if (xmlHasAttribute(node, "PositiveResource"))
        {
            // An empty attribute yields 0, not null: PositiveResource="" becomes 0 and is written
            // back as "0". Text that is not a decimal long makes Long.parseLong throw
            // NumberFormatException, which aborts the whole constructor. The three attributes
            // below follow the same rule.
            m_PositiveResource = (xmlGetAttribute(node, "PositiveResource").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(node, "PositiveResource")));
        }
        if (xmlHasAttribute(node, "NegativeResource"))
        {
            m_NegativeResource = (xmlGetAttribute(node, "NegativeResource").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(node, "NegativeResource")));
        }
        if (xmlHasAttribute(node, "ExecutionResource"))
        {
            m_ExecutionResource = (xmlGetAttribute(node, "ExecutionResource").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(node, "ExecutionResource")));
        }
        if (xmlHasAttribute(node, "PreResource"))
        {
            m_PreResource = (xmlGetAttribute(node, "PreResource").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(node, "PreResource")));
        }
    }

    public Long getPositiveResource()
    {
        return m_PositiveResource;
    }

    public void setPositiveResource(Long positiveResource)
    {
        m_PositiveResource = positiveResource;
    }

    public Long getNegativeResource()
    {
        return m_NegativeResource;
    }

    public void setNegativeResource(Long negativeResource)
    {
        m_NegativeResource = negativeResource;
    }

    public Long getExecutionResource()
    {
        return m_ExecutionResource;
    }

    public void setExecutionResource(Long executionResource)
    {
        m_ExecutionResource = executionResource;
    }

    public Long getPreResource()
    {
        return m_PreResource;
    }

    public void setPreResource(Long preResource)
    {
        m_PreResource = preResource;
    }

    @Override
    public XmlNode toXmlNode()
    {
        // Attributes are written in a fixed order. A resource set to null through its setter is
        // left out of the element.
        XmlNode node = new XmlNode("sixml:CommandResources");
        if (m_PositiveResource != null)
        {
            xmlSetAttribute(node, "PositiveResource", m_PositiveResource.toString());
        }
        if (m_NegativeResource != null)
        {
            xmlSetAttribute(node, "NegativeResource", m_NegativeResource.toString());
        }
        if (m_ExecutionResource != null)
        {
            xmlSetAttribute(node, "ExecutionResource", m_ExecutionResource.toString());
        }
        if (m_PreResource != null)
        {
            xmlSetAttribute(node, "PreResource", m_PreResource.toString());
        }
        return node;
    }
}
