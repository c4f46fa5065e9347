/*
 * Models the reply to a FinTransaction/FinalizePurchase exchange. It holds four header values, a
 * timestamp and up to four nested parts: print data, basket, amount and transaction information.
 * An instance is built empty and filled through setters, parsed from an XmlNode, or copied from
 * another instance, and toXmlNode writes it back as a sixml:Response element. Null marks "absent"
 * on every field. Parsing sets only what the node carries and serialization writes only non-null
 * fields, so a missing attribute or child stays missing across a round trip.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

/**
 * FinTransaction/FinalizePurchase
 */
public class Response_FinalizePurchase extends SixmlMessage
{

    /**
     * Only the no-argument constructor fills FunctionGroup and Function with "FinTransaction" and
     * "FinalizePurchase". The XmlNode constructor takes whatever the node carries and leaves them
     * null when the attributes are missing.
     */
    private String m_FunctionGroup = null;
    private String m_Function = null;
    /**
     * These are boxed Longs so that null can mean "not present". An attribute that is present but
     * empty is stored as 0, not null.
     */
    private Long m_SequenceNumber = null;
    private Long m_ResultCode = null;
    private TimeDate m_TimeStamp = null;
    private PrintData m_PrintData = null;
    private Basket m_Basket = null;
    private Amount m_Amount = null;
    private TransactionInformation m_TransactionInformation = null;

    /**
     * Presets the function pair so that toXmlNode emits it. Every other field stays null until a
     * setter is called.
     */
    public Response_FinalizePurchase()
    {
        setFunctionGroup("FinTransaction");
        setFunction("FinalizePurchase");
    }

    /**
     * Strings, Longs and the TimeDate are assigned by reference, so the copy and the source share
     * the same TimeDate object. Each non-null nested part is passed to that part's own copy
     * constructor, so the copy holds a different nested object than the source.
     */
    public Response_FinalizePurchase(Response_FinalizePurchase arg)
    {
        super(arg);

        this.m_FunctionGroup = arg.m_FunctionGroup;
        this.m_Function = arg.m_Function;
        this.m_SequenceNumber = arg.m_SequenceNumber;
        this.m_ResultCode = arg.m_ResultCode;
        this.m_TimeStamp = arg.m_TimeStamp;

        if (arg.m_PrintData != null)
        {
            this.m_PrintData = new PrintData(arg.m_PrintData);
        }

        if (arg.m_Basket != null)
        {
            this.m_Basket = new Basket(arg.m_Basket);
        }

        if (arg.m_Amount != null)
        {
            this.m_Amount = new Amount(arg.m_Amount);
        }

        if (arg.m_TransactionInformation != null)
        {
            this.m_TransactionInformation = new TransactionInformation(arg.m_TransactionInformation);
        }
    }

    /**
     * Reads each attribute and child only if it is present, so anything missing stays null. The
     * default function pair is not applied here, so a node without FunctionGroup or Function gives
     * null for those getters.
     */
    public Response_FinalizePurchase(XmlNode node)
    {

        if (xmlHasAttribute(node, "FunctionGroup"))
        {
            this.m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup");
        }

        if (xmlHasAttribute(node, "Function"))
        {
            this.m_Function = xmlGetAttribute(node, "Function");
        }

        // An empty attribute becomes 0: SequenceNumber="" gives 0 and SequenceNumber="17" gives
        // 17. Non-numeric text makes Long.parseLong throw NumberFormatException, which escapes the
        // constructor. Because toXmlNode later writes "0", an empty attribute comes back as "0",
        // not as empty.
        if (xmlHasAttribute(node, "SequenceNumber"))
        {
            this.m_SequenceNumber = (xmlGetAttribute(node, "SequenceNumber").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(node, "SequenceNumber")));
        }

        if (xmlHasAttribute(node, "ResultCode"))
        {
            this.m_ResultCode = (xmlGetAttribute(node, "ResultCode").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(node, "ResultCode")));
        }

        // The pattern must match the one toXmlNode formats with, or a parsed timestamp would not
        // be written back the same way.
        if (xmlHasAttribute(node, "TimeStamp"))
        {
            this.m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(node, "TimeStamp"));
        }

        // Child names carry the sixml: prefix while attribute names do not. Each child that is
        // present is handed to the matching part's XmlNode constructor.
        if (xmlHasChild(node, "sixml:PrintData"))
        {
            this.m_PrintData = new PrintData(xmlGetChild(node, "sixml:PrintData"));
        }

        if (xmlHasChild(node, "sixml:Basket"))
        {
            this.m_Basket = new Basket(xmlGetChild(node, "sixml:Basket"));
        }

        if (xmlHasChild(node, "sixml:Amount"))
        {
            this.m_Amount = new Amount(xmlGetChild(node, "sixml:Amount"));
        }

        if (xmlHasChild(node, "sixml:TransactionInformation"))
        {
            this.m_TransactionInformation = new TransactionInformation(xmlGetChild(node, "sixml:TransactionInformation"));
        }
    }

    /**
     * Overrides the SixmlMessage accessor and returns null when FunctionGroup was neither preset,
     * set nor parsed.
     */
    @Override
    public String getFunctionGroup()
    {
        return m_FunctionGroup;
    }

    public void setFunctionGroup(String m_FunctionGroup)
    {
        this.m_FunctionGroup = m_FunctionGroup;
    }

    @Override
    public String getFunction()
    {
        return m_Function;
    }

    public void setFunction(String m_Function)
    {
        this.m_Function = m_Function;
    }

    @Override
    public Long getSequenceNumber()
    {
        return m_SequenceNumber;
    }

    public void setSequenceNumber(Long m_SequenceNumber)
    {
        this.m_SequenceNumber = m_SequenceNumber;
    }

    @Override
    public Long getResultCode()
    {
        return m_ResultCode;
    }

    public void setResultCode(Long m_ResultCode)
    {
        this.m_ResultCode = m_ResultCode;
    }

    public TimeDate getTimeStamp()
    {
        return m_TimeStamp;
    }

    public void setTimeStamp(TimeDate m_TimeStamp)
    {
        this.m_TimeStamp = m_TimeStamp;
    }

    public PrintData getPrintData()
    {
        return m_PrintData;
    }

    public void setPrintData(PrintData m_PrintData)
    {
        this.m_PrintData = m_PrintData;
    }

    public Basket getBasket()
    {
        return m_Basket;
    }

    public void setBasket(Basket m_Basket)
    {
        this.m_Basket = m_Basket;
    }

    public Amount getAmount()
    {
        return m_Amount;
    }

    public void setAmount(Amount m_Amount)
    {
        this.m_Amount = m_Amount;
    }

    public TransactionInformation getTransactionInformation()
    {
        return m_TransactionInformation;
    }

    public void setTransactionInformation(TransactionInformation m_TransactionInformation)
    {
        this.m_TransactionInformation = m_TransactionInformation;
    }

    @Override
    public XmlNode toXmlNode()
    {
        // The root is always sixml:Response and the namespace declaration is always written, even
        // when every field is null.
        XmlNode node = new XmlNode("sixml:Response");
        xmlSetAttribute(node, "xmlns:sixml", "http://www.six-payment-services.com/");

        // Attributes are written only for non-null fields, in the same order that the parsing
        // constructor reads them.
        if (this.m_FunctionGroup != null)
        {
            xmlSetAttribute(node, "FunctionGroup", this.m_FunctionGroup);
        }

        if (this.m_Function != null)
        {
            xmlSetAttribute(node, "Function", this.m_Function);
        }

        if (this.m_SequenceNumber != null)
        {
            xmlSetAttribute(node, "SequenceNumber", this.m_SequenceNumber.toString());
        }

        if (this.m_ResultCode != null)
        {
            xmlSetAttribute(node, "ResultCode", this.m_ResultCode.toString());
        }

        if (this.m_TimeStamp != null)
        {
            xmlSetAttribute(node, "TimeStamp", this.m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));
        }

        // Children are appended in the fixed order PrintData, Basket, Amount,
        // TransactionInformation. That order comes solely from the sequence of these blocks.
        if (this.m_PrintData != null)
        {
            xmlAddChild(node, "sixml:PrintData", this.m_PrintData);
        }

        if (this.m_Basket != null)
        {
            xmlAddChild(node, "sixml:Basket", this.m_Basket);
        }

        if (this.m_Amount != null)
        {
            xmlAddChild(node, "sixml:Amount", this.m_Amount);
        }

        if (this.m_TransactionInformation != null)
        {
            xmlAddChild(node, "sixml:TransactionInformation", this.m_TransactionInformation);
        }
        return node;
    }
}
