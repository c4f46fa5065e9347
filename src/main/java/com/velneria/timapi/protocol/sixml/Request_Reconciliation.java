package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

/**
 * <pre>
 * Class Table of Request_Reconciliation
 *  [Attribute]
 *      FunctionGroup               String          
 *      Function                    String          
 *      SequenceNumber              Long            
 *  [Element]
 *      ReconciliationParameters    ReconciliationParameters    
 * </pre>
 */
public class Request_Reconciliation extends SixmlMessage
{
    /**
     * FunctionGroup, Function and SequenceNumber are XML attributes of the request node, while
     * ReconciliationParameters is written as a child element.
     */
    private String m_FunctionGroup;
    private String m_Function;
    private Long m_SequenceNumber;

    private ReconciliationParameters m_ReconciliationParameters;

    /**
     * Creates a new instance.
     */
    public Request_Reconciliation()
    {
        super();
        m_FunctionGroup = null;
        m_Function = null;
        m_SequenceNumber = null;
        m_ReconciliationParameters = null;

        // The no-argument constructor presets FunctionGroup "Admin" and Function "Reconciliation",
        // so a fresh instance serializes as a reconciliation request without further setup.
        setFunctionGroup("Admin");
        setFunction("Reconciliation");
    }

    /**
     * Creates a new (deep-copy) instance from the specified object.
     *
     * @param value the specified object.
     */
    public Request_Reconciliation(Request_Reconciliation value)
    {
        super(value);
        m_FunctionGroup = value.m_FunctionGroup;
        m_Function = value.m_Function;
        m_SequenceNumber = value.m_SequenceNumber;
        // Strings and Long are immutable and can be shared, but the parameters object is copied so
        // that changes to the copy do not reach the source.
        m_ReconciliationParameters = value.m_ReconciliationParameters != null ? new ReconciliationParameters(value.m_ReconciliationParameters) : null;
    }

    /**
     * Creates a new instance from the specified XmlNode object.
     *
     * @param node the specified XmlNode object.
     */
    public Request_Reconciliation(XmlNode node)
    {
        // The XML constructor does not apply the "Admin"/"Reconciliation" defaults, so an
        // attribute missing from the node stays null and is left out when re-serialized.
        m_FunctionGroup = null;
        m_Function = null;
        m_SequenceNumber = null;
        m_ReconciliationParameters = null;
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
            // An empty SequenceNumber attribute becomes 0 rather than null, so an attribute given
            // as "" is written back as "0"; non-numeric text makes Long.parseLong throw
            // NumberFormatException.
            m_SequenceNumber = (!(xmlGetAttribute(node, "SequenceNumber").isEmpty())) ? Long.parseLong(xmlGetAttribute(node, "SequenceNumber")) : 0;
        }
        if (xmlHasChild(node, "sixml:ReconciliationParameters"))
        {
            m_ReconciliationParameters = new ReconciliationParameters(xmlGetChild(node, "sixml:ReconciliationParameters"));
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
     * Parameters of the reconciliation.
     * @return ReconciliationParameters
     */
    public ReconciliationParameters getReconciliationParameters()
    {
        return m_ReconciliationParameters;
    }
    /**
     * Parameters of the reconciliation.
     * @param value ReconciliationParameters
     */
    public void setReconciliationParameters(ReconciliationParameters value)
    {
        m_ReconciliationParameters = value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public XmlNode toXmlNode()
    {
        // Every request type uses the element name "sixml:Request"; only the FunctionGroup and
        // Function attributes tell them apart, so both must stay set for the message to be
        // recognised.
        XmlNode node = new XmlNode("sixml:Request");
        xmlSetAttribute(node, "xmlns:sixml", "http://www.six-payment-services.com/");
        // Null fields are skipped, so unset values produce no attribute or child at all rather
        // than an empty one.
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
        if (m_ReconciliationParameters != null)
        {
            xmlAddChild(node, "sixml:ReconciliationParameters", m_ReconciliationParameters);
        }
        return node;
    }
}
