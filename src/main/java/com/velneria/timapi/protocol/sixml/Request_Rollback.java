package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

/**
 * <pre>
 * Class Table of Request_Rollback
 *  [Attribute]
 *      FunctionGroup       String          
 *      Function            String          
 *      SequenceNumber      Long            
 *      Repeat              Long            
 * </pre>
 */
public class Request_Rollback extends SixmlMessage
{
    /**
     * A rollback carries only attributes: FunctionGroup, Function, SequenceNumber and Repeat; it
     * has no child elements.
     */
    private String m_FunctionGroup;
    private String m_Function;
    private Long m_SequenceNumber;
    private Long m_Repeat;

    /**
     * Creates a new instance.
     */
    public Request_Rollback()
    {
        super();
        m_FunctionGroup = null;
        m_Function = null;
        m_SequenceNumber = null;
        m_Repeat = null;

        // A rollback is preset with FunctionGroup "FinTransaction" and Function "Rollback".
        setFunctionGroup("FinTransaction");
        setFunction("Rollback");
    }

    /**
     * Creates a new (deep-copy) instance from the specified object.
     *
     * @param value the specified object.
     */
    public Request_Rollback(Request_Rollback value)
    {
        super(value);
        m_FunctionGroup = value.m_FunctionGroup;
        m_Function = value.m_Function;
        m_SequenceNumber = value.m_SequenceNumber;
        // All fields are immutable values, so the copy shares them without creating new objects.
        m_Repeat = value.m_Repeat;
    }

    /**
     * Creates a new instance from the specified XmlNode object.
     *
     * @param node the specified XmlNode object.
     */
    public Request_Rollback(XmlNode node)
    {
        // No defaults are set when reading XML; missing attributes stay null and are not emitted
        // again.
        m_FunctionGroup = null;
        m_Function = null;
        m_SequenceNumber = null;
        m_Repeat = null;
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
            m_SequenceNumber = (!(xmlGetAttribute(node, "SequenceNumber").isEmpty())) ? Long.parseLong(xmlGetAttribute(node, "SequenceNumber")) : 0;
        }
        if (xmlHasAttribute(node, "Repeat"))
        {
            // Repeat follows the same rule as SequenceNumber: empty text gives 0 and non-numeric
            // text makes Long.parseLong throw NumberFormatException.
            m_Repeat = (!(xmlGetAttribute(node, "Repeat").isEmpty())) ? Long.parseLong(xmlGetAttribute(node, "Repeat")) : 0;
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
     * Indicates if the transaction is requested for a repeat.
     * @return Repeat
     */
    public Long getRepeat()
    {
        return m_Repeat;
    }
    /**
     * Indicates if the transaction is requested for a repeat.
     * @param value Repeat
     */
    public void setRepeat(Long value)
    {
        m_Repeat = value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public XmlNode toXmlNode()
    {
        // The request is identified only by its FunctionGroup and Function attributes, as the
        // element name is shared by all request types.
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
        // Repeat is written only when set, as its decimal string, e.g. 1 gives Repeat="1".
        if (m_Repeat != null)
        {
            xmlSetAttribute(node, "Repeat", m_Repeat.toString());
        }
        return node;
    }
}
