package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

/**
 * <pre>
 * Class Table of Request_Reservation
 *  [Attribute]
 *      FunctionGroup           String          
 *      Function                String          
 *      SequenceNumber          Long            
 *  [Element]
 *      Amount                  Amount          
 *      TransactionData         TransactionData 
 *      MerchantOptionList      MerchantOptionList  
 *      CustomerData            CustomerData    
 * </pre>
 */
public class Request_Reservation extends SixmlMessage
{
    /**
     * Header values are attributes; Amount, TransactionData, MerchantOptionList and CustomerData
     * are optional child elements.
     */
    private String m_FunctionGroup;
    private String m_Function;
    private Long m_SequenceNumber;

    private Amount m_Amount;
    private TransactionData m_TransactionData;
    private MerchantOptionList m_MerchantOptionList;
    private CustomerData m_CustomerData;

    /**
     * Creates a new instance.
     */
    public Request_Reservation()
    {
        super();
        m_FunctionGroup = null;
        m_Function = null;
        m_SequenceNumber = null;
        m_Amount = null;
        m_TransactionData = null;
        m_MerchantOptionList = null;
        m_CustomerData = null;

        // Unlike the admin requests, a reservation is preset with FunctionGroup
        // "NonFinTransaction" and Function "Reservation".
        setFunctionGroup("NonFinTransaction");
        setFunction("Reservation");
    }

    /**
     * Creates a new (deep-copy) instance from the specified object.
     *
     * @param value the specified object.
     */
    public Request_Reservation(Request_Reservation value)
    {
        super(value);
        m_FunctionGroup = value.m_FunctionGroup;
        m_Function = value.m_Function;
        m_SequenceNumber = value.m_SequenceNumber;
        // Each nested element is copied through its own copy constructor, so the copy and the
        // source can be modified independently; null stays null.
        m_Amount = value.m_Amount != null ? new Amount(value.m_Amount) : null;
        m_TransactionData = value.m_TransactionData != null ? new TransactionData(value.m_TransactionData) : null;
        m_MerchantOptionList = value.m_MerchantOptionList != null ? new MerchantOptionList(value.m_MerchantOptionList) : null;
        m_CustomerData = value.m_CustomerData != null ? new CustomerData(value.m_CustomerData) : null;
    }

    /**
     * Creates a new instance from the specified XmlNode object.
     *
     * @param node the specified XmlNode object.
     */
    public Request_Reservation(XmlNode node)
    {
        // No defaults are set here, so FunctionGroup and Function reflect exactly what the node
        // carried, null when absent.
        m_FunctionGroup = null;
        m_Function = null;
        m_SequenceNumber = null;
        m_Amount = null;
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
            // An empty SequenceNumber becomes 0; text that is not a valid long makes
            // Long.parseLong throw NumberFormatException and the constructor fails.
            m_SequenceNumber = (!(xmlGetAttribute(node, "SequenceNumber").isEmpty())) ? Long.parseLong(xmlGetAttribute(node, "SequenceNumber")) : 0;
        }
        // Each child is read only if present, so absent elements remain null and are skipped again
        // when serialized.
        if (xmlHasChild(node, "sixml:Amount"))
        {
            m_Amount = new Amount(xmlGetChild(node, "sixml:Amount"));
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
     * Amount
     * @return Amount
     */
    public Amount getAmount()
    {
        return m_Amount;
    }
    /**
     * Amount
     * @param value Amount
     */
    public void setAmount(Amount value)
    {
        m_Amount = value;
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
        // Children are appended in the order Amount, TransactionData, MerchantOptionList,
        // CustomerData; keep this order when adding or moving elements, since the resulting XML
        // follows it.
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
        // A null child is omitted entirely instead of being written as an empty element.
        if (m_Amount != null)
        {
            xmlAddChild(node, "sixml:Amount", m_Amount);
        }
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
