package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

/**
 * <pre>
 * Class Table of Request_Reconfig
 *  [Attribute]
 *      FunctionGroup       String          
 *      Function            String          
 *      SequenceNumber      Long            
 *  [Element]
 *      ReconfigParameters  ReconfigParameters  
 * </pre>
 */
public class Request_Reconfig extends SixmlMessage
{
    /**
     * FunctionGroup, Function and SequenceNumber are attributes of the request node, while
     * ReconfigParameters is written as a child element.
     */
    private String m_FunctionGroup;
    private String m_Function;
    private Long m_SequenceNumber;

    private ReconfigParameters m_ReconfigParameters;

    /**
     * Creates a new instance.
     */
    public Request_Reconfig()
    {
        super();
        m_FunctionGroup = null;
        m_Function = null;
        m_SequenceNumber = null;
        m_ReconfigParameters = null;

        // The no-argument constructor presets FunctionGroup "Admin" and Function "Reconfig", so a
        // fresh instance serializes as a reconfiguration request.
        setFunctionGroup("Admin");
        setFunction("Reconfig");
    }

    /**
     * Creates a new (deep-copy) instance from the specified object.
     *
     * @param value the specified object.
     */
    public Request_Reconfig(Request_Reconfig value)
    {
        super(value);
        m_FunctionGroup = value.m_FunctionGroup;
        m_Function = value.m_Function;
        m_SequenceNumber = value.m_SequenceNumber;
        // Only the nested parameters object needs copying; the remaining fields are immutable
        // values and are shared.
        m_ReconfigParameters = value.m_ReconfigParameters != null ? new ReconfigParameters(value.m_ReconfigParameters) : null;
    }

    /**
     * Creates a new instance from the specified XmlNode object.
     *
     * @param node the specified XmlNode object.
     */
    public Request_Reconfig(XmlNode node)
    {
        // Defaults are not applied when reading XML, so a missing attribute stays null and is not
        // emitted again by toXmlNode.
        m_FunctionGroup = null;
        m_Function = null;
        m_SequenceNumber = null;
        m_ReconfigParameters = null;
        if (xmlHasAttribute(node, "FunctionGroup"))
        {
            m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup");
        }
        if (xmlHasAttribute(node, "Function"))
        {
            m_Function = xmlGetAttribute(node, "Function");
        }
        if (xmlHasAttribute(node, "SequenceNumber"))
        {
            // An empty attribute yields 0 instead of null; non-numeric text makes Long.parseLong
            // throw NumberFormatException.
            m_SequenceNumber = (!(xmlGetAttribute(node, "SequenceNumber").isEmpty())) ? Long.parseLong(xmlGetAttribute(node, "SequenceNumber")) : 0;
        }
        if (xmlHasChild(node, "sixml:ReconfigParameters"))
        {
            m_ReconfigParameters = new ReconfigParameters(xmlGetChild(node, "sixml:ReconfigParameters"));
        }
    }

    /**
     * Indicates the function group of the request.
     * @return FunctionGroup
     */
    public String getFunctionGroup()
    {
        return m_FunctionGroup;
    }
    /**
     * Indicates the function group of the request.
     * @param value FunctionGroup
     */
    public void setFunctionGroup(String value)
    {
        m_FunctionGroup = value;
    }

    /**
     * Indicates the type of request.
     * @return Function
     */
    public String getFunction()
    {
        return m_Function;
    }
    /**
     * Indicates the type of request.
     * @param value Function
     */
    public void setFunction(String value)
    {
        m_Function = value;
    }

    /**
     * Sequence number of the request.
     * @return SequenceNumber
     */
    public Long getSequenceNumber()
    {
        return m_SequenceNumber;
    }
    /**
     * Sequence number of the request.
     * @param value SequenceNumber
     */
    public void setSequenceNumber(Long value)
    {
        m_SequenceNumber = value;
    }

    /**
     * Parameters of the reconfiguration.
     * @return ReconfigParameters
     */
    public ReconfigParameters getReconfigParameters()
    {
        return m_ReconfigParameters;
    }
    /**
     * Parameters of the reconfiguration.
     * @param value ReconfigParameters
     */
    public void setReconfigParameters(ReconfigParameters value)
    {
        m_ReconfigParameters = value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public XmlNode toXmlNode()
    {
        // The element name is shared by all request types, so the FunctionGroup and Function
        // attributes are what identify this one.
        XmlNode node = new XmlNode("sixml:Request");
        xmlSetAttribute(node, "xmlns:sixml", "http://www.six-payment-services.com/");
        if (m_FunctionGroup != null)
        {
            xmlSetAttribute(node, "FunctionGroup", m_FunctionGroup);
        }
        if (m_Function != null)
        {
            xmlSetAttribute(node, "Function", m_Function);
        }
        if (m_SequenceNumber != null)
        {
            xmlSetAttribute(node, "SequenceNumber", m_SequenceNumber.toString());
        }
        if (m_ReconfigParameters != null)
        {
            xmlAddChild(node, "sixml:ReconfigParameters", m_ReconfigParameters);
        }
        return node;
    }
}
