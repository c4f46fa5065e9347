/*
 * Holds a credit-authorization reply in the SIXML protocol and converts it to and from an XmlNode.
 * The XmlNode constructor reads root attributes and named child elements into nullable fields.
 * toXmlNode writes every non-null field back under a sixml:Response element, and the copy
 * constructor duplicates an instance. A null field means "absent": it is skipped on output rather
 * than written as an empty attribute or element. Only the no-argument constructor presets the
 * function group and function, so a reply built in code identifies itself as FinTransaction /
 * AuthorizeCredit.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_AuthorizeCredit extends SixmlMessage {
    /**
     * The four fields from here map to attributes of the root element; null means the attribute
     * was missing or never set.
     */
    private String m_FunctionGroup;
    private String m_Function;
    private Long m_SequenceNumber;
    private Long m_ResultCode;
    private TimeDate m_TimeStamp;
    /**
     * The fields from here map to child elements, and each nested type parses and serializes
     * itself through its own class.
     */
    private Amount m_Amount;
    private AmountSaldo m_AmountSaldo;
    private String m_Disclaimer;
    private PrintData m_PrintData;
    private TransactionInformation m_TransactionInformation;
    private CardData m_CardData;
    
	public Response_AuthorizeCredit() {
        m_FunctionGroup = null;
        m_Function = null;
        m_SequenceNumber = null;
        m_ResultCode = null;
        m_TimeStamp = null;
        m_Amount = null;
        m_AmountSaldo = null;
        m_Disclaimer = null;
        m_PrintData = null;
        m_TransactionInformation = null;
        m_CardData = null;
        // The identifiers are filled in only here; the XmlNode constructor leaves them null when
        // the node lacks those attributes.
        setFunctionGroup("FinTransaction");
		setFunction("AuthorizeCredit");
    }
    
	/**
	 * Copies through the base class first, then each field; the explicit nulls are overwritten
	 * immediately by the source values.
	 */
	public Response_AuthorizeCredit(Response_AuthorizeCredit Source) {
        super(Source);
        m_FunctionGroup = null;
        m_Function = null;
        m_SequenceNumber = null;
        m_ResultCode = null;
        m_TimeStamp = null;
        m_Amount = null;
        m_AmountSaldo = null;
        m_Disclaimer = null;
        m_PrintData = null;
        m_TransactionInformation = null;
        m_CardData = null;
        m_FunctionGroup = Source.m_FunctionGroup;
        m_Function = Source.m_Function;
        m_SequenceNumber = Source.m_SequenceNumber;
        m_ResultCode = Source.m_ResultCode;
        // The String, Long and TimeDate values are shared by reference, while the nested element
        // objects below are rebuilt through their own copy constructors, so the copy gets its own
        // Amount, PrintData and similar objects.
        m_TimeStamp = Source.m_TimeStamp;
        // The null check is needed because each nested copy constructor is handed the source
        // object directly.
        m_Amount = Source.m_Amount == null? null : new Amount(Source.m_Amount);
        m_AmountSaldo = Source.m_AmountSaldo == null? null : new AmountSaldo(Source.m_AmountSaldo);
        m_Disclaimer = Source.m_Disclaimer;
        m_PrintData = Source.m_PrintData == null? null : new PrintData(Source.m_PrintData);
        m_TransactionInformation = Source.m_TransactionInformation == null? null : new TransactionInformation(Source.m_TransactionInformation);
        m_CardData = Source.m_CardData == null? null : new CardData(Source.m_CardData);
    }

	/**
	 * Reads one received response element without checking its name; any attribute or child that
	 * is missing leaves its field null.
	 */
	public Response_AuthorizeCredit(XmlNode node) {
        m_FunctionGroup = null;
        m_Function = null;
        m_SequenceNumber = null;
        m_ResultCode = null;
        m_TimeStamp = null;
        m_Amount = null;
        m_AmountSaldo = null;
        m_Disclaimer = null;
        m_PrintData = null;
        m_TransactionInformation = null;
        m_CardData = null;
        if (xmlHasAttribute(node, "FunctionGroup"))
            m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup");
        if (xmlHasAttribute(node, "Function"))
            m_Function = xmlGetAttribute(node, "Function");
        // A present but empty attribute yields 0 instead of null. For example, SequenceNumber=""
        // becomes 0L, and toXmlNode later writes SequenceNumber="0". Non-numeric text makes
        // Long.parseLong throw NumberFormatException out of the constructor.
        if (xmlHasAttribute(node, "SequenceNumber"))
            m_SequenceNumber = !xmlGetAttribute(node, "SequenceNumber").isEmpty() ? Long.parseLong(xmlGetAttribute(node, "SequenceNumber")) : 0L;
        if (xmlHasAttribute(node, "ResultCode"))
            m_ResultCode = !xmlGetAttribute(node, "ResultCode").isEmpty() ? Long.parseLong(xmlGetAttribute(node, "ResultCode")) : 0L;
        // The same pattern string is used when formatting in toXmlNode, so a timestamp read here
        // is written back in the same layout.
        if (xmlHasAttribute(node, "TimeStamp"))
            m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(node, "TimeStamp"));
        if (xmlHasChild(node, "sixml:Amount"))
            m_Amount = new Amount(xmlGetChild(node, "sixml:Amount"));
        if (xmlHasChild(node, "sixml:AmountSaldo"))
            m_AmountSaldo = new AmountSaldo(xmlGetChild(node, "sixml:AmountSaldo"));
        // Disclaimer is kept as the element's plain text content, not as a nested object.
        if (xmlHasChild(node, "sixml:Disclaimer"))
            m_Disclaimer = xmlGetChild(node, "sixml:Disclaimer").getTextContent();
        if (xmlHasChild(node, "sixml:PrintData"))
            m_PrintData = new PrintData(xmlGetChild(node, "sixml:PrintData"));
        if (xmlHasChild(node, "sixml:TransactionInformation"))
            m_TransactionInformation = new TransactionInformation(xmlGetChild(node, "sixml:TransactionInformation"));
        if (xmlHasChild(node, "sixml:CardData"))
            m_CardData = new CardData(xmlGetChild(node, "sixml:CardData"));
    }

	/**
	 * These four getters override SixmlMessage accessors, so base-class code asking for the header
	 * values reads this class's fields.
	 */
	@Override
	public String getFunctionGroup() { return m_FunctionGroup;	}
	public void setFunctionGroup(String value) { m_FunctionGroup = value; }

	@Override
	public String getFunction() { return m_Function;	}
	public void setFunction(String value) { m_Function = value; }

	@Override
	public Long getSequenceNumber() { return m_SequenceNumber;	}
	public void setSequenceNumber(Long value) { m_SequenceNumber = value; }
    
	@Override
	public Long getResultCode() { return m_ResultCode;	}
	public void setResultCode(Long value) { m_ResultCode = value; }

    /**
     * Setters store the reference they are given without copying or validating it.
     */
    public TimeDate getTimeStamp() { return m_TimeStamp;	}
    public void setTimeStamp(TimeDate value) { m_TimeStamp = value; }
    
    public Amount getAmount() { return m_Amount;	}
    public void setAmount(Amount value) { m_Amount = value; }
    
    public AmountSaldo getAmountSaldo() { return m_AmountSaldo;	}
    public void setAmountSaldo(AmountSaldo value) { m_AmountSaldo = value; }
    
    public String getDisclaimer() { return m_Disclaimer;	}
    public void setDisclaimer(String value) { m_Disclaimer = value; }
    
    public PrintData getPrintData() { return m_PrintData;	}
    public void setPrintData(PrintData value) { m_PrintData = value; }
    
    public TransactionInformation getTransactionInformation() { return m_TransactionInformation;	}
    public void setTransactionInformation(TransactionInformation value) { m_TransactionInformation = value; }
    
    public CardData getCardData() { return m_CardData;	}
    public void setCardData(CardData value) { m_CardData = value; }

    
    @Override
    public XmlNode toXmlNode() {
        XmlNode node = new XmlNode("sixml:Response");
        // The namespace declaration is written unconditionally so that the sixml: prefixes used on
        // the root and children are declared.
        xmlSetAttribute(node, "xmlns:sixml", "http://www.six-payment-services.com/");
        if (m_FunctionGroup != null)
            xmlSetAttribute(node, "FunctionGroup", m_FunctionGroup);
        if (m_Function != null)
            xmlSetAttribute(node, "Function", m_Function);
        // Long.toString gives plain decimal text, which the XmlNode constructor reads back with
        // Long.parseLong.
        if (m_SequenceNumber != null)
            xmlSetAttribute(node, "SequenceNumber", m_SequenceNumber.toString());
        if (m_ResultCode != null)
            xmlSetAttribute(node, "ResultCode", m_ResultCode.toString());
        if (m_TimeStamp != null)
            xmlSetAttribute(node, "TimeStamp", m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));
        // Children are appended in this fixed order. The XmlNode constructor looks each one up by
        // name, so it does not depend on the order.
        if (m_Amount != null)
            xmlAddChild(node, "sixml:Amount", m_Amount);
        if (m_AmountSaldo != null)
            xmlAddChild(node, "sixml:AmountSaldo", m_AmountSaldo);
        if (m_Disclaimer != null)
            xmlAddChild(node, "sixml:Disclaimer", m_Disclaimer);
        if (m_PrintData != null)
            xmlAddChild(node, "sixml:PrintData", m_PrintData);
        if (m_TransactionInformation != null)
            xmlAddChild(node, "sixml:TransactionInformation", m_TransactionInformation);
        if (m_CardData != null)
            xmlAddChild(node, "sixml:CardData", m_CardData);
        return node;
    }
    
}
