/*
 * Holds the reply to a dialog request as a mutable message and converts it to and from an XmlNode.
 * A blank instance starts with group "Dialog" and function "ShowDialog". An instance built from a
 * node takes only the attributes and ResourceInformation child that are present, and leaves the
 * rest null. toXmlNode writes each non-null field back under the same name it was read from.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_ShowDialog extends SixmlMessage
{
	private String						m_FunctionGroup				= null;
	private String						m_Function					= null;
	private Long							m_SequenceNumber			= null;
	private Long							m_ResultCode				= null;
	private TimeDate						m_TimeStamp						= null;
	private ResourceInformation	m_ResourceInformation	= null;

	public Response_ShowDialog()
	{
		super();
		setFunctionGroup("Dialog");
		setFunction("ShowDialog");
	}

	/**
	 * Strings and Longs are immutable, so sharing them keeps the copies independent. The TimeStamp
	 * object is shared with the source. ResourceInformation is rebuilt through its own copy
	 * constructor, so editing it on one message does not touch the other.
	 */
	public Response_ShowDialog(Response_ShowDialog message)
	{
		super(message);
		m_FunctionGroup = message.m_FunctionGroup;
		m_Function = message.m_Function;
		m_SequenceNumber = message.m_SequenceNumber;
		m_ResultCode = message.m_ResultCode;
		m_TimeStamp = message.m_TimeStamp;
		m_ResourceInformation = null != message.m_ResourceInformation ? new ResourceInformation(message.m_ResourceInformation) : null;
	}

	/**
	 * Sets no defaults, unlike the no-argument constructor: a node without FunctionGroup or
	 * Function leaves those fields null.
	 */
	public Response_ShowDialog(XmlNode node)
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
			// An empty attribute becomes 0: SequenceNumber="" gives 0 and "17" gives 17. Text that
			// is not a valid long makes Long.parseLong throw NumberFormatException out of the
			// constructor.
			m_SequenceNumber = !xmlGetAttribute(node, "SequenceNumber").isEmpty() ? Long.parseLong(xmlGetAttribute(node, "SequenceNumber")) : 0;
		}

		if (xmlHasAttribute(node, "ResultCode"))
		{
			m_ResultCode = !xmlGetAttribute(node, "ResultCode").isEmpty() ? Long.parseLong(xmlGetAttribute(node, "ResultCode")) : 0;
		}

		if (xmlHasAttribute(node, "TimeStamp"))
		{
			// Uses the same pattern string as toXmlNode; change both together or written
			// timestamps may not read back.
			m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(node, "TimeStamp"));
		}

		if (xmlHasChild(node, "sixml:ResourceInformation"))
		{
			m_ResourceInformation = new ResourceInformation(xmlGetChild(node, "sixml:ResourceInformation"));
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

	public ResourceInformation getResourceInformation()
	{
		return m_ResourceInformation;
	}

	public void setResourceInformation(ResourceInformation value)
	{
		m_ResourceInformation = value;
	}

	/**
	 * The root element and namespace declaration are always written. Every other attribute and the
	 * child appear only for non-null fields, so a freshly built response carries just
	 * FunctionGroup and Function.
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

		if (null != m_ResourceInformation)
		{
			xmlAddChild(xmlNode, "sixml:ResourceInformation", m_ResourceInformation);
		}

		return xmlNode;
	}

}
