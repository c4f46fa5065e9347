/*
 * Carries an error code, message and source as optional attributes of a sixml:NativeError element.
 * It parses them in the XML constructor and writes back only the non-null ones. The code is a
 * nullable Long, where null means the attribute was absent and is never written.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

public class NativeError extends SixmlContainer
{
	private Long m_ErrorCode;
	private String m_ErrorMessage;
	private String m_ErrorSource;

	public NativeError()
	{
		m_ErrorCode = null;
		m_ErrorMessage = null;
		m_ErrorSource = null;
	}

	public NativeError(NativeError other)
	{
		super(other);
		m_ErrorCode = other.m_ErrorCode;
		m_ErrorMessage = other.m_ErrorMessage;
		m_ErrorSource = other.m_ErrorSource;
	}

	public NativeError(XmlNode xml)
	{
		if (xmlHasAttribute(xml, "ErrorCode"))
		{
			// A present but empty ErrorCode becomes 0, so it is written back as "0" rather than
			// left out. Other text goes through Long.parseLong, so "42" yields 42, and text that
			// is not numeric or is out of range throws NumberFormatException.
			m_ErrorCode = !xmlGetAttribute(xml, "ErrorCode").isEmpty() ? Long.parseLong(xmlGetAttribute(xml, "ErrorCode")) : 0;
		}
		if (xmlHasAttribute(xml, "ErrorMessage"))
		{
			m_ErrorMessage = xmlGetAttribute(xml, "ErrorMessage");
		}
		if (xmlHasAttribute(xml, "ErrorSource"))
		{
			m_ErrorSource = xmlGetAttribute(xml, "ErrorSource");
		}
	}

	public Long getErrorCode()
	{
		return m_ErrorCode;
	}

	public void setErrorCode(Long ErrorCode)
	{
		m_ErrorCode = ErrorCode;
	}

	public String getErrorMessage()
	{
		return m_ErrorMessage;
	}

	public void setErrorMessage(String ErrorMessage)
	{
		m_ErrorMessage = ErrorMessage;
	}

	public String getErrorSource()
	{
		return m_ErrorSource;
	}

	public void setErrorSource(String ErrorSource)
	{
		m_ErrorSource = ErrorSource;
	}

	@Override
	public XmlNode toXmlNode()
	{
		XmlNode xml = new XmlNode("sixml:NativeError");
		if (m_ErrorCode != null)
		{
			xmlSetAttribute(xml, "ErrorCode", m_ErrorCode.toString());
		}
		if (m_ErrorMessage != null)
		{
			xmlSetAttribute(xml, "ErrorMessage", m_ErrorMessage);
		}
		if (m_ErrorSource != null)
		{
			xmlSetAttribute(xml, "ErrorSource", m_ErrorSource);
		}
		return xml;
	}
}
