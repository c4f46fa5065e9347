/*
 * Carries the reply to a software-update request and maps it to and from an XmlNode. A blank
 * instance is preset to group "Admin" and function "SoftwareUpdate". Besides the shared header
 * attributes, it holds an UpdateStatus kept as plain text from a child element rather than a
 * nested message object. toXmlNode writes back only the fields that are non-null.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_SoftwareUpdate extends SixmlMessage
{
	private String	m_FunctionGroup		= null;
	private String	m_Function			= null;
	private Long	m_SequenceNumber	= null;
	private Long	m_ResultCode		= null;
	private TimeDate	m_TimeStamp				= null;
	private String	m_UpdateStatus		= null;

	public Response_SoftwareUpdate()
	{
		super();
		setFunctionGroup("Admin");
		setFunction("SoftwareUpdate");
	}

	/**
	 * All fields are immutable values apart from TimeStamp, whose object is shared with the source
	 * message.
	 */
	public Response_SoftwareUpdate(Response_SoftwareUpdate message)
	{
		super(message);
		m_FunctionGroup = message.m_FunctionGroup;
		m_Function = message.m_Function;
		m_SequenceNumber = message.m_SequenceNumber;
		m_ResultCode = message.m_ResultCode;
		m_TimeStamp = message.m_TimeStamp;
		m_UpdateStatus = message.m_UpdateStatus;
	}

	/**
	 * Absent attributes leave their fields null. No "Admin" or "SoftwareUpdate" default is applied
	 * on this path.
	 */
	public Response_SoftwareUpdate(XmlNode node)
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
			// An empty attribute becomes 0, and "3" becomes 3. Any text that is not a valid long
			// throws NumberFormatException.
			m_SequenceNumber = !xmlGetAttribute(node, "SequenceNumber").isEmpty() ? Long.parseLong(xmlGetAttribute(node, "SequenceNumber")) : 0;
		}

		if (xmlHasAttribute(node, "ResultCode"))
		{
			m_ResultCode = !xmlGetAttribute(node, "ResultCode").isEmpty() ? Long.parseLong(xmlGetAttribute(node, "ResultCode")) : 0;
		}

		if (xmlHasAttribute(node, "TimeStamp"))
		{
			m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(node, "TimeStamp"));
		}

		if (xmlHasChild(node, "sixml:UpdateStatus"))
		{
			// Stores the element's text content. An UpdateStatus element with no text gives
			// whatever getTextContent returns for it, not null.
			m_UpdateStatus = xmlGetChild(node, "sixml:UpdateStatus").getTextContent();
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

	public String getUpdateStatus()
	{
		return m_UpdateStatus;
	}

	public void setUpdateStatus(String value)
	{
		m_UpdateStatus = value;
	}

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

		if (null != m_UpdateStatus)
		{
			// The status string is passed directly as the child's content, mirroring the text read
			// in the node constructor.
			xmlAddChild(xmlNode, "sixml:UpdateStatus", m_UpdateStatus);
		}

		return xmlNode;
	}

}
