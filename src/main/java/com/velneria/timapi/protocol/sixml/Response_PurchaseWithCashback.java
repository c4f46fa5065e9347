/*
 * Holds the reply to a purchase-with-cashback request and converts it to and from an XmlNode tree.
 * A message can come from three places: built empty with its function group and function preset,
 * copied from another instance, or read from a received node. In the node form, header values are
 * XML attributes and the optional payload parts are child elements. toXmlNode reverses the parse
 * and writes only fields that are not null. Setters may change any field between construction and
 * serialisation.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_PurchaseWithCashback
extends SixmlMessage
{
    /**
     * Every field starts as null, and null means "absent". toXmlNode skips null fields and the XML
     * constructor leaves a field null when its attribute or child is missing, so a null here never
     * turns into an empty attribute or element.
     */
    private String m_FunctionGroup = null;
    private String m_Function = null;
    private Long m_SequenceNumber = null;
    private Long m_ResultCode = null;
    private TimeDate m_TimeStamp = null;
    private TransactionInformation m_TransactionInformation = null;
    private Amount m_Amount = null;
    private AmountOther m_AmountOther = null;
    private AmountDue m_AmountDue = null;
    private AmountDcc m_AmountDcc = null;
    private AmountSaldo m_AmountSaldo = null;
    private String m_DccDisclaimer = null;
    private String m_Disclaimer = null;
    private CardData m_CardData = null;
    private PrintData m_PrintData = null;
    private CustomerData m_CustomerData = null;

    /**
     * Presets the two identifying attributes, so a reply built in code serialises with
     * FunctionGroup "FinTransaction" and Function "PurchaseWithCashback" even if the caller sets
     * nothing else.
     */
    public Response_PurchaseWithCashback()
    {
        super();
        setFunctionGroup("FinTransaction");
        setFunction("PurchaseWithCashback");
    }

    /**
     * Copies every field from item; item must not be null because its fields are read directly.
     */
    public Response_PurchaseWithCashback(Response_PurchaseWithCashback item)
    {
        super(item);

        m_FunctionGroup = item.m_FunctionGroup;
        m_Function = item.m_Function;
        this.m_SequenceNumber = item.m_SequenceNumber;
        this.m_ResultCode = item.m_ResultCode;
        // Strings and boxed numbers are immutable, but the same TimeDate object is now referenced
        // by both messages.
        this.m_TimeStamp = item.m_TimeStamp;

        // Each nested part is rebuilt through its own copy constructor, so editing a part of the
        // copy cannot reach the source; a null part stays null.
        m_TransactionInformation = (item.m_TransactionInformation != null) ? new TransactionInformation(item.m_TransactionInformation) : null;
        m_Amount = (item.m_Amount != null) ? new Amount(item.m_Amount) : null;
        m_AmountOther = (item.m_AmountOther != null) ? new AmountOther(item.m_AmountOther) : null;
        m_AmountDue = (item.m_AmountDue != null) ? new AmountDue(item.m_AmountDue) : null;
        m_AmountDcc = (item.m_AmountDcc != null) ? new AmountDcc(item.m_AmountDcc) : null;
        m_AmountSaldo = (item.m_AmountSaldo != null) ? new AmountSaldo(item.m_AmountSaldo) : null;
        m_DccDisclaimer = item.m_DccDisclaimer;
        m_Disclaimer = item.m_Disclaimer;

        m_CardData = (item.m_CardData != null) ? new CardData(item.m_CardData) : null;
        m_PrintData = (item.m_PrintData != null) ? new PrintData(item.m_PrintData) : null;
        m_CustomerData = (item.m_CustomerData != null) ? new CustomerData(item.m_CustomerData) : null;
    }

    /**
     * Reads a received node. This constructor runs the superclass no-argument constructor
     * implicitly and does not preset FunctionGroup or Function, so a node without those attributes
     * leaves them null.
     */
    public Response_PurchaseWithCashback(XmlNode node)
    {
        if (xmlHasAttribute(node, "FunctionGroup"))
            m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup");

        if (xmlHasAttribute(node, "Function"))
            m_Function = xmlGetAttribute(node, "Function");

        // An attribute that is present but empty becomes 0 rather than null, so serialising it
        // again writes "0". Non-numeric text makes Long.parseLong throw NumberFormatException,
        // which aborts construction.
        if (xmlHasAttribute(node, "SequenceNumber"))
            m_SequenceNumber = (!xmlGetAttribute(node, "SequenceNumber").isEmpty()) ? Long.parseLong(xmlGetAttribute(node, "SequenceNumber")) : 0;

        if (xmlHasAttribute(node, "ResultCode"))
            m_ResultCode = (!xmlGetAttribute(node, "ResultCode").isEmpty()) ? Long.parseLong(xmlGetAttribute(node, "ResultCode")) : 0;

        // Expects an eight-digit date, a literal T, a six-digit time and a zone offset; toXmlNode
        // formats with the same pattern so the value survives a round trip.
        if (xmlHasAttribute(node, "TimeStamp"))
            m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(node, "TimeStamp"));

        // Child elements are looked up by their prefixed name, so a child carrying a different
        // prefix is not found and its field stays null.
        if (xmlHasChild(node, "sixml:TransactionInformation"))
            m_TransactionInformation = new TransactionInformation(xmlGetChild(node, "sixml:TransactionInformation"));

        if (xmlHasChild(node, "sixml:Amount"))
            m_Amount = new Amount(xmlGetChild(node, "sixml:Amount"));

        if (xmlHasChild(node, "sixml:AmountOther"))
            m_AmountOther = new AmountOther(xmlGetChild(node, "sixml:AmountOther"));

        if (xmlHasChild(node, "sixml:AmountDue"))
            m_AmountDue = new AmountDue(xmlGetChild(node, "sixml:AmountDue"));

        if (xmlHasChild(node, "sixml:AmountDcc"))
            m_AmountDcc = new AmountDcc(xmlGetChild(node, "sixml:AmountDcc"));

        if (xmlHasChild(node, "sixml:AmountSaldo"))
            m_AmountSaldo = new AmountSaldo(xmlGetChild(node, "sixml:AmountSaldo"));

        // Both disclaimers keep only the element's text content; any markup inside the element is
        // not preserved.
        if (xmlHasChild(node, "sixml:DccDisclaimer"))
            m_DccDisclaimer = xmlGetChild(node, "sixml:DccDisclaimer").getTextContent();

        if (xmlHasChild(node, "sixml:Disclaimer"))
            m_Disclaimer = xmlGetChild(node, "sixml:Disclaimer").getTextContent();

        if (xmlHasChild(node, "sixml:CardData"))
            m_CardData = new CardData(xmlGetChild(node, "sixml:CardData"));

        if (xmlHasChild(node, "sixml:PrintData"))
            m_PrintData = new PrintData(xmlGetChild(node, "sixml:PrintData"));

        if (xmlHasChild(node, "sixml:CustomerData"))
            m_CustomerData = new CustomerData(xmlGetChild(node, "sixml:CustomerData"));

    }

    public String getFunctionGroup()
    {
        return m_FunctionGroup;
    }

    public void setFunctionGroup(String value)
    {
        m_FunctionGroup = value;
    }

    public String getFunction()
    {
        return m_Function;
    }

    public void setFunction(String value)
    {
        m_Function = value;
    }

    public Long getSequenceNumber()
    {
        return m_SequenceNumber;
    }

    public void setSequenceNumber(Long value)
    {
        m_SequenceNumber = value;
    }

    public Long getResultCode()
    {
        return m_ResultCode;
    }

    public void setResultCode(Long value)
    {
        m_ResultCode = value;
    }

    public TimeDate getTimeStamp()
    {
        return m_TimeStamp;
    }

    public void setTimeStamp(TimeDate value)
    {
        m_TimeStamp = value;
    }

    public TransactionInformation getTransactionInformation()
    {
        return m_TransactionInformation;
    }

    public void setTransactionInformation(TransactionInformation value)
    {
        m_TransactionInformation = value;
    }

    public Amount getAmount()
    {
        return m_Amount;
    }

    public void setAmount(Amount value)
    {
        m_Amount = value;
    }

    public AmountOther getAmountOther()
    {
        return m_AmountOther;
    }

    public void setAmountOther(AmountOther value)
    {
        m_AmountOther = value;
    }

    public AmountDue getAmountDue()
    {
        return m_AmountDue;
    }

    public void setAmountDue(AmountDue value)
    {
        m_AmountDue = value;
    }

    public AmountDcc getAmountDcc()
    {
        return m_AmountDcc;
    }

    public void setAmountDcc(AmountDcc value)
    {
        m_AmountDcc = value;
    }

    public AmountSaldo getAmountSaldo()
    {
        return m_AmountSaldo;
    }

    public void setAmountSaldo(AmountSaldo value)
    {
        m_AmountSaldo = value;
    }

    public String getDccDisclaimer()
    {
        return m_DccDisclaimer;
    }

    public void setDccDisclaimer(String value)
    {
        m_DccDisclaimer = value;
    }

    public String getDisclaimer()
    {
        return m_Disclaimer;
    }

    public void setDisclaimer(String value)
    {
        m_Disclaimer = value;
    }

    public CardData getCardData()
    {
        return m_CardData;
    }

    public void setCardData(CardData value)
    {
        m_CardData = value;
    }

    public PrintData getPrintData()
    {
        return m_PrintData;
    }

    public void setPrintData(PrintData value)
    {
        m_PrintData = value;
    }

    public CustomerData getCustomerData()
    {
        return m_CustomerData;
    }

    public void setCustomerData(CustomerData value)
    {
        m_CustomerData = value;
    }

    /**
     * Builds a new sixml:Response element on every call, so repeated calls return independent
     * trees that reflect the current field values.
     */
    public XmlNode toXmlNode()
    {
        XmlNode node = new XmlNode("sixml:Response");

        // The namespace declaration is written unconditionally, because the element and child
        // names all use the sixml prefix.
        xmlSetAttribute(node, "xmlns:sixml", "http://www.six-payment-services.com/");

        if (m_FunctionGroup != null)
            xmlSetAttribute(node, "FunctionGroup", m_FunctionGroup);

        if (m_Function != null)
            xmlSetAttribute(node, "Function", m_Function);

        // Long.toString gives plain decimal digits, which the XML constructor parses back with
        // Long.parseLong.
        if (m_SequenceNumber != null)
            xmlSetAttribute(node, "SequenceNumber", m_SequenceNumber.toString());

        if (m_ResultCode != null)
            xmlSetAttribute(node, "ResultCode", m_ResultCode.toString());

        if (m_TimeStamp != null)
            xmlSetAttribute(node, "TimeStamp", m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));

        // Children are appended in a fixed order (transaction information, the five amount parts,
        // the two disclaimers, then card, print and customer data), independent of the order in
        // which setters were called.
        if (m_TransactionInformation != null)
            xmlAddChild(node, "sixml:TransactionInformation", m_TransactionInformation);

        if (m_Amount != null)
            xmlAddChild(node, "sixml:Amount", m_Amount);

        if (m_AmountOther != null)
            xmlAddChild(node, "sixml:AmountOther", m_AmountOther);

        if (m_AmountDue != null)
            xmlAddChild(node, "sixml:AmountDue", m_AmountDue);

        if (m_AmountDcc != null)
            xmlAddChild(node, "sixml:AmountDcc", m_AmountDcc);

        if (m_AmountSaldo != null)
            xmlAddChild(node, "sixml:AmountSaldo", m_AmountSaldo);

        // The string overload of xmlAddChild is used here, so the disclaimer text becomes the
        // child's content, matching how the constructor reads it back with getTextContent.
        if (m_DccDisclaimer != null)
            xmlAddChild(node, "sixml:DccDisclaimer", m_DccDisclaimer);

        if (m_Disclaimer != null)
            xmlAddChild(node, "sixml:Disclaimer", m_Disclaimer);

        if (m_CardData != null)
            xmlAddChild(node, "sixml:CardData", m_CardData);

        if (m_PrintData != null)
            xmlAddChild(node, "sixml:PrintData", m_PrintData);

        if (m_CustomerData != null)
            xmlAddChild(node, "sixml:CustomerData", m_CustomerData);

        return node;
    }
}
