/*
 * Holds the DccRates reply in the Admin group, which carries only header attributes and optional
 * print data, and converts it to and from a sixml:Response element. The XmlNode constructor reads
 * whatever is present, and toXmlNode writes back each non-null field. The copy constructor
 * deep-copies the print data while sharing the timestamp reference.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_DccRates extends SixmlMessage
{
	private String m_FunctionGroup = null;
	private String m_Function      = null;
	private Long   m_SequenceNumber = null;
	private Long   m_ResultCode     = null;
	private TimeDate m_TimeStamp    = null;
	private PrintData m_PrintData   = null;

	/**
	 * Presets the group Admin and the function DccRates; the XmlNode constructor does not, so
	 * there those two values come only from the parsed attributes.
	 */
	public Response_DccRates()
	{
		super();
		setFunctionGroup("Admin");
		setFunction("DccRates");
	}
	
	public Response_DccRates(Response_DccRates source)
	{
		super(source);
		m_FunctionGroup  = source.m_FunctionGroup;
		m_Function       = source.m_Function;
		m_SequenceNumber = source.m_SequenceNumber;
		m_ResultCode     = source.m_ResultCode;
		m_TimeStamp      = source.m_TimeStamp;
		// PrintData is the only nested object and gets its own copy; the TimeStamp reference is
		// shared with the source.
		m_PrintData      = source.m_PrintData != null ? new PrintData(source.m_PrintData) : null;
	}
	
	public Response_DccRates(XmlNode xmlNode)
	{
		super();
		
		if(xmlHasAttribute(xmlNode, "FunctionGroup"))
		{
			m_FunctionGroup = xmlGetAttribute(xmlNode, "FunctionGroup");
		}
		
		if(xmlHasAttribute(xmlNode, "Function"))
		{
			m_Function = xmlGetAttribute(xmlNode, "Function");
		}
		
		if(xmlHasAttribute(xmlNode, "SequenceNumber"))
		{
			// An absent attribute leaves null and an empty one gives 0; other text goes through
			// Long.parseLong and throws NumberFormatException if it is not numeric.
			m_SequenceNumber = !xmlGetAttribute(xmlNode, "SequenceNumber").isEmpty() ? Long.parseLong(xmlGetAttribute(xmlNode, "SequenceNumber")) : 0L;
		}
		
		if(xmlHasAttribute(xmlNode, "ResultCode"))
		{
			m_ResultCode = !xmlGetAttribute(xmlNode, "ResultCode").isEmpty() ? Long.parseLong(xmlGetAttribute(xmlNode, "ResultCode")) : 0L;
		}
		
		if(xmlHasAttribute(xmlNode, "TimeStamp"))
		{
			// Uses the pattern that toXmlNode formats with, keeping parsing and writing
			// consistent.
			m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(xmlNode, "TimeStamp"));
		}
		
		if(xmlHasChild(xmlNode, "sixml:PrintData"))
		{
			m_PrintData = new PrintData(xmlGetChild(xmlNode, "sixml:PrintData"));
		}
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

	public PrintData getPrintData()
	{
		return m_PrintData;
	}

	public void setPrintData(PrintData value)
	{
		m_PrintData = value;
	}

	@Override
	public XmlNode toXmlNode()
	{
		// Uses the same root element name as the other responses; the FunctionGroup and Function
		// attributes carry the distinction between them.
		XmlNode xmlNode = new XmlNode("sixml:Response");
		
		xmlSetAttribute(xmlNode, "xmlns:sixml", "http://www.six-payment-services.com/");
		
		if(m_FunctionGroup != null)
		{
			xmlSetAttribute(xmlNode, "FunctionGroup", m_FunctionGroup);
		}
		
		if(m_Function != null)
		{
			xmlSetAttribute(xmlNode, "Function", m_Function);
		}
		
		if(m_SequenceNumber != null)
		{
			xmlSetAttribute(xmlNode, "SequenceNumber", m_SequenceNumber.toString());
		}
		
		if(m_ResultCode != null)
		{
			xmlSetAttribute(xmlNode, "ResultCode", m_ResultCode.toString());
		}
		
		if(m_TimeStamp != null)
		{
			xmlSetAttribute(xmlNode, "TimeStamp", m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));
		}
		
		// Omitted entirely when null, so a reply without print data produces a root element with
		// attributes only.
		if(m_PrintData != null)
		{
			xmlAddChild(xmlNode, "sixml:PrintData", m_PrintData);
		}
		
		return xmlNode;
	}
}
