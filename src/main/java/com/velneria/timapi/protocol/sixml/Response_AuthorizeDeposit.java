/*
 * Represents a deposit-authorization reply in the SIXML protocol and moves it between object
 * fields and an XmlNode tree. Reading happens in the XmlNode constructor, which fills only the
 * fields whose attribute or child element exists. Writing happens in toXmlNode, which emits a
 * sixml:Response element carrying each non-null field. A copy constructor clones an instance,
 * rebuilding nested element objects. Fields stay null until set, and null consistently means
 * "leave out of the XML". The parameterless constructor presets FinTransaction / AuthorizeDeposit
 * as the function group and function.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_AuthorizeDeposit extends SixmlMessage {
    /**
     * The header fields from here become root attributes; Long is used so that a missing value can
     * be null rather than 0.
     */
    private String m_FunctionGroup;
    private String m_Function;
    private Long m_SequenceNumber;
    private Long m_ResultCode;
    private TimeDate m_TimeStamp;
    /**
     * The fields from here become child elements whose own classes handle their inner structure.
     */
    private Amount m_Amount;
    private AmountSaldo m_AmountSaldo;
    private String m_Disclaimer;
    private PrintData m_PrintData;
    private TransactionInformation m_TransactionInformation;
    private CardData m_CardData;
    
	public Response_AuthorizeDeposit() {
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
        // A parsed instance gets these two values only if the received node carries them, since
        // the XmlNode constructor does not preset them.
        setFunctionGroup("FinTransaction");
		setFunction("AuthorizeDeposit");
    }
    
	/**
	 * Calls the base copy constructor before copying this class's fields; the leading null
	 * assignments are replaced at once.
	 */
	public Response_AuthorizeDeposit(Response_AuthorizeDeposit Source) {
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
        // The timestamp, strings and numbers are shared with the source. Only the nested objects
        // below get fresh instances through their copy constructors.
        m_TimeStamp = Source.m_TimeStamp;
        // Each nested copy is guarded because a null source object is passed straight to the copy
        // constructor.
        m_Amount = Source.m_Amount == null? null : new Amount(Source.m_Amount);
        m_AmountSaldo = Source.m_AmountSaldo == null? null : new AmountSaldo(Source.m_AmountSaldo);
        m_Disclaimer = Source.m_Disclaimer;
        m_PrintData = Source.m_PrintData == null? null : new PrintData(Source.m_PrintData);
        m_TransactionInformation = Source.m_TransactionInformation == null? null : new TransactionInformation(Source.m_TransactionInformation);
        m_CardData = Source.m_CardData == null? null : new CardData(Source.m_CardData);
    }

	/**
	 * Parses a received element whose name is not checked. Every optional part that is absent
	 * stays null, including FunctionGroup and Function.
	 */
	public Response_AuthorizeDeposit(XmlNode node) {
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
        // An empty attribute value becomes 0L rather than null. For example, ResultCode="" gives
        // 0L, which toXmlNode writes out as ResultCode="0". Text that is not a decimal number
        // makes Long.parseLong throw NumberFormatException.
        if (xmlHasAttribute(node, "SequenceNumber"))
            m_SequenceNumber = !xmlGetAttribute(node, "SequenceNumber").isEmpty() ? Long.parseLong(xmlGetAttribute(node, "SequenceNumber")) : 0L;
        if (xmlHasAttribute(node, "ResultCode"))
            m_ResultCode = !xmlGetAttribute(node, "ResultCode").isEmpty() ? Long.parseLong(xmlGetAttribute(node, "ResultCode")) : 0L;
        // The pattern matches the one used by toXmlNode, keeping read and write layouts in step.
        if (xmlHasAttribute(node, "TimeStamp"))
            m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(node, "TimeStamp"));
        if (xmlHasChild(node, "sixml:Amount"))
            m_Amount = new Amount(xmlGetChild(node, "sixml:Amount"));
        if (xmlHasChild(node, "sixml:AmountSaldo"))
            m_AmountSaldo = new AmountSaldo(xmlGetChild(node, "sixml:AmountSaldo"));
        // Only the text inside the Disclaimer element is kept.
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
	 * These overrides expose the header fields to SixmlMessage through its accessors.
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
     * The accessors below take and return references as they are, with no defensive copy.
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
        // The namespace attribute is always added so that every sixml: prefix on the root and
        // child elements is declared.
        xmlSetAttribute(node, "xmlns:sixml", "http://www.six-payment-services.com/");
        if (m_FunctionGroup != null)
            xmlSetAttribute(node, "FunctionGroup", m_FunctionGroup);
        if (m_Function != null)
            xmlSetAttribute(node, "Function", m_Function);
        // Numbers are written in decimal via toString, the form the parsing constructor reads
        // back.
        if (m_SequenceNumber != null)
            xmlSetAttribute(node, "SequenceNumber", m_SequenceNumber.toString());
        if (m_ResultCode != null)
            xmlSetAttribute(node, "ResultCode", m_ResultCode.toString());
        if (m_TimeStamp != null)
            xmlSetAttribute(node, "TimeStamp", m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));
        // Output order is fixed: Amount, AmountSaldo, Disclaimer, PrintData,
        // TransactionInformation, CardData. Parsing finds children by name, so it does not rely on
        // this order.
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
