/*
 * Models the response to a combined financial transaction as a SixmlMessage. It holds header
 * attributes (function group, function, sequence number, result code, timestamp) and optional
 * child parts: amounts, a disclaimer, print data, transaction information and card data. An object
 * comes from one of three constructors: the no-argument one, which only stamps the FunctionGroup
 * and Function values; a copy constructor; or one that reads a parsed XmlNode. Setters then fill
 * or clear single fields. toXmlNode turns the current state back into a sixml:Response element and
 * writes each field only when it is non-null, so null is the shared marker for "absent" across
 * parsing, setters and serialization.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_Combined extends SixmlMessage
{
    /**
     * Every field starts as null, which toXmlNode reads as "leave this attribute or child out".
     */
    private String m_FunctionGroup = null;
    private String m_Function = null;
    private Long m_SequenceNumber = null;
    private Long m_ResultCode = null;
    private TimeDate m_TimeStamp = null;
    private Amount m_Amount = null;
    private AmountSaldo m_AmountSaldo = null;
    private String m_Disclaimer = null;
    private PrintData m_PrintData = null;
    private TransactionInformation m_TransactionInformation = null;
    private CardData m_CardData = null;

    /**
     * All other fields stay null, so a fresh object serializes with only the two identifying
     * attributes plus the namespace declaration.
     */
    public Response_Combined()
    {
        setFunctionGroup("FinTransaction");
        setFunction("Combined");
    }

    /**
     * Strings, Longs and the TimeDate are assigned directly, so the TimeDate object is shared with
     * the source. Each nested part present in the source gets a new object from its own copy
     * constructor, and absent parts stay null.
     */
    public Response_Combined(final Response_Combined sixml)
    {
        super(sixml);
        this.m_FunctionGroup = sixml.m_FunctionGroup;
        this.m_Function = sixml.m_Function;
        this.m_SequenceNumber = sixml.m_SequenceNumber;
        this.m_ResultCode = sixml.m_ResultCode;
        this.m_TimeStamp = sixml.m_TimeStamp;
        m_Amount = sixml.m_Amount != null ? new Amount(sixml.m_Amount) : null;
        m_AmountSaldo = sixml.m_AmountSaldo != null ? new AmountSaldo(sixml.m_AmountSaldo) : null;
        this.m_Disclaimer = sixml.m_Disclaimer;
        m_PrintData = sixml.m_PrintData != null ? new PrintData(sixml.m_PrintData) : null;
        m_TransactionInformation = sixml.m_TransactionInformation != null ? new TransactionInformation(sixml.m_TransactionInformation) : null;
        m_CardData = sixml.m_CardData != null ? new CardData(sixml.m_CardData) : null;
    }

    /**
     * Reads only what the node carries: a missing attribute or child leaves its field null, unlike
     * the no-argument constructor, which sets FunctionGroup and Function.
     */
    public Response_Combined(XmlNode xmlelem)
    {
        if (xmlHasAttribute(xmlelem, "FunctionGroup"))
            m_FunctionGroup = xmlGetAttribute(xmlelem, "FunctionGroup");
        if (xmlHasAttribute(xmlelem, "Function"))
            m_Function = xmlGetAttribute(xmlelem, "Function");
        if (xmlHasAttribute(xmlelem, "SequenceNumber"))
            m_SequenceNumber = !xmlGetAttribute(xmlelem, "SequenceNumber").isEmpty() ? Long.parseLong(xmlGetAttribute(xmlelem, "SequenceNumber")) : 0;
        if (xmlHasAttribute(xmlelem, "ResultCode"))
            m_ResultCode = !xmlGetAttribute(xmlelem, "ResultCode").isEmpty() ? Long.parseLong(xmlGetAttribute(xmlelem, "ResultCode")) : 0;
        if (xmlHasAttribute(xmlelem, "TimeStamp"))
            m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(xmlelem, "TimeStamp"));

        if (xmlHasChild(xmlelem, "sixml:Amount"))
            m_Amount = new Amount(xmlGetChild(xmlelem, "sixml:Amount"));
        if (xmlHasChild(xmlelem, "sixml:AmountSaldo"))
            m_AmountSaldo = new AmountSaldo(xmlGetChild(xmlelem, "sixml:AmountSaldo"));
        if (xmlHasChild(xmlelem, "sixml:Disclaimer"))
            m_Disclaimer = xmlGetChild(xmlelem, "sixml:Disclaimer").getTextContent();
        if (xmlHasChild(xmlelem, "sixml:PrintData"))
            m_PrintData = new PrintData(xmlGetChild(xmlelem, "sixml:PrintData"));
        if (xmlHasChild(xmlelem, "sixml:TransactionInformation"))
            m_TransactionInformation = new TransactionInformation(xmlGetChild(xmlelem, "sixml:TransactionInformation"));
        if (xmlHasChild(xmlelem, "sixml:CardData"))
            m_CardData = new CardData(xmlGetChild(xmlelem, "sixml:CardData"));
    }

    @Override
    public String getFunctionGroup()
    {
        return m_FunctionGroup;
    }

    /**
     * Passing null to this or any other setter removes the matching attribute or child from the
     * XML that toXmlNode builds.
     */
    public void setFunctionGroup(String functionGroup)
    {
        m_FunctionGroup = functionGroup;
    }

    @Override
    public String getFunction()
    {
        return m_Function;
    }

    public void setFunction(String function)
    {
        m_Function = function;
    }

    @Override
    public Long getSequenceNumber()
    {
        return m_SequenceNumber;
    }

    public void setSequenceNumber(Long sequenceNumber)
    {
        m_SequenceNumber = sequenceNumber;
    }

    @Override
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

    public void setTimeStamp(TimeDate timestamp)
    {
        m_TimeStamp = timestamp;
    }

    public Amount getAmount()
    {
        return m_Amount;
    }

    /**
     * Stores the given object itself, not a copy, so later changes to it show up in this message.
     */
    public void setAmount(Amount amount)
    {
        m_Amount = amount;
    }

    public AmountSaldo getAmountSaldo()
    {
        return m_AmountSaldo;
    }

    public void setAmountSaldo(AmountSaldo amountSaldo)
    {
        m_AmountSaldo = amountSaldo;
    }

    public String getDisclaimer()
    {
        return m_Disclaimer;
    }

    public void setDisclaimer(String disclaimer)
    {
        m_Disclaimer = disclaimer;
    }

    public PrintData getPrintData()
    {
        return m_PrintData;
    }

    public void setPrintData(PrintData printData)
    {
        m_PrintData = printData;
    }

    public TransactionInformation getTransactionInformation()
    {
        return m_TransactionInformation;
    }

    public void setTransactionInformation(TransactionInformation transactionInformation)
    {
        m_TransactionInformation = transactionInformation;
    }

    public CardData getCardData()
    {
        return m_CardData;
    }

    public void setCardData(CardData cardData)
    {
        m_CardData = cardData;
    }

    @Override
    public XmlNode toXmlNode()
    {
        // The root element is always sixml:Response, whatever the function, and the xmlns:sixml
        // attribute declares the prefix used by this and every child element name.
        XmlNode xmlelem = new XmlNode("sixml:Response");
        xmlSetAttribute(xmlelem, "xmlns:sixml", "http://www.six-payment-services.com/");
        if (m_FunctionGroup != null)
            xmlSetAttribute(xmlelem, "FunctionGroup", m_FunctionGroup);
        if (m_Function != null)
            xmlSetAttribute(xmlelem, "Function", m_Function);
        if (m_SequenceNumber != null)
            xmlSetAttribute(xmlelem, "SequenceNumber", m_SequenceNumber.toString());
        if (m_ResultCode != null)
            xmlSetAttribute(xmlelem, "ResultCode", m_ResultCode.toString());
        if (m_TimeStamp != null)
            xmlSetAttribute(xmlelem, "TimeStamp", m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));
        // Children are added in a fixed order: Amount, AmountSaldo, Disclaimer, PrintData,
        // TransactionInformation, CardData. Reordering these statements changes the emitted
        // document.
        if (m_Amount != null)
            xmlAddChild(xmlelem, "sixml:Amount", m_Amount);
        if (m_AmountSaldo != null)
            xmlAddChild(xmlelem, "sixml:AmountSaldo", m_AmountSaldo);
        if (m_Disclaimer != null)
            xmlAddChild(xmlelem, "sixml:Disclaimer", m_Disclaimer);
        if (m_PrintData != null)
            xmlAddChild(xmlelem, "sixml:PrintData", m_PrintData);
        if (m_TransactionInformation != null)
            xmlAddChild(xmlelem, "sixml:TransactionInformation", m_TransactionInformation);
        if (m_CardData != null)
            xmlAddChild(xmlelem, "sixml:CardData", m_CardData);
        return xmlelem;
    }
}
