/*
 * Represents a sixml:Notification message with optional FunctionGroup, Function and ResultCode
 * attributes, which it exposes through the SixmlMessage getters it overrides. Parsing reads each
 * attribute only when present. toXmlNode first declares the sixml namespace prefix on the element
 * and then adds only the attributes that are set.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Notification extends SixmlMessage
{
	private String m_FunctionGroup;
	private String m_Function;
	private Long m_ResultCode;

	public Notification()
	{
		m_FunctionGroup = null;
		m_Function = null;
		m_ResultCode = null;
	}

	public Notification(Notification other)
	{
		super(other);
		m_FunctionGroup = other.m_FunctionGroup;
		m_Function = other.m_Function;
		m_ResultCode = other.m_ResultCode;
	}

	public Notification(XmlNode xml)
	{
		if (xmlHasAttribute(xml, "FunctionGroup"))
		{
			m_FunctionGroup = xmlGetAttribute(xml, "FunctionGroup");
		}
		if (xmlHasAttribute(xml, "Function"))
		{
			m_Function = xmlGetAttribute(xml, "Function");
		}
		if (xmlHasAttribute(xml, "ResultCode"))
		{
			// An empty ResultCode becomes 0, and any other text goes through Long.parseLong. So
			// "5" yields 5, while text that is not a decimal long throws NumberFormatException.
			m_ResultCode = !xmlGetAttribute(xml, "ResultCode").isEmpty() ? Long.parseLong(xmlGetAttribute(xml, "ResultCode")) : 0;
		}
	}

	@Override
	public String getFunctionGroup()
	{
		return m_FunctionGroup;
	}

	public void setFunctionGroup(String FunctionGroup)
	{
		m_FunctionGroup = FunctionGroup;
	}

	@Override
	public String getFunction()
	{
		return m_Function;
	}

	public void setFunction(String Function)
	{
		m_Function = Function;
	}

	@Override
	public Long getResultCode()
	{
		return m_ResultCode;
	}

	public void setResultCode(Long ResultCode)
	{
		m_ResultCode = ResultCode;
	}

	@Override
	public XmlNode toXmlNode()
	{
		XmlNode xml = new XmlNode("sixml:Notification");
		// Unlike the container classes, this element declares the sixml prefix itself on every
		// serialization, even when no other attribute is set.
		xmlSetAttribute(xml, "xmlns:sixml", "http://www.six-payment-services.com/");
		if (m_FunctionGroup != null)
		{
			xmlSetAttribute(xml, "FunctionGroup", m_FunctionGroup);
		}
		if (m_Function != null)
		{
			xmlSetAttribute(xml, "Function", m_Function);
		}
		if (m_ResultCode != null)
		{
			xmlSetAttribute(xml, "ResultCode", m_ResultCode.toString());
		}
		return xml;
	}
}
