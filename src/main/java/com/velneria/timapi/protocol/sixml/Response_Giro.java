/*
 * Models the reply to a FinTransaction/Giro exchange. It holds the header values, a timestamp,
 * amount and saldo parts, a disclaimer text, print data, transaction information and card data.
 * Instances are built empty with the function pair preset, parsed from an XmlNode, or copied, and
 * toXmlNode writes a sixml:Response element. Null means "absent" for every field, and the parser
 * and serializer visit the children in the same order. The disclaimer differs from the other
 * children: it is a plain String taken from the element's text, not a nested message part.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_Giro extends SixmlMessage
{
    /**
     * The no-argument constructor presets these to "FinTransaction" and "Giro". The XmlNode
     * constructor leaves them null unless the node carries them.
     */
    private String m_FunctionGroup = null;
    private String m_Function = null;
    /**
     * Null means the attribute was absent, and 0 may mean it was present but empty.
     */
    private Long m_SequenceNumber = null;
    private Long m_ResultCode = null;
    private TimeDate m_TimeStamp = null;
    private Amount m_Amount = null;
    private AmountSaldo m_AmountSaldo = null;
    /**
     * Holds plain text read with getTextContent, so unlike the other child fields there is no
     * nested part object behind it.
     */
    private String m_Disclaimer = null;
    private PrintData m_PrintData = null;
    private TransactionInformation m_TransactionInformation = null;
    private CardData m_CardData = null;

    public Response_Giro()
    {
        setFunctionGroup("FinTransaction");
        setFunction("Giro");
    }

    /**
     * Strings, Longs, the TimeDate and the disclaimer are shared by reference with the source.
     * Each non-null part (Amount, AmountSaldo, PrintData, TransactionInformation, CardData) is
     * rebuilt with its copy constructor, so the copy holds different part objects.
     */
    public Response_Giro(Response_Giro arg)
    {
        super(arg);

        this.m_FunctionGroup = arg.m_FunctionGroup;
        this.m_Function = arg.m_Function;
        this.m_SequenceNumber = arg.m_SequenceNumber;
        this.m_ResultCode = arg.m_ResultCode;
        this.m_TimeStamp = arg.m_TimeStamp;

        if (arg.m_Amount != null)
        {
            this.m_Amount = new Amount(arg.m_Amount);
        }

        if (arg.m_AmountSaldo != null)
        {
            this.m_AmountSaldo = new AmountSaldo(arg.m_AmountSaldo);
        }

        this.m_Disclaimer = arg.m_Disclaimer;

        if (arg.m_PrintData != null)
        {
            this.m_PrintData = new PrintData(arg.m_PrintData);
        }

        if (arg.m_TransactionInformation != null)
        {
            this.m_TransactionInformation = new TransactionInformation(arg.m_TransactionInformation);
        }

        if (arg.m_CardData != null)
        {
            this.m_CardData = new CardData(arg.m_CardData);
        }
    }

    /**
     * Each attribute and child is read only if present, and the rest stay null. The default
     * function pair is not applied here.
     */
    public Response_Giro(XmlNode node)
    {

        if (xmlHasAttribute(node, "FunctionGroup"))
        {
            this.m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup");
        }

        if (xmlHasAttribute(node, "Function"))
        {
            this.m_Function = xmlGetAttribute(node, "Function");
        }

        // An empty attribute yields 0; for example SequenceNumber="" gives 0 while "9" gives 9.
        // Non-numeric text makes Long.parseLong throw NumberFormatException, which aborts the
        // whole constructor.
        if (xmlHasAttribute(node, "SequenceNumber"))
        {
            this.m_SequenceNumber = (xmlGetAttribute(node, "SequenceNumber").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(node, "SequenceNumber")));
        }

        if (xmlHasAttribute(node, "ResultCode"))
        {
            this.m_ResultCode = (xmlGetAttribute(node, "ResultCode").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(node, "ResultCode")));
        }

        // The pattern is shared with toXmlNode, so a timestamp parsed here is formatted back with
        // the same layout.
        if (xmlHasAttribute(node, "TimeStamp"))
        {
            this.m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(node, "TimeStamp"));
        }

        if (xmlHasChild(node, "sixml:Amount"))
        {
            this.m_Amount = new Amount(xmlGetChild(node, "sixml:Amount"));
        }

        if (xmlHasChild(node, "sixml:AmountSaldo"))
        {
            this.m_AmountSaldo = new AmountSaldo(xmlGetChild(node, "sixml:AmountSaldo"));
        }

        // Only the element's text is kept, so any attributes or nested markup on sixml:Disclaimer
        // are not stored.
        if (xmlHasChild(node, "sixml:Disclaimer"))
        {
            this.m_Disclaimer = xmlGetChild(node, "sixml:Disclaimer").getTextContent();
        }

        // Nested parts are built by their own XmlNode constructors from the matching sixml: child.
        if (xmlHasChild(node, "sixml:PrintData"))
        {
            this.m_PrintData = new PrintData(xmlGetChild(node, "sixml:PrintData"));
        }

        if (xmlHasChild(node, "sixml:TransactionInformation"))
        {
            this.m_TransactionInformation = new TransactionInformation(xmlGetChild(node, "sixml:TransactionInformation"));
        }

        if (xmlHasChild(node, "sixml:CardData"))
        {
            this.m_CardData = new CardData(xmlGetChild(node, "sixml:CardData"));
        }
    }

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

    public Amount getAmount()
    {
        return m_Amount;
    }

    public void setAmount(Amount m_Amount)
    {
        this.m_Amount = m_Amount;
    }

    public AmountSaldo getAmountSaldo()
    {
        return m_AmountSaldo;
    }

    public void setAmountSaldo(AmountSaldo m_AmountSaldo)
    {
        this.m_AmountSaldo = m_AmountSaldo;
    }

    /**
     * Returns the disclaimer text itself, or null when no sixml:Disclaimer element was present and
     * none was set.
     */
    public String getDisclaimer()
    {
        return m_Disclaimer;
    }

    public void setDisclaimer(String m_Disclaimer)
    {
        this.m_Disclaimer = m_Disclaimer;
    }

    public PrintData getPrintData()
    {
        return m_PrintData;
    }

    public void setPrintData(PrintData m_PrintData)
    {
        this.m_PrintData = m_PrintData;
    }

    public TransactionInformation getTransactionInformation()
    {
        return m_TransactionInformation;
    }

    public void setTransactionInformation(TransactionInformation m_TransactionInformation)
    {
        this.m_TransactionInformation = m_TransactionInformation;
    }

    public CardData getCardData()
    {
        return m_CardData;
    }

    public void setCardData(CardData m_CardData)
    {
        this.m_CardData = m_CardData;
    }

    @Override
    public XmlNode toXmlNode()
    {
        // The root name and namespace declaration are written unconditionally, so even a message
        // with no fields set yields a valid sixml:Response element.
        XmlNode node = new XmlNode("sixml:Response");
        xmlSetAttribute(node, "xmlns:sixml", "http://www.six-payment-services.com/");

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

        // ResultCode is written with toString, so a value parsed from an empty attribute is
        // emitted as "0".
        if (this.m_ResultCode != null)
        {
            xmlSetAttribute(node, "ResultCode", this.m_ResultCode.toString());
        }

        if (this.m_TimeStamp != null)
        {
            xmlSetAttribute(node, "TimeStamp", this.m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));
        }

        if (this.m_Amount != null)
        {
            xmlAddChild(node, "sixml:Amount", this.m_Amount);
        }

        if (this.m_AmountSaldo != null)
        {
            xmlAddChild(node, "sixml:AmountSaldo", this.m_AmountSaldo);
        }

        // The disclaimer is passed as a String, which matches how the parser reads it back from
        // the element's text.
        if (this.m_Disclaimer != null)
        {
            xmlAddChild(node, "sixml:Disclaimer", this.m_Disclaimer);
        }

        // The children follow the same order in which the parsing constructor reads them: Amount,
        // AmountSaldo, Disclaimer, PrintData, TransactionInformation, CardData.
        if (this.m_PrintData != null)
        {
            xmlAddChild(node, "sixml:PrintData", this.m_PrintData);
        }

        if (this.m_TransactionInformation != null)
        {
            xmlAddChild(node, "sixml:TransactionInformation", this.m_TransactionInformation);
        }

        // Card data is the last child and appears only when it was set or parsed.
        if (this.m_CardData != null)
        {
            xmlAddChild(node, "sixml:CardData", this.m_CardData);
        }

        return node;
    }
}
