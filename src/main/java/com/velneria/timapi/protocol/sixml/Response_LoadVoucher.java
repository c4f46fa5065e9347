/*
 * Holds the reply to a voucher-load financial transaction and converts it to and from an XmlNode
 * tree. It carries transaction details, amounts, an optional disclaimer text, card-reading data
 * and print data. Instances come preset with their addressing pair, copied from another reply, or
 * parsed from a received element. Null marks any absent attribute or child, and toXmlNode writes
 * only non-null fields, in a fixed element order.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_LoadVoucher extends SixmlMessage {

	/*Constant attribute values (implied attributes)*/
	 /*
	 * Addressing  Values: ("FinTransaction")
	 */ 		 
	private String m_FunctionGroup; 
	 /*
	 * Addressing  Values: ("LoadVoucher")
	 */ 		 
	private String m_Function; 
	/*Possible optional attributes*/
	 /*
	 * Unique ID of transaction in scope of the connected application in base 10. Type sixml:AttributeInteger
	 */ 	
	private Long m_SequenceNumber; 
	 /*
	 * Result code of processed function request. Type sixml:AttributeInteger CD_ResultCode
	 */ 	
	private Long m_ResultCode; 
	 /*
	 Type sixml:AttributeDateTimeISO8601Basic
	 */ 
	private TimeDate m_TimeStamp; 
	/*Possible optional child elements*/
	/*
	 * Additional information (like function, transaction number, and ECR account number) of the transaction. Type TransactionInformation; occurrence [0..1] 
	 */ 
	private TransactionInformation m_TransactionInformation; 
	/*
	 * Requested amount. Type Amount; occurrence [0..1] 
	 */ 
	private Amount m_Amount; 
	/*
	 * Amount up to which a credit of balance was allowed in the terminal. Type AmountSaldo; occurrence [0..1] 
	 */ 
	private AmountSaldo m_AmountSaldo; 
	/*
	 * Disclaimer - interbank agreement versus the merchant. Type sixml:SimpleStringType; occurrence [0..1] (may have xticket element)
	 */ 
	private String m_Disclaimer; 
	/*
	 * Reading details of the card. Type CardData; occurrence [0..1] 
	 */ 
	private CardData m_CardData; 
	/*
	 Type PrintData; occurrence [0..1] 
	 */ 
	private PrintData m_PrintData; 

	/**
	 * All fields start null before the fixed addressing values are applied, so a new instance
	 * serializes with just FunctionGroup and Function.
	 */
	public Response_LoadVoucher()
	{
		this.m_FunctionGroup=null; 
		this.m_Function=null; 
		this.m_SequenceNumber=null; 
		this.m_ResultCode=null; 
		this.m_TimeStamp=null; 
		this.m_TransactionInformation=null; 
		this.m_Amount=null; 
		this.m_AmountSaldo=null; 
		this.m_Disclaimer=null; 
		this.m_CardData=null; 
		this.m_PrintData=null; 
		setFunctionGroup("FinTransaction");
		setFunction("LoadVoucher");
	}
	/**
	 * Strings, Longs and the TimeDate, including the Disclaimer text, are copied by reference.
	 * Each non-null structured child is rebuilt through its own copy constructor, so the copy does
	 * not hold the source's nested objects.
	 */
	public Response_LoadVoucher(Response_LoadVoucher src)
	{
		 super(src);
		this.m_FunctionGroup=null; 
		this.m_Function=null; 
		this.m_SequenceNumber=null; 
		this.m_ResultCode=null; 
		this.m_TimeStamp=null; 
		this.m_TransactionInformation=null; 
		this.m_Amount=null; 
		this.m_AmountSaldo=null; 
		this.m_Disclaimer=null; 
		this.m_CardData=null; 
		this.m_PrintData=null; 
		m_FunctionGroup = src.m_FunctionGroup;
		m_Function = src.m_Function;
		m_SequenceNumber = src.m_SequenceNumber;
		m_ResultCode = src.m_ResultCode;
		m_TimeStamp = src.m_TimeStamp;
		m_TransactionInformation = src.m_TransactionInformation != null ? new TransactionInformation(src.m_TransactionInformation) : null;
		m_Amount = src.m_Amount != null ? new Amount(src.m_Amount) : null;
		m_AmountSaldo = src.m_AmountSaldo != null ? new AmountSaldo(src.m_AmountSaldo) : null;
		m_Disclaimer = src.m_Disclaimer;
		m_CardData = src.m_CardData != null ? new CardData(src.m_CardData) : null;
		m_PrintData = src.m_PrintData != null ? new PrintData(src.m_PrintData) : null;		
	}
	/**
	 * No defaults are applied here. FunctionGroup or Function stay null when the element lacks
	 * them, and every other field is set only when its attribute or child exists.
	 */
	public Response_LoadVoucher(XmlNode node)
	{
		
		this.m_FunctionGroup=null; 
		this.m_Function=null; 
		this.m_SequenceNumber=null; 
		this.m_ResultCode=null; 
		this.m_TimeStamp=null; 
		this.m_TransactionInformation=null; 
		this.m_Amount=null; 
		this.m_AmountSaldo=null; 
		this.m_Disclaimer=null; 
		this.m_CardData=null; 
		this.m_PrintData=null; 
		if (xmlHasAttribute(node, "FunctionGroup"))
			m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup");
		if (xmlHasAttribute(node, "Function"))
			m_Function = xmlGetAttribute(node, "Function");
		// A present but empty attribute maps to 0. Other text must parse as a long, or
		// NumberFormatException escapes the constructor; "7" gives 7.
		if (xmlHasAttribute(node, "SequenceNumber"))
			m_SequenceNumber = (Long)(xmlGetAttribute(node, "SequenceNumber").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(node, "SequenceNumber")));
		if (xmlHasAttribute(node, "ResultCode"))
			m_ResultCode = (Long)(xmlGetAttribute(node, "ResultCode").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(node, "ResultCode")));
		// Parsed with the same eight-digit-date, T, six-digit-time and zone-offset pattern that
		// toXmlNode writes with.
		if (xmlHasAttribute(node, "TimeStamp"))
			m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(node, "TimeStamp"));
		if (xmlHasChild(node, "sixml:TransactionInformation"))
			m_TransactionInformation = new TransactionInformation(xmlGetChild(node, "sixml:TransactionInformation"));
		if (xmlHasChild(node, "sixml:Amount"))
			m_Amount = new Amount(xmlGetChild(node, "sixml:Amount"));
		if (xmlHasChild(node, "sixml:AmountSaldo"))
			m_AmountSaldo = new AmountSaldo(xmlGetChild(node, "sixml:AmountSaldo"));
		// The Disclaimer is kept as raw text content. An empty element gives an empty string
		// rather than null, unlike the numeric fields, where empty becomes 0.
		if (xmlHasChild(node, "sixml:Disclaimer"))
			m_Disclaimer = xmlGetChild(node, "sixml:Disclaimer").getTextContent();
		// Structured children are parsed by their own node constructors; this class does not
		// inspect their contents.
		if (xmlHasChild(node, "sixml:CardData"))
			m_CardData = new CardData(xmlGetChild(node, "sixml:CardData"));
		if (xmlHasChild(node, "sixml:PrintData"))
			m_PrintData = new PrintData(xmlGetChild(node, "sixml:PrintData"));		
	}

	@Override
	public String getFunctionGroup() 
	{
		return m_FunctionGroup;
	}
	public void setFunctionGroup(String value) 
	{
		m_FunctionGroup = value;
	}
	
	@Override
	public String getFunction() 
	{
		return m_Function;
	}
	public void setFunction(String value) 
	{
		m_Function = value;
	}
	
	@Override
	public Long getSequenceNumber() 
	{
		return m_SequenceNumber;
	}
	public void setSequenceNumber(Long value) 
	{
		m_SequenceNumber = value;
	}
	
	@Override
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
	
	public AmountSaldo getAmountSaldo() 
	{
		return m_AmountSaldo;
	}
	public void setAmountSaldo(AmountSaldo value) 
	{
		m_AmountSaldo = value;
	}
	
	public String getDisclaimer() 
	{
		return m_Disclaimer;
	}
	/**
	 * Like the other setters, this stores the value as given; null drops the Disclaimer child from
	 * the next toXmlNode output.
	 */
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
	

	/**
	 * Builds a fresh tree on every call, so it reflects the current field values. The namespace
	 * declaration is always present.
	 */
	@Override
	public XmlNode toXmlNode() {
		XmlNode node = new XmlNode("sixml:Response");
		xmlSetAttribute(node, "xmlns:sixml", "http://www.six-payment-services.com/");
		if (m_FunctionGroup != null)
			xmlSetAttribute(node, "FunctionGroup", m_FunctionGroup);
		if (m_Function != null)
			xmlSetAttribute(node, "Function", m_Function);
		if (m_SequenceNumber != null)
			xmlSetAttribute(node, "SequenceNumber", m_SequenceNumber.toString());
		// Numbers are written in decimal via Long.toString, so a ResultCode read as 0 from an
		// empty attribute is written back as "0".
		if (m_ResultCode != null)
			xmlSetAttribute(node, "ResultCode", m_ResultCode.toString());
		if (m_TimeStamp != null)
			xmlSetAttribute(node, "TimeStamp", m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));
		if (m_TransactionInformation != null)
			xmlAddChild(node, "sixml:TransactionInformation",m_TransactionInformation);
		if (m_Amount != null)
			xmlAddChild(node, "sixml:Amount",m_Amount);
		if (m_AmountSaldo != null)
			xmlAddChild(node, "sixml:AmountSaldo",m_AmountSaldo);
		// The Disclaimer is passed as a plain string rather than a nested object. An empty string
		// is non-null, so it is still passed on.
		if (m_Disclaimer != null)
			xmlAddChild(node, "sixml:Disclaimer",m_Disclaimer);
		if (m_CardData != null)
			xmlAddChild(node, "sixml:CardData",m_CardData);
		if (m_PrintData != null)
			xmlAddChild(node, "sixml:PrintData",m_PrintData);
		return node;
	}
}
