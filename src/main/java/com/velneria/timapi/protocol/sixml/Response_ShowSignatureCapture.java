/*
 * Represents the reply to a signature-capture request and converts it between object form and an
 * XmlNode. The no-argument constructor presets group "Dialog" and function "ShowSignatureCapture".
 * The node constructor fills only what the node contains, including an optional
 * SignatureInformation child. toXmlNode emits each non-null field under the name it was read from,
 * so null fields simply vanish from the output.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_ShowSignatureCapture extends SixmlMessage
{
	private String						m_FunctionGroup			= null;
	private String						m_Function				= null;
	private Long							m_SequenceNumber		= null;
	private Long							m_ResultCode			= null;
	private TimeDate						m_TimeStamp					= null;
	private SignatureInformation		m_SignatureInformation	=	null;

	public Response_ShowSignatureCapture()
	{
		super();
		setFunctionGroup("Dialog");
		setFunction("ShowSignatureCapture");
	}

	/**
	 * The two messages share the TimeStamp object. SignatureInformation is duplicated through its
	 * copy constructor so the two messages never share it, and a null source value stays null.
	 */
	public Response_ShowSignatureCapture(Response_ShowSignatureCapture message)
	{
		super(message);
		m_FunctionGroup = message.m_FunctionGroup;
		m_Function = message.m_Function;
		m_SequenceNumber = message.m_SequenceNumber;
		m_ResultCode = message.m_ResultCode;
		m_TimeStamp = message.m_TimeStamp;
		m_SignatureInformation = null != message.m_SignatureInformation ? new SignatureInformation(message.m_SignatureInformation) : null;
	}

	/**
	 * Nothing is preset here: fields whose attribute or child is absent stay null rather than
	 * taking the defaults the no-argument constructor gives.
	 */
	public Response_ShowSignatureCapture(XmlNode node)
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
			// An empty value maps to 0, and "5" maps to 5. A non-numeric value throws
			// NumberFormatException, so a malformed node yields no object at all.
			m_SequenceNumber = !xmlGetAttribute(node, "SequenceNumber").isEmpty() ? Long.parseLong(xmlGetAttribute(node, "SequenceNumber")) : 0;
		}

		if (xmlHasAttribute(node, "ResultCode"))
		{
			// An empty ResultCode reads as 0 and is later written back as "0", not as an empty
			// attribute.
			m_ResultCode = !xmlGetAttribute(node, "ResultCode").isEmpty() ? Long.parseLong(xmlGetAttribute(node, "ResultCode")) : 0;
		}

		if (xmlHasAttribute(node, "TimeStamp"))
		{
			m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(node, "TimeStamp"));
		}

		if (xmlHasChild(node, "sixml:SignatureInformation"))
		{
			m_SignatureInformation = new SignatureInformation(xmlGetChild(node, "sixml:SignatureInformation"));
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

	public SignatureInformation getSignatureInformation()
	{
		return m_SignatureInformation;
	}

	public void setSignatureInformation(SignatureInformation value)
	{
		m_SignatureInformation = value;
	}

	/**
	 * Builds a sixml:Response element that always carries the namespace declaration. The
	 * SignatureInformation child is added only when one was set or parsed.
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

		if (null != m_SignatureInformation)
		{
			xmlAddChild(xmlNode, "sixml:SignatureInformation", m_SignatureInformation);
		}

		return xmlNode;
	}

}
