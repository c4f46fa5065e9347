/*
 * Holds the reply to a NonFinTransaction/Reservation request and translates it between fields and
 * an XmlNode rooted at sixml:Response. Besides the shared FunctionGroup, Function, SequenceNumber,
 * ResultCode and TimeStamp attributes, it carries optional nested amount, transaction, card, print
 * and customer elements and two text-only disclaimer elements. The XmlNode constructor fills a
 * field only when its attribute or child is present. The copy constructor rebuilds every nested
 * object through that type's copy constructor. toXmlNode writes the non-null fields back under the
 * same names in a fixed order, so what is read can be emitted again unchanged in structure.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_Reservation extends SixmlMessage
{
    private String m_FunctionGroup = null;
    private String m_Function = null;
    /**
     * Boxed Longs let null stand for an attribute that was absent, while a present but empty
     * attribute is parsed to 0.
     */
    private Long m_SequenceNumber = null;
    private Long m_ResultCode = null;
    private TimeDate m_TimeStamp = null;
    /**
     * Each nested element below is optional; a null field means the matching sixml child is
     * neither read nor written.
     */
    private Amount m_Amount = null;
    private AmountDcc m_AmountDcc = null;
    private AmountDue m_AmountDue = null;
    private TransactionInformation m_TransactionInformation = null;
    /**
     * Unlike the other children, the two disclaimers are kept as plain text taken from the
     * element's text content rather than as nested objects.
     */
    private String m_DccDisclaimer = null;
    private String m_Disclaimer = null;
    private CardData m_CardData = null;
    private PrintData m_PrintData = null;
    private CustomerData m_CustomerData = null;

    /**
     * Presets the reservation names for a reply built in code; all amount, card, print and
     * customer fields stay null until set.
     */
    public Response_Reservation()
    {
        setFunctionGroup("NonFinTransaction");
        setFunction("Reservation");
    }

    /**
     * All seven nested objects (Amount, AmountDcc, AmountDue, TransactionInformation, CardData,
     * PrintData, CustomerData) are rebuilt via their copy constructors when non-null, so the two
     * instances do not share them; the Strings, Longs and the TimeDate are shared by reference.
     */
    public Response_Reservation(Response_Reservation aOther)
    {
        super(aOther);
        m_FunctionGroup = aOther.m_FunctionGroup;
        m_Function = aOther.m_Function;
        m_SequenceNumber = aOther.m_SequenceNumber;
        m_ResultCode = aOther.m_ResultCode;
        m_TimeStamp = aOther.m_TimeStamp;
        m_Amount = (aOther.m_Amount != null) ? new Amount(aOther.m_Amount) : null;
        m_AmountDcc = (aOther.m_AmountDcc != null) ? new AmountDcc(aOther.m_AmountDcc) : null;
        m_AmountDue = (aOther.m_AmountDue != null) ? new AmountDue(aOther.m_AmountDue) : null;
        m_TransactionInformation = (aOther.m_TransactionInformation != null) ? new TransactionInformation(aOther.m_TransactionInformation) : null;
        m_DccDisclaimer = aOther.m_DccDisclaimer;
        m_Disclaimer = aOther.m_Disclaimer;
        m_CardData = (aOther.m_CardData != null) ? new CardData(aOther.m_CardData) : null;
        m_PrintData = (aOther.m_PrintData != null) ? new PrintData(aOther.m_PrintData) : null;
        m_CustomerData = (aOther.m_CustomerData != null) ? new CustomerData(aOther.m_CustomerData) : null;
    }

    /**
     * Only what the node contains is filled in: a node without FunctionGroup or Function leaves
     * those fields null, because the reservation defaults are not set on this path.
     */
    public Response_Reservation(XmlNode aXmlNode)
    {
        if (xmlHasAttribute(aXmlNode, "FunctionGroup"))
            m_FunctionGroup = xmlGetAttribute(aXmlNode, "FunctionGroup");
        if (xmlHasAttribute(aXmlNode, "Function"))
            m_Function = xmlGetAttribute(aXmlNode, "Function");
        // Empty numeric attributes map to 0, so SequenceNumber="" becomes 0L and "123" becomes
        // 123L; non-numeric text makes Long.parseLong throw NumberFormatException and aborts
        // construction.
        if (xmlHasAttribute(aXmlNode, "SequenceNumber"))
            m_SequenceNumber = !xmlGetAttribute(aXmlNode, "SequenceNumber").isEmpty() ? Long.parseLong(xmlGetAttribute(aXmlNode, "SequenceNumber")) : 0L;
        if (xmlHasAttribute(aXmlNode, "ResultCode"))
            m_ResultCode = !xmlGetAttribute(aXmlNode, "ResultCode").isEmpty() ? Long.parseLong(xmlGetAttribute(aXmlNode, "ResultCode")) : 0L;
        // Parsed with the same yyyyMMdd'T'HHmmssZ pattern that toXmlNode formats with, keeping the
        // time stamp layout stable across a round trip.
        if (xmlHasAttribute(aXmlNode, "TimeStamp"))
            m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(aXmlNode, "TimeStamp"));
        if (xmlHasChild(aXmlNode, "sixml:Amount"))
            m_Amount = new Amount(xmlGetChild(aXmlNode, "sixml:Amount"));
        if (xmlHasChild(aXmlNode, "sixml:AmountDcc"))
            m_AmountDcc = new AmountDcc(xmlGetChild(aXmlNode, "sixml:AmountDcc"));
        if (xmlHasChild(aXmlNode, "sixml:AmountDue"))
            m_AmountDue = new AmountDue(xmlGetChild(aXmlNode, "sixml:AmountDue"));
        if (xmlHasChild(aXmlNode, "sixml:TransactionInformation"))
            m_TransactionInformation = new TransactionInformation(xmlGetChild(aXmlNode, "sixml:TransactionInformation"));
        // Only the child's text content is stored, so any markup nested inside the disclaimer
        // element is not kept as structure.
        if (xmlHasChild(aXmlNode, "sixml:DccDisclaimer"))
            m_DccDisclaimer = xmlGetChild(aXmlNode, "sixml:DccDisclaimer").getTextContent();
        if (xmlHasChild(aXmlNode, "sixml:Disclaimer"))
            m_Disclaimer = xmlGetChild(aXmlNode, "sixml:Disclaimer").getTextContent();
        if (xmlHasChild(aXmlNode, "sixml:CardData"))
            m_CardData = new CardData(xmlGetChild(aXmlNode, "sixml:CardData"));
        if (xmlHasChild(aXmlNode, "sixml:PrintData"))
            m_PrintData = new PrintData(xmlGetChild(aXmlNode, "sixml:PrintData"));
        if (xmlHasChild(aXmlNode, "sixml:CustomerData"))
            m_CustomerData = new CustomerData(xmlGetChild(aXmlNode, "sixml:CustomerData"));
    }

    @Override
    public String getFunctionGroup()
    {
        return m_FunctionGroup;
    }

    public void setFunctionGroup(String aVal)
    {
        m_FunctionGroup = aVal;
    }

    @Override
    public String getFunction()
    {
        return m_Function;
    }

    public void setFunction(String aVal)
    {
        m_Function = aVal;
    }

    @Override
    public Long getSequenceNumber()
    {
        return m_SequenceNumber;
    }

    public void setSequenceNumber(Long aVal)
    {
        m_SequenceNumber = aVal;
    }

    @Override
    public Long getResultCode()
    {
        return m_ResultCode;
    }

    public void setResultCode(Long aVal)
    {
        m_ResultCode = aVal;
    }

    public TimeDate getTimeStamp()
    {
        return m_TimeStamp;
    }

    public void setTimeStamp(TimeDate aVal)
    {
        m_TimeStamp = aVal;
    }

    public Amount getAmount()
    {
        return m_Amount;
    }

    public void setAmount(Amount aVal)
    {
        m_Amount = aVal;
    }

    public AmountDcc getAmountDcc()
    {
        return m_AmountDcc;
    }

    public void setAmountDcc(AmountDcc aVal)
    {
        m_AmountDcc = aVal;
    }

    public AmountDue getAmountDue()
    {
        return m_AmountDue;
    }

    public void setAmountDue(AmountDue aVal)
    {
        m_AmountDue = aVal;
    }

    public TransactionInformation getTransactionInformation()
    {
        return m_TransactionInformation;
    }

    public void setTransactionInformation(TransactionInformation aVal)
    {
        m_TransactionInformation = aVal;
    }

    public String getDccDisclaimer()
    {
        return m_DccDisclaimer;
    }

    public void setDccDisclaimer(String aVal)
    {
        m_DccDisclaimer = aVal;
    }

    public String getDisclaimer()
    {
        return m_Disclaimer;
    }

    public void setDisclaimer(String aVal)
    {
        m_Disclaimer = aVal;
    }

    public CardData getCardData()
    {
        return m_CardData;
    }

    public void setCardData(CardData aVal)
    {
        m_CardData = aVal;
    }

    public PrintData getPrintData()
    {
        return m_PrintData;
    }

    public void setPrintData(PrintData aVal)
    {
        m_PrintData = aVal;
    }

    public CustomerData getCustomerData()
    {
        return m_CustomerData;
    }

    public void setCustomerData(CustomerData aVal)
    {
        m_CustomerData = aVal;
    }

    @Override
    public XmlNode toXmlNode()
    {
        // The namespace declaration is written unconditionally because all attribute-bearing
        // children below use the sixml prefix.
        XmlNode hResult = new XmlNode("sixml:Response");

        xmlSetAttribute(hResult, "xmlns:sixml", "http://www.six-payment-services.com/");
        if (m_FunctionGroup != null)
            xmlSetAttribute(hResult, "FunctionGroup", m_FunctionGroup);
        if (m_Function != null)
            xmlSetAttribute(hResult, "Function", m_Function);
        if (m_SequenceNumber != null)
            xmlSetAttribute(hResult, "SequenceNumber", m_SequenceNumber.toString());
        if (m_ResultCode != null)
            xmlSetAttribute(hResult, "ResultCode", m_ResultCode.toString());
        if (m_TimeStamp != null)
            xmlSetAttribute(hResult, "TimeStamp", m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));
        // Children are appended in a fixed order: Amount, AmountDcc, AmountDue,
        // TransactionInformation, the two disclaimers, CardData, PrintData, then CustomerData;
        // skipping a null field does not shift the order of the rest.
        if (m_Amount != null)
            xmlAddChild(hResult, "sixml:Amount", m_Amount);
        if (m_AmountDcc != null)
            xmlAddChild(hResult, "sixml:AmountDcc", m_AmountDcc);
        if (m_AmountDue != null)
            xmlAddChild(hResult, "sixml:AmountDue", m_AmountDue);
        if (m_TransactionInformation != null)
            xmlAddChild(hResult, "sixml:TransactionInformation", m_TransactionInformation);
        // The disclaimers are passed to xmlAddChild as Strings, matching the text-content form the
        // XmlNode constructor reads them in.
        if (m_DccDisclaimer != null)
            xmlAddChild(hResult, "sixml:DccDisclaimer", m_DccDisclaimer);
        if (m_Disclaimer != null)
            xmlAddChild(hResult, "sixml:Disclaimer", m_Disclaimer);
        if (m_CardData != null)
            xmlAddChild(hResult, "sixml:CardData", m_CardData);
        if (m_PrintData != null)
            xmlAddChild(hResult, "sixml:PrintData", m_PrintData);
        if (m_CustomerData != null)
            xmlAddChild(hResult, "sixml:CustomerData", m_CustomerData);

        return hResult;
    }
}
