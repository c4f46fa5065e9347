package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

/**
 * Sends the gross value of a single unit of an item
 * to the Sale System. The unit can be the quantity of a non-atomic service
 * or a product.
 */
public class UnitAmountGross extends SixmlContainer {
	/**
	 * Defaults to zero rather than null, so toXmlNode can always write text content. Currency and
	 * Exponent stay null until set and are then omitted from the XML.
	 */
	private Long m_value = 0L;
	private String m_Currency = null;
	private Long m_Exponent = null;

	/**
	 * Basic constructor, used to generate a mutable object
	 */
	public UnitAmountGross() {
		super();
	}

	/**
	 * Copy-constructor, will deep-copy the given object
	 */
	public UnitAmountGross(UnitAmountGross other) {
		super(other);
		m_value = other.m_value;
		m_Currency = other.m_Currency;
		m_Exponent = other.m_Exponent;
	}

	/**
	 * XMLNode-constructor, will create a UnitAmountGross from the given XML representation
	 */
	public UnitAmountGross(XmlNode xml) {
		super();
		// Empty text content yields 0. Any non-numeric or out-of-range text makes Long.parseLong
		// throw NumberFormatException.
		m_value = xml.getTextContent().isEmpty() ? 0 : Long.parseLong(xml.getTextContent());
		if (xmlHasAttribute(xml, "Currency"))
			m_Currency = xmlGetAttribute(xml, "Currency");
		if (xmlHasAttribute(xml, "Exponent"))
			m_Exponent = xmlGetAttribute(xml, "Exponent").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(xml, "Exponent"));
	}

	/**
	 * Return m_value, gross value
	 */
	public Long getValue() {
		return m_value;
	}

	/**
	 * Set m_value, gross value
	 */
	public void setValue(Long value) {
		m_value = value;
	}

	/**
	 * Return m_Currency, ISO4217 currency code
	 */
	public String getCurrency() {
		return m_Currency;
	}

	/**
	 * Set m_Currency, ISO4217 currency code
	 */
	public void setCurrency(String value) {
		m_Currency = value;
	}

	/**
	 * Return m_Exponent (implied decimal point) of gross value
	 */
	public Long getExponent() {
		return m_Exponent;
	}

	/**
	 * Set m_Exponent (implied decimal point) of gross value
	 */
	public void setExponent(Long value) {
		m_Exponent = value;
	}

	/**
	 * Returns a XmlNode representation of this class
	 */
	@Override
	public XmlNode toXmlNode() {
		XmlNode xml = new XmlNode("sixml:UnitAmountGross");
		// A null value set through setValue would make this throw NullPointerException, because
		// the text content is always written.
		xml.setTextContent(m_value.toString());
		if (m_Currency != null)
			xmlSetAttribute(xml, "Currency", m_Currency);
		// The exponent is written only when set. An empty Exponent attribute read back becomes 0,
		// not null, so the round trip does not preserve the empty attribute.
		if (m_Exponent != null)
			xmlSetAttribute(xml, "Exponent", m_Exponent.toString());
		return xml;
	}
}
