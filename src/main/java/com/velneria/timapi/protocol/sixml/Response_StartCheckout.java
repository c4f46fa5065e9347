/*
 * Models the reply to a checkout start: only the header attributes, with no child element. The
 * no-argument constructor presets group "NonFinTransaction" and function "StartCheckout". The node
 * constructor copies whichever attributes are present, and toXmlNode writes back each non-null
 * one.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_StartCheckout extends SixmlMessage
{
	private String				m_FunctionGroup		= null;
	private String				m_Function			= null;
	private Long				m_SequenceNumber	= null;
	private Long				m_ResultCode		= null;
	private TimeDate				m_TimeStamp	            	= null;

	public Response_StartCheckout()
	{
		super();
		setFunctionGroup("NonFinTransaction");
		setFunction("StartCheckout");
	}

	/**
	 * Each field is copied by reference. The only mutable one, TimeStamp, ends up shared between
	 * the two messages.
	 */
	public Response_StartCheckout(Response_StartCheckout message)
	{
		super(message);
		m_FunctionGroup = message.m_FunctionGroup;
		m_Function = message.m_Function;
		m_SequenceNumber = message.m_SequenceNumber;
		m_ResultCode = message.m_ResultCode;
		m_TimeStamp = message.m_TimeStamp;
	}

	/**
	 * Only attributes are read. Child elements of the node are ignored, and missing attributes
	 * leave their fields null.
	 */
	public Response_StartCheckout(XmlNode node)
	{
		super();

		if (xmlHasAttribute(node, "FunctionGroup"))
		{
			m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup");
		}

		if (xmlHasAttribute(node, "Function"))
		{
			m_Function = xmlGetAttribute(node, "Function");
		}

		if (xmlHasAttribute(node, "SequenceNumber"))
		{
			// An empty value yields 0, and "8" yields 8. A value that is not a valid long throws
			// NumberFormatException.
			m_SequenceNumber = !xmlGetAttribute(node, "SequenceNumber").isEmpty() ? Long.parseLong(xmlGetAttribute(node, "SequenceNumber")) : 0;
		}

		if (xmlHasAttribute(node, "ResultCode"))
		{
			m_ResultCode = !xmlGetAttribute(node, "ResultCode").isEmpty() ? Long.parseLong(xmlGetAttribute(node, "ResultCode")) : 0;
		}

		if (xmlHasAttribute(node, "TimeStamp"))
		{
			// Uses the pattern string that toXmlNode formats with; the two must match for a
			// timestamp to read back.
			m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(node, "TimeStamp"));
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

	/**
	 * Emits the namespace declaration unconditionally and skips null fields. A response parsed
	 * without a ResultCode therefore serializes without one.
	 */
	@Override public XmlNode toXmlNode()
	{
		XmlNode xmlNode = new XmlNode("sixml:Response");

		xmlSetAttribute(xmlNode, "xmlns:sixml", "http://www.six-payment-services.com/");

		if (null != m_FunctionGroup)
		{
			xmlSetAttribute(xmlNode, "FunctionGroup", m_FunctionGroup);
		}

		if (null != m_Function)
		{
			xmlSetAttribute(xmlNode, "Function", m_Function);
		}

		if (null != m_SequenceNumber)
		{
			xmlSetAttribute(xmlNode, "SequenceNumber", String.valueOf(m_SequenceNumber));
		}

		if (null != m_ResultCode)
		{
			xmlSetAttribute(xmlNode, "ResultCode", String.valueOf(m_ResultCode));
		}

		if (null != m_TimeStamp)
		{
			xmlSetAttribute(xmlNode, "TimeStamp", m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));
		}

		return xmlNode;
	}
}
