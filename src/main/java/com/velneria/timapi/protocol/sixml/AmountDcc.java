/*
 * Holds a whole-number value, written as the text of a "sixml:AmountDcc" XmlNode, plus six
 * optional attributes: Currency as text, and Exponent, Rate, RateExponent, Markup and
 * MarkupExponent as longs. The XML constructor reads whichever attributes are present, and the
 * accessors let callers edit each field. toXmlNode writes the text and only the non-null
 * attributes, in a fixed order. The copy constructor copies all seven fields; Long and String are
 * immutable, so the copy shares no mutable state.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

public class AmountDcc extends SixmlContainer {
	private Long m_value = 0L;
	private java.lang.String m_Currency = null;
	private Long m_Exponent = null;
	/**
	 * Rate and RateExponent, like Markup and MarkupExponent, are stored and parsed independently;
	 * nothing here requires both members of a pair to be set together.
	 */
	private Long m_Rate = null;
	private Long m_RateExponent = null;
	private Long m_Markup = null;
	private Long m_MarkupExponent = null;
	
	public AmountDcc() {
	}
	
	public AmountDcc(AmountDcc obj) {
		super(obj);
		m_value = obj.m_value;
		m_Currency = obj.m_Currency;
		m_Exponent = obj.m_Exponent;
		m_Rate = obj.m_Rate;
		m_RateExponent = obj.m_RateExponent;
		m_Markup = obj.m_Markup;
		m_MarkupExponent = obj.m_MarkupExponent;
	}
	
	/**
	 * Every numeric attribute follows the same rule: absent leaves null, empty reads as 0L and
	 * digits parse as a long. So Rate="" becomes 0 and is later written as Rate="0", and
	 * non-numeric text throws NumberFormatException.
	 */
	public AmountDcc(XmlNode node) {
		// simple value
		m_value = !node.getTextContent().isEmpty() ? Long.parseLong(node.getTextContent()) : 0L;
		// read attributes
		if( xmlHasAttribute(node, "Currency") ) {
			m_Currency = xmlGetAttribute(node, "Currency");
		}
		if( xmlHasAttribute(node, "Exponent") ) {
			m_Exponent = !xmlGetAttribute(node, "Exponent").isEmpty() ? Long.parseLong(xmlGetAttribute(node, "Exponent")) : 0L;
		}
		if( xmlHasAttribute(node, "Rate") ) {
			m_Rate = !xmlGetAttribute(node, "Rate").isEmpty() ? Long.parseLong(xmlGetAttribute(node, "Rate")) : 0L;
		}
		if( xmlHasAttribute(node, "RateExponent") ) {
			m_RateExponent = !xmlGetAttribute(node, "RateExponent").isEmpty() ? Long.parseLong(xmlGetAttribute(node, "RateExponent")) : 0L;
		}
		if( xmlHasAttribute(node, "Markup") ) {
			m_Markup = !xmlGetAttribute(node, "Markup").isEmpty() ? Long.parseLong(xmlGetAttribute(node, "Markup")) : 0L;
		}
		if( xmlHasAttribute(node, "MarkupExponent") ) {
			m_MarkupExponent = !xmlGetAttribute(node, "MarkupExponent").isEmpty() ? Long.parseLong(xmlGetAttribute(node, "MarkupExponent")) : 0L;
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

	public Long getRate() {
		return m_Rate;
	}

	public void setRate(Long value) {
		m_Rate = value;
	}

	public Long getRateExponent() {
		return m_RateExponent;
	}

	public void setRateExponent(Long value) {
		m_RateExponent = value;
	}

	public Long getMarkup() {
		return m_Markup;
	}

	public void setMarkup(Long value) {
		m_Markup = value;
	}

	public Long getMarkupExponent() {
		return m_MarkupExponent;
	}

	public void setMarkupExponent(Long value) {
		m_MarkupExponent = value;
	}

	@Override
	public XmlNode toXmlNode() {
		// Attributes are set in the order Currency, Exponent, Rate, RateExponent, Markup,
		// MarkupExponent, each only when non-null; m_value must not be null here.
		XmlNode node = new XmlNode("sixml:AmountDcc");
		// simple value
		node.setTextContent(m_value.toString());
		// write attributes
		if( m_Currency != null ) {
			xmlSetAttribute(node, "Currency", m_Currency);
		}
		if( m_Exponent != null ) {
			xmlSetAttribute(node, "Exponent", m_Exponent.toString());
		}
		if( m_Rate != null ) {
			xmlSetAttribute(node, "Rate", m_Rate.toString());
		}
		if( m_RateExponent != null ) {
			xmlSetAttribute(node, "RateExponent", m_RateExponent.toString());
		}
		if( m_Markup != null ) {
			xmlSetAttribute(node, "Markup", m_Markup.toString());
		}
		if( m_MarkupExponent != null ) {
			xmlSetAttribute(node, "MarkupExponent", m_MarkupExponent.toString());
		}
		return node;
	}
}
