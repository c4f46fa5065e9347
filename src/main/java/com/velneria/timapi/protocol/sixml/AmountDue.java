/*
 * Converts a whole-number value with optional Currency and Exponent attributes to and from a
 * "sixml:AmountDue" XmlNode. The value becomes the node text, and each attribute is written only
 * when non-null.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

public class AmountDue extends SixmlContainer {
	/**
	 * Starts at 0L, so a default-constructed object writes "0" as its text.
	 */
	private Long m_value = 0L;
	private java.lang.String m_Currency = null;
	private Long m_Exponent = null;
	
	public AmountDue() {
	}
	
	public AmountDue(AmountDue obj) {
		super(obj);
		m_value = obj.m_value;
		m_Currency = obj.m_Currency;
		m_Exponent = obj.m_Exponent;
	}

	/**
	 * Empty text and an empty Exponent each read as 0L; Exponent="2" gives 2L, and an absent
	 * Exponent leaves null. Non-numeric text throws NumberFormatException from Long.parseLong.
	 */
	public AmountDue(XmlNode node) {
		// simple value
		m_value = !node.getTextContent().isEmpty() ? Long.parseLong(node.getTextContent()) : 0L;
		// read attributes
		if( xmlHasAttribute(node, "Currency") ) {
			m_Currency = xmlGetAttribute(node, "Currency");
		}
		if( xmlHasAttribute(node, "Exponent") ) {
			m_Exponent = !xmlGetAttribute(node, "Exponent").isEmpty() ? Long.parseLong(xmlGetAttribute(node, "Exponent")) : 0L;
		}
	}
	
	public Long getValue() {
		return m_value;
	}

	public void setValue(Long value) {
		m_value = value;
	}

	public java.lang.String getCurrency() {
		return m_Currency;
	}

	public void setCurrency(java.lang.String value) {
		m_Currency = value;
	}

	public Long getExponent() {
		return m_Exponent;
	}

	public void setExponent(Long value) {
		m_Exponent = value;
	}

	/**
	 * Currency is set before Exponent; m_value must be non-null for toString to succeed.
	 */
	@Override
	public XmlNode toXmlNode() {
		XmlNode node = new XmlNode("sixml:AmountDue");
		// simple value
		node.setTextContent(m_value.toString());
		// write attributes
		if( m_Currency != null ) {
			xmlSetAttribute(node, "Currency", m_Currency);
		}
		if( m_Exponent != null ) {
			xmlSetAttribute(node, "Exponent", m_Exponent.toString());
		}
		return node;
	}
}
