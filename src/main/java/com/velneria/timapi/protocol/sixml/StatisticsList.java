/*
 * Wraps a list of Statistic entries as the sixml:Statistic children of a sixml:StatisticsList
 * element, parsing each child from an XmlNode and writing each entry back in list order.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

import java.util.ArrayList;
import java.util.List;

public class StatisticsList extends SixmlContainer {
	/**
	 * The list has no setter; callers add or remove entries through the live list returned by
	 * getStatistic.
	 */
	private final List<Statistic> m_Statistic = new ArrayList<Statistic>();

	public StatisticsList() {
	}

	public StatisticsList(StatisticsList other) {
		super(other);
		for (Statistic i : other.m_Statistic) {
			m_Statistic.add((i != null) ? new Statistic(i) : null);
		}
	}

	public StatisticsList(XmlNode node) {
		for (XmlNode v : xmlGetChildren(node, "sixml:Statistic")) {
			m_Statistic.add(new Statistic(v));
		}
	}

	/**
	 * @return the m_Statistic
	 */
	public List<Statistic> getStatistic() {
		return m_Statistic;
	}

	@Override
	public XmlNode toXmlNode() {
		XmlNode node = new XmlNode("sixml:StatisticsList");
		for (Statistic v : m_Statistic) {
			xmlAddChild(node, "sixml:Statistic", v);
		}
		return node;
	}
}
