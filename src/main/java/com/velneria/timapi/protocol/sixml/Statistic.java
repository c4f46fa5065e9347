/*
 * Maps a sixml:Statistic element to and from an XmlNode, keeping its text content as the value and
 * its optional StatisticType attribute as a string.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

public class Statistic extends SixmlContainer {
	/**
	 * Starts as an empty string rather than null, so a default-constructed object writes empty
	 * text; the XmlNode constructor overwrites it with the node's text content.
	 */
	private String m_value = "";
	private String m_StatisticType = null;

	public Statistic() {
	}

	public Statistic(Statistic other) {
		super(other);
		m_value = other.m_value;
		m_StatisticType = other.m_StatisticType;
	}

	public Statistic(XmlNode node) {
		m_value = node.getTextContent();
		if (xmlHasAttribute(node, "StatisticType")) {
			m_StatisticType = xmlGetAttribute(node, "StatisticType");
		}
	}

	/**
	 * @return the m_value
	 */
	public String getValue() {
		return m_value;
	}

	/**
	 * @param m_value the m_value to set
	 */
	public void setValue(String m_value) {
		this.m_value = m_value;
	}

	/**
	 * @return the m_StatisticType
	 */
	public String getStatisticType() {
		return m_StatisticType;
	}

	/**
	 * @param m_StatisticType the m_StatisticType to set
	 */
	public void setStatisticType(String m_StatisticType) {
		this.m_StatisticType = m_StatisticType;
	}

	@Override
	public XmlNode toXmlNode() {
		XmlNode node = new XmlNode("sixml:Statistic");
		node.setTextContent(m_value);
		if (m_StatisticType != null) {
			xmlSetAttribute(node, "StatisticType", m_StatisticType);
		}
		return node;
	}
}
