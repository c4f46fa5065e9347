package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

/**
 * <pre>
 * Class Table of Request_Reversal
 *  [Attribute]
 *      FunctionGroup           String          
 *      Function                String          
 *      SequenceNumber          Long            
 *  [Element]
 *      UsrId                   Long            
 *      TransactionData         TransactionData 
 *      MerchantOptionList      MerchantOptionList  
 *      CustomerData            CustomerData    
 * </pre>
 */
public class Request_Reversal extends SixmlMessage
{
    /**
     * UsrId is a child element holding text, not an attribute like SequenceNumber, even though
     * both are Long.
     */
    private String m_FunctionGroup;
    private String m_Function;
    private Long m_SequenceNumber;

    private Long m_UsrId;
    private TransactionData m_TransactionData;
    private MerchantOptionList m_MerchantOptionList;
    private CustomerData m_CustomerData;

    /**
     * Creates a new instance.
     */
    public Request_Reversal()
    {
        super();
        m_FunctionGroup = null;
        m_Function = null;
        m_SequenceNumber = null;
        m_UsrId = null;
        m_TransactionData = null;
        m_MerchantOptionList = null;
        m_CustomerData = null;

        // A reversal is preset with FunctionGroup "FinTransaction" and Function "Reversal".
        setFunctionGroup("FinTransaction");
        setFunction("Reversal");
    }

    /**
     * Creates a new (deep-copy) instance from the specified object.
     *
     * @param value the specified object.
     */
    public Request_Reversal(Request_Reversal value)
    {
        super(value);
        m_FunctionGroup = value.m_FunctionGroup;
        m_Function = value.m_Function;
        m_SequenceNumber = value.m_SequenceNumber;
        // UsrId is an immutable Long and is shared; the three nested objects are copied so edits
        // do not cross between instances.
        m_UsrId = value.m_UsrId;
        m_TransactionData = value.m_TransactionData != null ? new TransactionData(value.m_TransactionData) : null;
        m_MerchantOptionList = value.m_MerchantOptionList != null ? new MerchantOptionList(value.m_MerchantOptionList) : null;
        m_CustomerData = value.m_CustomerData != null ? new CustomerData(value.m_CustomerData) : null;
    }

    /**
     * Creates a new instance from the specified XmlNode object.
     *
     * @param node the specified XmlNode object.
     */
    public Request_Reversal(XmlNode node)
    {
        // Values are taken from the node as given, with no defaults, so absent attributes and
        // children remain null.
        m_FunctionGroup = null;
        m_Function = null;
        m_SequenceNumber = null;
        m_UsrId = null;
        m_TransactionData = null;
        m_MerchantOptionList = null;
        m_CustomerData = null;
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
            // An empty SequenceNumber attribute becomes 0; non-numeric text makes Long.parseLong
            // throw NumberFormatException.
            m_SequenceNumber = (!(xmlGetAttribute(node, "SequenceNumber").isEmpty())) ? Long.parseLong(xmlGetAttribute(node, "SequenceNumber")) : 0;
        }
        if (xmlHasChild(node, "sixml:UsrId"))
        {
            // UsrId is read from the child's text content; empty text becomes 0 instead of null,
            // so <sixml:UsrId/> reads back as 0 and is written out as "0".
            m_UsrId = (!(xmlGetChild(node, "sixml:UsrId").getTextContent().isEmpty())) ? Long.parseLong(xmlGetChild(node, "sixml:UsrId").getTextContent()) : 0;
        }
        if (xmlHasChild(node, "sixml:TransactionData"))
        {
            m_TransactionData = new TransactionData(xmlGetChild(node, "sixml:TransactionData"));
        }
        if (xmlHasChild(node, "sixml:MerchantOptionList"))
        {
            m_MerchantOptionList = new MerchantOptionList(xmlGetChild(node, "sixml:MerchantOptionList"));
        }
        if (xmlHasChild(node, "sixml:CustomerData"))
        {
            m_CustomerData = new CustomerData(xmlGetChild(node, "sixml:CustomerData"));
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
     * User id of the request.
     * @return UsrId
     */
    public Long getUsrId()
    {
        return m_UsrId;
    }
    /**
     * User id of the request.
     * @param value UsrId
     */
    public void setUsrId(Long value)
    {
        m_UsrId = value;
    }

    /**
     * Data about the transaction
     * @return TransactionData
     */
    public TransactionData getTransactionData()
    {
        return m_TransactionData;
    }
    /**
     * Data about the transaction
     * @param value TransactionData
     */
    public void setTransactionData(TransactionData value)
    {
        m_TransactionData = value;
    }

    /**
     * List of merchant options
     * @return MerchantOptionList
     */
    public MerchantOptionList getMerchantOptionList()
    {
        return m_MerchantOptionList;
    }
    /**
     * List of merchant options
     * @param value MerchantOptionList
     */
    public void setMerchantOptionList(MerchantOptionList value)
    {
        m_MerchantOptionList = value;
    }

    /**
     * Data of the consumer
     * @return CustomerData
     */
    public CustomerData getCustomerData()
    {
        return m_CustomerData;
    }
    /**
     * Data of the consumer
     * @param value CustomerData
     */
    public void setCustomerData(CustomerData value)
    {
        m_CustomerData = value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public XmlNode toXmlNode()
    {
        // All request classes use the same "sixml:Request" element, so FunctionGroup and Function
        // must be set for the reversal to be identified.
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
        // UsrId is added as a child whose text is the decimal form of the number, e.g. 42 gives
        // <sixml:UsrId>42</sixml:UsrId>.
        if (m_UsrId != null)
        {
            xmlAddChild(node, "sixml:UsrId", m_UsrId.toString());
        }
        // Children follow the order UsrId, TransactionData, MerchantOptionList, CustomerData,
        // matching the order in which the constructor reads them.
        if (m_TransactionData != null)
        {
            xmlAddChild(node, "sixml:TransactionData", m_TransactionData);
        }
        if (m_MerchantOptionList != null)
        {
            xmlAddChild(node, "sixml:MerchantOptionList", m_MerchantOptionList);
        }
        if (m_CustomerData != null)
        {
            xmlAddChild(node, "sixml:CustomerData", m_CustomerData);
        }
        return node;
    }
}
