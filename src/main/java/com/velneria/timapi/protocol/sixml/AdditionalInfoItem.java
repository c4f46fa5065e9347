/*
 * Converts one text value with an optional numeric ItemTextcode attribute to and from a
 * "sixml:AdditionalInfoItem" XmlNode; the XML constructor parses, the accessors edit and toXmlNode
 * writes.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

public class AdditionalInfoItem extends SixmlContainer {
	private java.lang.String m_value = "";
	private Long m_ItemTextcode = null;
	
	public AdditionalInfoItem() {
	}
	
	public AdditionalInfoItem(AdditionalInfoItem obj) {
		super(obj);
		m_value = obj.m_value;
		m_ItemTextcode = obj.m_ItemTextcode;
	}
	
	public AdditionalInfoItem(XmlNode node) {
		// simple value
		m_value = node.getTextContent();
		// read attributes
		if( xmlHasAttribute(node, "ItemTextcode") ) {
			// An empty attribute becomes 0L rather than an error, while an absent one leaves null,
			// so ItemTextcode="" reads as 0 and is written back as ItemTextcode="0". Non-numeric
			// text makes Long.parseLong throw NumberFormatException.
			m_ItemTextcode = !xmlGetAttribute(node, "ItemTextcode").isEmpty() ? Long.parseLong(xmlGetAttribute(node, "ItemTextcode")) : 0L;
		}
	}

	public java.lang.String getValue() {
		return m_value;
	}

	public void setValue(java.lang.String value) {
		m_value = value;
	}

	public Long getItemTextcode() {
		return m_ItemTextcode;
	}

	public void setItemTextcode(Long value) {
		m_ItemTextcode = value;
	}

	@Override
	public XmlNode toXmlNode() {
		XmlNode node = new XmlNode("sixml:AdditionalInfoItem");
		// simple value
		node.setTextContent(m_value);
		// write attributes
		if( m_ItemTextcode != null ) {
			xmlSetAttribute(node, "ItemTextcode", m_ItemTextcode.toString());
		}
		return node;
	}
}
