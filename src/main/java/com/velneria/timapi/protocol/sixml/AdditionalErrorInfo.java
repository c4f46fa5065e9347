/*
 * Holds one text value and an optional AdditionalErrorInfoType attribute, and converts them to and
 * from a "sixml:AdditionalErrorInfo" XmlNode. The XML constructor reads a node, the accessors
 * change the fields, and toXmlNode writes them back out. The copy constructor copies both fields;
 * Java strings are immutable, so the copy shares no mutable state.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

public class AdditionalErrorInfo extends SixmlContainer {
	private java.lang.String m_value = "";
	/**
	 * Null means the attribute was absent; toXmlNode then leaves it out, so an absent attribute
	 * stays absent over a read and write.
	 */
	private java.lang.String m_AdditionalErrorInfoType = null;
	
	public AdditionalErrorInfo() {
	}
	
	public AdditionalErrorInfo(AdditionalErrorInfo obj) {
		super(obj);
		m_value = obj.m_value;
		m_AdditionalErrorInfoType = obj.m_AdditionalErrorInfoType;
	}
	
	public AdditionalErrorInfo(XmlNode node) {
		// simple value
		m_value = node.getTextContent();
		// read attributes
		if( xmlHasAttribute(node, "AdditionalErrorInfoType") ) {
			m_AdditionalErrorInfoType = xmlGetAttribute(node, "AdditionalErrorInfoType");
		}
	}

	public java.lang.String getValue() {
		return m_value;
	}

	public void setValue(java.lang.String value) {
		m_value = value;
	}

	public java.lang.String getAdditionalErrorInfoType() {
		return m_AdditionalErrorInfoType;
	}

	public void setAdditionalErrorInfoType(java.lang.String value) {
		m_AdditionalErrorInfoType = value;
	}

	@Override
	public XmlNode toXmlNode() {
		XmlNode node = new XmlNode("sixml:AdditionalErrorInfo");
		// simple value
		node.setTextContent(m_value);
		// write attributes
		if( m_AdditionalErrorInfoType != null ) {
			xmlSetAttribute(node, "AdditionalErrorInfoType", m_AdditionalErrorInfoType);
		}
		return node;
	}
}
