/*
 * Holds the reply to an Admin Deactivate request, which is header attributes plus optional print
 * data and counters, read from and written to a sixml:Response element. Parsing fills only what
 * the element contains. Serialization writes only non-null fields, with PrintData before Counters.
 * Copying duplicates both nested objects while sharing the timestamp reference.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_Deactivate extends SixmlMessage
{
	private String     m_FunctionGroup  = null;
	private String     m_Function       = null;
	private Long       m_SequenceNumber = null;
	private Long       m_ResultCode     = null;
	private TimeDate   m_TimeStamp      = null;
	private PrintData  m_PrintData      = null;
	private Counters   m_Counters       = null;

	/**
	 * Presets Admin and Deactivate; sequence number, result code, timestamp and both nested
	 * objects remain null until set or parsed.
	 */
	public Response_Deactivate()
	{
		super();
		setFunctionGroup("Admin");
		setFunction("Deactivate");
	}

	public Response_Deactivate(Response_Deactivate source)
	{
		super(source);
		m_FunctionGroup  = source.m_FunctionGroup;
		m_Function       = source.m_Function;
		m_SequenceNumber = source.m_SequenceNumber;
		m_ResultCode     = source.m_ResultCode;
		m_TimeStamp      = source.m_TimeStamp;
		m_PrintData      = source.m_PrintData != null ? new PrintData(source.m_PrintData) : null;
		// Counters is copied like PrintData, so the copy's counters can be changed without
		// touching the source.
		m_Counters       = source.m_Counters != null ? new Counters(source.m_Counters) : null;
	}

	public Response_Deactivate(XmlNode xmlNode)
	{
		// FunctionGroup and Function are not preset here, so they are null unless the element
		// carries those attributes.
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
			// An absent attribute leaves null and an empty one yields 0; any other text is handed
			// to Long.parseLong, which throws NumberFormatException on non-numeric input.
			m_SequenceNumber = !xmlGetAttribute(xmlNode, "SequenceNumber").isEmpty() ? Long.parseLong(xmlGetAttribute(xmlNode, "SequenceNumber")) : 0L;
		}

		if(xmlHasAttribute(xmlNode, "ResultCode"))
		{
			m_ResultCode = !xmlGetAttribute(xmlNode, "ResultCode").isEmpty() ? Long.parseLong(xmlGetAttribute(xmlNode, "ResultCode")) : 0L;
		}

		if(xmlHasAttribute(xmlNode, "TimeStamp"))
		{
			m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(xmlNode, "TimeStamp"));
		}

		if(xmlHasChild(xmlNode, "sixml:PrintData"))
		{
			m_PrintData = new PrintData(xmlGetChild(xmlNode, "sixml:PrintData"));
		}
		
		// Counters is optional; a reply without that child leaves the field null, and getCounters
		// then returns null.
		if(xmlHasChild(xmlNode, "sixml:Counters"))
		{
			m_Counters = new Counters(xmlGetChild(xmlNode, "sixml:Counters"));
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

	public Counters getCounters()
	{
		return m_Counters;
	}

	/**
	 * Stores the reference without copying; null removes the Counters element from later output.
	 */
	public void setCounters(Counters value)
	{
		m_Counters = value;
	}

	@Override
	public XmlNode toXmlNode()
	{
		// Each call builds a new element from the current field values, so changes made through
		// setters appear in the next call.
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

		if(m_PrintData != null)
		{
			xmlAddChild(xmlNode, "sixml:PrintData", m_PrintData);
		}

		// Written after PrintData; this sequence fixes the child order in the produced XML.
		if(m_Counters != null)
		{
			xmlAddChild(xmlNode, "sixml:Counters", m_Counters);
		}

		return xmlNode;
	}
}
