/*
 * Models the response to a phone-authorized purchase as a SIXML message and converts it to and
 * from XML. Every field is optional, and null means absent. The XML constructor fills only the
 * fields whose attribute or child element is present, and toXmlNode writes only the non-null ones
 * back under a sixml:Response element. Plain accessors let callers read or replace any field
 * between parsing and serializing. The copying constructor duplicates a message, rebuilding nested
 * parts through their own copying constructors.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_PurchasePhoneAuthorized extends SixmlMessage
{
    /**
     * These first five values are attributes of the root element. Null means the attribute was
     * absent or has not been set.
     */
    private String			m_FunctionGroup;
    private String 			m_Function;
    private Long 			m_SequenceNumber;
    private Long 			m_ResultCode;
    private TimeDate 		m_TimeStamp;
    /**
     * Each of these maps to the sixml: child element of the same name and stays null when that
     * child is missing.
     */
    private TransactionInformation	m_TransactionInformation;
    private Amount 			m_Amount;
    private AmountDue 		m_AmountDue;
    private AmountTip		m_AmountTip;
    private AmountDcc 		m_AmountDcc;
    private AmountSaldo 	m_AmountSaldo;
    /**
     * Both disclaimers are kept as the plain text content of their child elements, not as nested
     * objects.
     */
    private String 			m_DccDisclaimer;
    private String 			m_Disclaimer;
    private CardData 		m_CardData;
    private PrintData 		m_PrintData;
    private CustomerData 	m_CustomerData;

    public Response_PurchasePhoneAuthorized()
    {
        // Every field is reset to absent before the two identifying values below are applied.
        m_FunctionGroup = null;
        m_Function = null;
        m_SequenceNumber = null;
        m_ResultCode = null;
        m_TimeStamp = null;
        m_TransactionInformation = null;
        m_Amount = null;
        m_AmountDue = null;
        m_AmountTip = null;
        m_AmountDcc = null;
        m_AmountSaldo = null;
        m_DccDisclaimer = null;
        m_Disclaimer = null;
        m_CardData = null;
        m_PrintData = null;
        m_CustomerData = null;

        // Only this constructor presets the function group and function. The XML and copying
        // constructors take them from their source, so a parsed message lacking these attributes
        // keeps them null.
        setFunctionGroup("FinTransaction");
        setFunction("PurchasePhoneAuthorized");
    }

    public Response_PurchasePhoneAuthorized(Response_PurchasePhoneAuthorized message)
    {
        // The base class's copying constructor runs first, before this class's own fields are
        // copied.
        super(message);
        m_FunctionGroup = null;
        m_Function = null;
        m_SequenceNumber = null;
        m_ResultCode = null;
        m_TimeStamp = null;
        m_TransactionInformation = null;
        m_Amount = null;
        m_AmountDue = null;
        m_AmountTip = null;
        m_AmountDcc = null;
        m_AmountSaldo = null;
        m_DccDisclaimer = null;
        m_Disclaimer = null;
        m_CardData = null;
        m_PrintData = null;
        m_CustomerData = null;

        // Strings and Longs are immutable, so copying the reference is enough. The TimeDate
        // reference is assigned directly, so both messages refer to the same TimeDate object.
        m_FunctionGroup = message.m_FunctionGroup;
        m_Function = message.m_Function;
        m_SequenceNumber = message.m_SequenceNumber;
        m_ResultCode = message.m_ResultCode;
        m_TimeStamp = message.m_TimeStamp;
        // Each nested part is built anew through its type's copying constructor, and a null source
        // field stays null in the copy.
        m_TransactionInformation = (message.m_TransactionInformation != null) ? new TransactionInformation(message.m_TransactionInformation) : null;
        m_Amount = (message.m_Amount != null) ? new Amount(message.m_Amount) : null;
        m_AmountDue = (message.m_AmountDue != null) ? new AmountDue(message.m_AmountDue) : null;
        m_AmountTip = (message.m_AmountTip != null) ? new AmountTip(message.m_AmountTip) : null;
        m_AmountDcc = (message.m_AmountDcc != null) ? new AmountDcc(message.m_AmountDcc) : null;
        m_AmountSaldo = (message.m_AmountSaldo != null) ? new AmountSaldo(message.m_AmountSaldo) : null;
        m_DccDisclaimer = message.m_DccDisclaimer;
        m_Disclaimer = message.m_Disclaimer;
        m_CardData = (message.m_CardData != null) ? new CardData(message.m_CardData) : null;
        m_PrintData = (message.m_PrintData != null) ? new PrintData(message.m_PrintData) : null;
        m_CustomerData = (message.m_CustomerData != null) ? new CustomerData(message.m_CustomerData) : null;
    }

    public Response_PurchasePhoneAuthorized(XmlNode xml)
    {
        m_FunctionGroup = null;
        m_Function = null;
        m_SequenceNumber = null;
        m_ResultCode = null;
        m_TimeStamp = null;
        m_TransactionInformation = null;
        m_Amount = null;
        m_AmountDue = null;
        m_AmountTip = null;
        m_AmountDcc = null;
        m_AmountSaldo = null;
        m_DccDisclaimer = null;
        m_Disclaimer = null;
        m_CardData = null;
        m_PrintData = null;
        m_CustomerData = null;

        // Each attribute is tested for presence before it is read, so a missing attribute leaves
        // its field null.
        if(xmlHasAttribute(xml, "FunctionGroup"))
        {
            m_FunctionGroup = xmlGetAttribute(xml, "FunctionGroup");
        }
        if(xmlHasAttribute(xml, "Function"))
        {
            m_Function = xmlGetAttribute(xml, "Function");
        }
        if(xmlHasAttribute(xml, "SequenceNumber"))
        {
            // A present but empty attribute becomes 0, for example SequenceNumber="" gives 0L and
            // "42" gives 42L. Text that is not a decimal number, or that exceeds the long range,
            // makes Long.parseLong throw NumberFormatException and aborts construction.
            m_SequenceNumber = !xmlGetAttribute(xml, "SequenceNumber").isEmpty() ? Long.parseLong(xmlGetAttribute(xml, "SequenceNumber")) : 0L;
        }
        if(xmlHasAttribute(xml, "ResultCode"))
        {
            // Same rule as SequenceNumber: an absent attribute gives null, an empty one gives 0L,
            // and a non-numeric one throws.
            m_ResultCode = !xmlGetAttribute(xml, "ResultCode").isEmpty() ? Long.parseLong(xmlGetAttribute(xml, "ResultCode")) : 0L;
        }
        if(xmlHasAttribute(xml, "TimeStamp"))
        {
            // The pattern must match the one toXmlNode formats with, so that a parsed timestamp is
            // written back in the same shape.
            m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(xml, "TimeStamp"));
        }
        // Child names are looked up with their sixml: prefix. Each present child is handed to the
        // matching type's XmlNode constructor, which reads its own contents.
        if(xmlHasChild(xml, "sixml:TransactionInformation"))
        {
            m_TransactionInformation = new TransactionInformation(xmlGetChild(xml, "sixml:TransactionInformation"));
        }
        if(xmlHasChild(xml, "sixml:Amount"))
        {
            m_Amount = new Amount(xmlGetChild(xml, "sixml:Amount"));
        }
        if(xmlHasChild(xml, "sixml:AmountDue"))
        {
            m_AmountDue = new AmountDue(xmlGetChild(xml, "sixml:AmountDue"));
        }
        if(xmlHasChild(xml, "sixml:AmountTip"))
        {
            m_AmountTip = new AmountTip(xmlGetChild(xml, "sixml:AmountTip"));
        }
        if(xmlHasChild(xml, "sixml:AmountDcc"))
        {
            m_AmountDcc = new AmountDcc(xmlGetChild(xml, "sixml:AmountDcc"));
        }
        if(xmlHasChild(xml, "sixml:AmountSaldo"))
        {
            m_AmountSaldo = new AmountSaldo(xmlGetChild(xml, "sixml:AmountSaldo"));
        }
        if(xmlHasChild(xml, "sixml:DccDisclaimer"))
        {
            // Only the element's text content is kept. Any attributes on this child are not read.
            m_DccDisclaimer = xmlGetChild(xml, "sixml:DccDisclaimer").getTextContent();
        }
        if(xmlHasChild(xml, "sixml:Disclaimer"))
        {
            m_Disclaimer = xmlGetChild(xml, "sixml:Disclaimer").getTextContent();
        }
        if(xmlHasChild(xml, "sixml:CardData"))
        {
            m_CardData = new CardData(xmlGetChild(xml, "sixml:CardData"));
        }
        if(xmlHasChild(xml, "sixml:PrintData"))
        {
            m_PrintData = new PrintData(xmlGetChild(xml, "sixml:PrintData"));
        }
        if(xmlHasChild(xml, "sixml:CustomerData"))
        {
            m_CustomerData = new CustomerData(xmlGetChild(xml, "sixml:CustomerData"));
        }
    }

    public String getFunctionGroup()
    {
        return m_FunctionGroup;
    }

    /**
     * Setters store the given reference as is. Passing null clears the field, and toXmlNode then
     * omits it.
     */
    public void setFunctionGroup(String functionGroup)
    {
        m_FunctionGroup = functionGroup;
    }

    public String getFunction()
    {
        return m_Function;
    }

    public void setFunction(String function)
    {
        m_Function = function;
    }

    public Long getSequenceNumber()
    {
        return m_SequenceNumber;
    }

    /**
     * The Long may be null, which removes the SequenceNumber attribute from serialized output.
     */
    public void setSequenceNumber(Long sequenceNumber)
    {
        m_SequenceNumber = sequenceNumber;
    }

    public Long getResultCode()
    {
        return m_ResultCode;
    }

    public void setResultCode(Long resultCode)
    {
        m_ResultCode = resultCode;
    }

    public TimeDate getTimeStamp()
    {
        return m_TimeStamp;
    }

    /**
     * The TimeDate object is stored, not copied. Later changes made through the caller's reference
     * show up here.
     */
    public void setTimeStamp(TimeDate timeStamp)
    {
        m_TimeStamp = timeStamp;
    }

    public TransactionInformation getTransactionInformation()
    {
        return m_TransactionInformation;
    }

    public void setTransactionInformation(TransactionInformation transactionInformation)
    {
        m_TransactionInformation = transactionInformation;
    }

    public Amount getAmount()
    {
        return m_Amount;
    }

    public void setAmount(Amount amount)
    {
        m_Amount = amount;
    }

    public AmountDue getAmountDue()
    {
        return m_AmountDue;
    }

    public void setAmountDue(AmountDue amountDue)
    {
        m_AmountDue = amountDue;
    }

    public AmountTip getAmountTip()
    {
        return m_AmountTip;
    }

    public void setAmountTip(AmountTip amountTip)
    {
        m_AmountTip = amountTip;
    }

    public AmountDcc getAmountDcc()
    {
        return m_AmountDcc;
    }

    public void setAmountDcc(AmountDcc amountDcc)
    {
        m_AmountDcc = amountDcc;
    }

    public AmountSaldo getAmountSaldo()
    {
        return m_AmountSaldo;
    }

    public void setAmountSaldo(AmountSaldo amountSaldo)
    {
        m_AmountSaldo = amountSaldo;
    }

    public String getDccDisclaimer()
    {
        return m_DccDisclaimer;
    }

    public void setDccDisclaimer(String dccDisclaimer)
    {
        m_DccDisclaimer = dccDisclaimer;
    }

    public String getDisclaimer()
    {
        return m_Disclaimer;
    }

    public void setDisclaimer(String disclaimer)
    {
        m_Disclaimer = disclaimer;
    }

    public CardData getCardData()
    {
        return m_CardData;
    }

    public void setCardData(CardData cardData)
    {
        m_CardData = cardData;
    }

    public PrintData getPrintData()
    {
        return m_PrintData;
    }

    public void setPrintData(PrintData printData)
    {
        m_PrintData = printData;
    }

    public CustomerData getCustomerData()
    {
        return m_CustomerData;
    }

    public void setCustomerData(CustomerData customerData)
    {
        m_CustomerData = customerData;
    }

    @Override
    public XmlNode toXmlNode() {
        // The root element is always sixml:Response, whatever the function fields hold. The
        // function fields appear only as attributes.
        XmlNode xml = new XmlNode("sixml:Response");
        // The namespace declaration is written on every serialized message, so the sixml: prefixes
        // on the children resolve.
        xmlSetAttribute(xml, "xmlns:sixml", "http://www.six-payment-services.com/");
        if (m_FunctionGroup != null)
            xmlSetAttribute(xml, "FunctionGroup", m_FunctionGroup);
        if (m_Function != null)
            xmlSetAttribute(xml, "Function", m_Function);
        // The number is written with Long.toString, so a message parsed from SequenceNumber="" is
        // written back as "0" rather than as an empty attribute.
        if (m_SequenceNumber != null)
            xmlSetAttribute(xml, "SequenceNumber", m_SequenceNumber.toString());
        if (m_ResultCode != null)
            xmlSetAttribute(xml, "ResultCode", m_ResultCode.toString());
        // The timestamp is formatted with the same pattern the XML constructor parses, keeping a
        // parse-then-serialize round trip consistent.
        if (m_TimeStamp != null)
            xmlSetAttribute(xml, "TimeStamp", m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));
        // Children are appended in this fixed order regardless of their order in any parsed
        // source. Each nested object is passed to xmlAddChild under its prefixed element name.
        if (m_TransactionInformation != null)
            xmlAddChild(xml, "sixml:TransactionInformation", m_TransactionInformation);
        if (m_Amount != null)
            xmlAddChild(xml, "sixml:Amount", m_Amount);
        if (m_AmountDue != null)
            xmlAddChild(xml, "sixml:AmountDue", m_AmountDue);
        if (m_AmountTip != null)
            xmlAddChild(xml, "sixml:AmountTip", m_AmountTip);
        if (m_AmountDcc != null)
            xmlAddChild(xml, "sixml:AmountDcc", m_AmountDcc);
        if (m_AmountSaldo != null)
            xmlAddChild(xml, "sixml:AmountSaldo", m_AmountSaldo);
        // The disclaimer strings are passed as values rather than nested objects, mirroring how
        // the XML constructor reads them from text content.
        if (m_DccDisclaimer != null)
            xmlAddChild(xml, "sixml:DccDisclaimer", m_DccDisclaimer);
        if (m_Disclaimer != null)
            xmlAddChild(xml, "sixml:Disclaimer", m_Disclaimer);
        if (m_CardData != null)
            xmlAddChild(xml, "sixml:CardData", m_CardData);
        if (m_PrintData != null)
            xmlAddChild(xml, "sixml:PrintData", m_PrintData);
        if (m_CustomerData != null)
            xmlAddChild(xml, "sixml:CustomerData", m_CustomerData);

        // The returned node holds only what was non-null at call time. Later changes to this
        // message do not affect a node already returned.
        return xml;
    }

}
