/*
 * Holds the reply to a transaction-initialisation request, optionally carrying card-reading
 * details. It is converted to and from an XmlNode tree. Instances come from the default
 * constructor with preset addressing, from a copy, or from a parsed element. Null marks any absent
 * attribute or child, and only non-null fields reach the output of toXmlNode.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_InitTransaction extends SixmlMessage {

	/* 
	 * Constant attribute values (implied attributes)
	 */ 
	 /*
	 * Addressing  Values: ("NonFinTransaction")
	 */ 		 
	private String m_FunctionGroup; 
	 /*
	 * Addressing  Values: ("InitTransaction")
	 */ 		 
	private String m_Function; 
	/*
	 * Possible optional attributes
	 */ 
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
	/*
	 * Possible optional child elements
	 */ 
	/*
	 * Provides details of the insert card or use tap indicated while in initial state waiting for EMV chip Card insertion or NFC RF card use. Type CardData; occurrence [0..1] 
	 */ 
	private CardData m_CardData; 

	/**
	 * Every field starts null, after which the fixed FunctionGroup and Function values are set.
	 * These two are the only non-null fields on a fresh instance.
	 */
	public Response_InitTransaction()
	{
		this.m_FunctionGroup=null; 
		this.m_Function=null; 
		this.m_SequenceNumber=null; 
		this.m_ResultCode=null; 
		this.m_TimeStamp=null; 
		this.m_CardData=null; 
		setFunctionGroup("NonFinTransaction");
		setFunction("InitTransaction");
	}
	/**
	 * Scalars and the TimeDate are copied by reference, so the TimeDate is shared. CardData is
	 * rebuilt through its own copy constructor when present and stays null otherwise.
	 */
	public Response_InitTransaction(Response_InitTransaction src)
	{
		 super(src);
		this.m_FunctionGroup=null; 
		this.m_Function=null; 
		this.m_SequenceNumber=null; 
		this.m_ResultCode=null; 
		this.m_TimeStamp=null; 
		this.m_CardData=null; 
		m_FunctionGroup = src.m_FunctionGroup;
		m_Function = src.m_Function;
		m_SequenceNumber = src.m_SequenceNumber;
		m_ResultCode = src.m_ResultCode;
		m_TimeStamp = src.m_TimeStamp;
		m_CardData = src.m_CardData != null ? new CardData(src.m_CardData) : null;		
	}
	/**
	 * Nothing is preset here, so missing FunctionGroup or Function attributes leave those fields
	 * null rather than the default constructor's values.
	 */
	public Response_InitTransaction(XmlNode node)
	{
		
		this.m_FunctionGroup=null; 
		this.m_Function=null; 
		this.m_SequenceNumber=null; 
		this.m_ResultCode=null; 
		this.m_TimeStamp=null; 
		this.m_CardData=null; 
		if (xmlHasAttribute(node, "FunctionGroup"))
			m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup");
		if (xmlHasAttribute(node, "Function"))
			m_Function = xmlGetAttribute(node, "Function");
		// An empty attribute yields 0, not null. Any other text goes to Long.parseLong, which
		// throws NumberFormatException for non-digits or values beyond the long range, aborting
		// construction.
		if (xmlHasAttribute(node, "SequenceNumber"))
			m_SequenceNumber = (Long)(xmlGetAttribute(node, "SequenceNumber").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(node, "SequenceNumber")));
		if (xmlHasAttribute(node, "ResultCode"))
			m_ResultCode = (Long)(xmlGetAttribute(node, "ResultCode").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(node, "ResultCode")));
		// The pattern is a date of eight digits, a literal T, six time digits and a numeric zone
		// offset, matching the one toXmlNode formats with.
		if (xmlHasAttribute(node, "TimeStamp"))
			m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(node, "TimeStamp"));
		// The CardData subtree is parsed by CardData's own node constructor.
		if (xmlHasChild(node, "sixml:CardData"))
			m_CardData = new CardData(xmlGetChild(node, "sixml:CardData"));	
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
	
	public CardData getCardData() 
	{
		return m_CardData;
	}
	/**
	 * Stores the reference as given, with no copy; passing null removes the CardData child from
	 * later output.
	 */
	public void setCardData(CardData value) 
	{
		m_CardData = value;
	}
	

	/**
	 * A new tree is built on each call. The namespace attribute is always set, each other
	 * attribute only when non-null, and CardData is appended last when present.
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
		if (m_ResultCode != null)
			xmlSetAttribute(node, "ResultCode", m_ResultCode.toString());
		if (m_TimeStamp != null)
			xmlSetAttribute(node, "TimeStamp", m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));
		if (m_CardData != null)
			xmlAddChild(node, "sixml:CardData",m_CardData);
		return node;
	}
}
