package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.ConversionHelper;
import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

/**
 * Spec free data for policy and customer data sent to the cash register
 * for further processing. In particular, this can be data from youth protection
 * policy, periodic or daily ticket (e.g. UNIQUE) and vending data.
 */
public class VasInformation extends SixmlContainer {
	/**
	 * Starts as an empty array, so toXmlNode encodes an empty string instead of failing on null.
	 */
	private byte[] m_value = new byte[0];
	private String m_VasInfoType = null;

	/**
	 * Basic constructor, used to generate a mutable object
	 */
	public VasInformation() {
		super();
	}

	/**
	 * Copy-constructor, will copy the given object (the value bytes are shared)
	 */
	public VasInformation(VasInformation other) {
		super(other);
		// Only the array reference is copied, so changing a byte in one copy also changes it in
		// the other. setValue on either copy replaces the reference and ends the sharing.
		m_value = other.m_value;
		m_VasInfoType = other.m_VasInfoType;
	}

	/**
	 * XMLNode-constructor, will create a VasInformation from the given XML representation
	 */
	public VasInformation(XmlNode xml) {
		super();
		// The text content is hex-encoded bytes. For example, "0A1B" decodes to two bytes, and
		// byteToHexString reverses this in toXmlNode.
		m_value = ConversionHelper.hexStringToByte(xml.getTextContent());
		if (xmlHasAttribute(xml, "VasInfoType"))
			m_VasInfoType = xmlGetAttribute(xml, "VasInfoType");
	}

	/**
	 * Return m_value, Binary contents of this VAS information. The real structure and meaning of
	 * the bytes depend on the type and is outside the scope of the SIXML format definition.
	 */
	public byte[] getValue() {
		return m_value;
	}

	/**
	 * Set m_value, Binary contents of this VAS information. The real structure and meaning of
	 * the bytes depend on the type and is outside the scope of the SIXML format definition.
	 */
	public void setValue(byte[] value) {
		m_value = value;
	}

	/**
	 * Return m_VasInfoType, Arbitrary code defined by the terminal manufacturer or the VAS provider
	 */
	public String getVasInfoType() {
		return m_VasInfoType;
	}

	/**
	 * Set m_VasInfoType, Arbitrary code defined by the terminal manufacturer or the VAS provider
	 */
	public void setVasInfoType(String value) {
		m_VasInfoType = value;
	}

	/**
	 * Returns a XmlNode representation of this class
	 */
	@Override
	public XmlNode toXmlNode() {
		XmlNode xml = new XmlNode("sixml:VasInformation");
		// The bytes are always written, even when empty. A null set through setValue reaches
		// byteToHexString unchecked.
		xml.setTextContent(ConversionHelper.byteToHexString(m_value));
		if (m_VasInfoType != null)
			xmlSetAttribute(xml, "VasInfoType", m_VasInfoType);
		return xml;
	}
}
