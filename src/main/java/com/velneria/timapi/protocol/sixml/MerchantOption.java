/*
 * Pairs a text value with an optional MerchantOptionType attribute and maps it to and from a
 * sixml:MerchantOption element. The value becomes the element's text content on every
 * serialization, while the type attribute appears only when it is non-null.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

public class MerchantOption extends SixmlContainer
{
	private String m_value;
	private String m_MerchantOptionType;

	public MerchantOption()
	{
		// Starts as an empty string, so a new option serializes with empty text rather than with
		// null.
		m_value = "";
		m_MerchantOptionType = null;
	}

	public MerchantOption(MerchantOption other)
	{
		super(other);
		m_value = other.m_value;
		m_MerchantOptionType = other.m_MerchantOptionType;
	}

	public MerchantOption(XmlNode xml)
	{
		m_value = xml.getTextContent();
		if (xmlHasAttribute(xml, "MerchantOptionType"))
		{
			m_MerchantOptionType = xmlGetAttribute(xml, "MerchantOptionType");
		}
	}

	public String getValue()
	{
		return m_value;
	}

	public void setValue(String value)
	{
		m_value = value;
	}

	public String getMerchantOptionType()
	{
		return m_MerchantOptionType;
	}

	public void setMerchantOptionType(String MerchantOptionType)
	{
		m_MerchantOptionType = MerchantOptionType;
	}

	@Override
	public XmlNode toXmlNode()
	{
		XmlNode xml = new XmlNode("sixml:MerchantOption");
		xml.setTextContent(m_value);
		if (m_MerchantOptionType != null)
		{
			xmlSetAttribute(xml, "MerchantOptionType", m_MerchantOptionType);
		}
		return xml;
	}
}
