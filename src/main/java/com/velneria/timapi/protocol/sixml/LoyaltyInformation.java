/*
 * Holds one loyalty record as a byte payload plus three optional attributes, and converts it to
 * and from a sixml:LoyaltyInformation element. The payload travels as the element's text, and
 * LoyaltyNumber as an attribute. Both pass through ConversionHelper: hexStringToByte when parsing
 * and byteToHexString when serializing. The two type attributes stay plain strings. A null field
 * means the attribute is absent: the XML constructor leaves it null when the attribute is missing,
 * and toXmlNode skips it.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.ConversionHelper;
import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

public class LoyaltyInformation extends SixmlContainer
{
	private byte[] m_value;
	private String m_LoyaltyInfoType;
	private String m_LoyaltyFunctionType;
	private byte[] m_LoyaltyNumber;

	public LoyaltyInformation()
	{
		// An empty array rather than null, so a new instance still has a payload for toXmlNode to
		// write as text.
		m_value = new byte[0];
		m_LoyaltyInfoType = null;
		m_LoyaltyFunctionType = null;
		m_LoyaltyNumber = null;
	}

	public LoyaltyInformation(LoyaltyInformation other)
	{
		super(other);
		// The arrays are assigned, not cloned, so the copy and the original share the same payload
		// and loyalty number arrays, and changing their contents through one is seen by the other.
		m_value = other.m_value;
		m_LoyaltyInfoType = other.m_LoyaltyInfoType;
		m_LoyaltyFunctionType = other.m_LoyaltyFunctionType;
		m_LoyaltyNumber = other.m_LoyaltyNumber;
	}

	public LoyaltyInformation(XmlNode xml)
	{
		// The payload is always taken from the text content, even when that is empty, while
		// attributes that are not present keep Java's default null.
		m_value = ConversionHelper.hexStringToByte(xml.getTextContent());
		if (xmlHasAttribute(xml, "LoyaltyInfoType"))
		{
			m_LoyaltyInfoType = xmlGetAttribute(xml, "LoyaltyInfoType");
		}
		if (xmlHasAttribute(xml, "LoyaltyFunctionType"))
		{
			m_LoyaltyFunctionType = xmlGetAttribute(xml, "LoyaltyFunctionType");
		}
		if (xmlHasAttribute(xml, "LoyaltyNumber"))
		{
			m_LoyaltyNumber = ConversionHelper.hexStringToByte(xmlGetAttribute(xml, "LoyaltyNumber"));
		}
	}

	public byte[] getValue()
	{
		return m_value;
	}

	public void setValue(byte[] value)
	{
		m_value = value;
	}

	public String getLoyaltyInfoType()
	{
		return m_LoyaltyInfoType;
	}

	public void setLoyaltyInfoType(String LoyaltyInfoType)
	{
		m_LoyaltyInfoType = LoyaltyInfoType;
	}

	public String getLoyaltyFunctionType()
	{
		return m_LoyaltyFunctionType;
	}

	public void setLoyaltyFunctionType(String LoyaltyFunctionType)
	{
		m_LoyaltyFunctionType = LoyaltyFunctionType;
	}

	public byte[] getLoyaltyNumber()
	{
		return m_LoyaltyNumber;
	}

	public void setLoyaltyNumber(byte[] LoyaltyNumber)
	{
		m_LoyaltyNumber = LoyaltyNumber;
	}

	@Override
	public XmlNode toXmlNode()
	{
		XmlNode xml = new XmlNode("sixml:LoyaltyInformation");
		xml.setTextContent(ConversionHelper.byteToHexString(m_value));
		if (m_LoyaltyInfoType != null)
		{
			xmlSetAttribute(xml, "LoyaltyInfoType", m_LoyaltyInfoType);
		}
		if (m_LoyaltyFunctionType != null)
		{
			xmlSetAttribute(xml, "LoyaltyFunctionType", m_LoyaltyFunctionType);
		}
		if (m_LoyaltyNumber != null)
		{
			xmlSetAttribute(xml, "LoyaltyNumber", ConversionHelper.byteToHexString(m_LoyaltyNumber));
		}
		return xml;
	}
}
