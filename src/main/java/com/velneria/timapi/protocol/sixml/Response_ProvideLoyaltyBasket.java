/*
 * Holds the loyalty-basket reply as a SIXML message that can be built in code, copied, read from
 * an XmlNode or written back to one. Values come in through the setters or the XmlNode constructor
 * and go out through the getters or toXmlNode, which writes only the fields that are not null.
 * TimeStamp is parsed and formatted with the same pattern string.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_ProvideLoyaltyBasket extends SixmlMessage
{
	private String m_FunctionGroup = null;
	private String m_Function = null;
	private Long m_SequenceNumber = null;
	private Long m_ResultCode = null;
	private TimeDate m_TimeStamp = null;
	private LoyaltyBasket m_LoyaltyBasket = null;
	
	/**
	 * Presets the two routing attributes so a new reply names its group and function; the numeric
	 * fields, timestamp and basket start null and are left out of toXmlNode until set.
	 */
	public Response_ProvideLoyaltyBasket()
	{
		super();
		
		setFunctionGroup("NonFinTransaction");
		setFunction("ProvideLoyaltyBasket");
	}
	
	public Response_ProvideLoyaltyBasket(Response_ProvideLoyaltyBasket val)
	{
		super(val);
		
		m_FunctionGroup = val.m_FunctionGroup;
		m_Function = val.m_Function;
		m_SequenceNumber = val.m_SequenceNumber;
		m_ResultCode = val.m_ResultCode;
		m_TimeStamp = val.m_TimeStamp;
		// Only the basket gets its own copy through its copy constructor; the TimeDate object is
		// shared with the source, not copied.
		m_LoyaltyBasket = (val.m_LoyaltyBasket != null) ? new LoyaltyBasket(val.m_LoyaltyBasket) : null;
	}
	
	/**
	 * No defaults are applied here, unlike the no-argument constructor: any attribute or child
	 * missing from the node leaves its field null.
	 */
	public Response_ProvideLoyaltyBasket(XmlNode node)
	{
		if(xmlHasAttribute(node, "FunctionGroup"))
		{
			m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup");
		}
		if(xmlHasAttribute(node, "Function"))
		{
			m_Function = xmlGetAttribute(node, "Function");
		}
		if(xmlHasAttribute(node, "SequenceNumber"))
		{
			// An empty attribute reads as 0, so SequenceNumber="" gives 0 and "17" gives 17; text
			// that is not a number makes Long.parseLong throw NumberFormatException.
			m_SequenceNumber = (!xmlGetAttribute(node, "SequenceNumber").isEmpty()) ? Long.parseLong(xmlGetAttribute(node, "SequenceNumber")) : (long)0;
		}
		if(xmlHasAttribute(node, "ResultCode"))
		{
			m_ResultCode = (!xmlGetAttribute(node, "ResultCode").isEmpty()) ? Long.parseLong(xmlGetAttribute(node, "ResultCode")) : (long)0;
		}
		if(xmlHasAttribute(node, "TimeStamp"))
		{
			m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(node, "TimeStamp"));
		}
		if(xmlHasChild(node, "sixml:LoyaltyBasket"))
		{
			m_LoyaltyBasket = new LoyaltyBasket(xmlGetChild(node, "sixml:LoyaltyBasket"));
		}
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
	
	public LoyaltyBasket getLoyaltyBasket()
	{
		return m_LoyaltyBasket;
	}
	
	public void setLoyaltyBasket(LoyaltyBasket value)
	{
		m_LoyaltyBasket = value;
	}

	public XmlNode toXmlNode()
	{
		// The root name is the generic sixml:Response, so only the FunctionGroup and Function
		// attributes set this reply apart from the VAS-result reply, which uses the same root.
		XmlNode node = new XmlNode("sixml:Response");
		
		xmlSetAttribute(node, "xmlns:sixml", "http://www.six-payment-services.com/");
		if(m_FunctionGroup != null)
		{
			xmlSetAttribute(node, "FunctionGroup", m_FunctionGroup);
		}
		if(m_Function != null)
		{
			xmlSetAttribute(node, "Function", m_Function);
		}
		if(m_SequenceNumber != null)
		{
			xmlSetAttribute(node, "SequenceNumber", m_SequenceNumber.toString());
		}
		if(m_ResultCode != null)
		{
			xmlSetAttribute(node, "ResultCode", m_ResultCode.toString());
		}
		if(m_TimeStamp != null)
		{
			xmlSetAttribute(node, "TimeStamp", m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));
		}
		if(m_LoyaltyBasket != null)
		{
			xmlAddChild(node, "sixml:LoyaltyBasket", m_LoyaltyBasket);
		}
		
		
		return node;
	}
}
