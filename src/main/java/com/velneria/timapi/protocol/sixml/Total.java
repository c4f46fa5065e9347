/*
 * Models a sixml:Total element: currency, exponent, count and amount sums as optional attributes,
 * plus any number of sixml:TrxDetail children. The XmlNode constructor parses each attribute only
 * when present and builds one TrxDetail per child found. toXmlNode writes the non-null attributes
 * and one child per list entry. The detail list is final and has no setter, so it changes only
 * through the live list from getTrxDetail. The copy constructor rebuilds each entry, so the copy's
 * details are independent.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

import java.util.ArrayList;
import java.util.List;

public class Total extends SixmlContainer {
	private String m_Currency = null;
	private Long m_Exponent = null;
	private Long m_Count = null;
	/**
	 * AmountSum, AmountSumOther and AmountSumTip are independent Long fields; nothing here checks
	 * that they add up or relate to Count.
	 */
	private Long m_AmountSum = null;
	private final List<TrxDetail> m_TrxDetail = new ArrayList<TrxDetail>();
	private Long m_AmountSumOther = null;
	private Long m_AmountSumTip = null;

	public Total() {
	}

	public Total(Total other) {
		super(other);
		m_Currency = other.m_Currency;
		m_Exponent = other.m_Exponent;
		m_Count = other.m_Count;
		m_AmountSum = other.m_AmountSum;
		// Each TrxDetail is copied through its own copy constructor while null entries stay null,
		// so list positions match the original.
		for (TrxDetail i : other.m_TrxDetail) {
			m_TrxDetail.add((i != null) ? new TrxDetail(i) : null);
		}
		m_AmountSumOther = other.m_AmountSumOther;
		m_AmountSumTip = other.m_AmountSumTip;
	}

	public Total(XmlNode node) {
		if (xmlHasAttribute(node, "Currency")) {
			m_Currency = xmlGetAttribute(node, "Currency");
		}
		if (xmlHasAttribute(node, "Exponent")) {
			// As with every numeric attribute here, an empty value is parsed as 0 rather than left
			// null, so Count="" gives 0L; non-numeric text throws NumberFormatException.
			m_Exponent = Long.parseLong((!xmlGetAttribute(node, "Exponent").isEmpty())
				? xmlGetAttribute(node, "Exponent")
				: "0");
		}
		if (xmlHasAttribute(node, "Count")) {
			m_Count = Long.parseLong((!xmlGetAttribute(node, "Count").isEmpty())
				? xmlGetAttribute(node, "Count")
				: "0");
		}
		if (xmlHasAttribute(node, "AmountSum")) {
			m_AmountSum = Long.parseLong((!xmlGetAttribute(node, "AmountSum").isEmpty())
				? xmlGetAttribute(node, "AmountSum")
				: "0");
		}
		// Children are appended in the order xmlGetChildren returns them; when there is no
		// TrxDetail child, the list stays empty, not null.
		for (XmlNode v : xmlGetChildren(node, "sixml:TrxDetail")) {
			m_TrxDetail.add(new TrxDetail(v));
		}
		if (xmlHasAttribute(node, "AmountSumOther")) {
			m_AmountSumOther = Long.parseLong((!xmlGetAttribute(node, "AmountSumOther").isEmpty())
				? xmlGetAttribute(node, "AmountSumOther")
				: "0");
		}
		if (xmlHasAttribute(node, "AmountSumTip")) {
			m_AmountSumTip = Long.parseLong((!xmlGetAttribute(node, "AmountSumTip").isEmpty())
				? xmlGetAttribute(node, "AmountSumTip")
				: "0");
		}
	}

	/**
	 * @return the m_Currency
	 */
	public String getCurrency() {
		return m_Currency;
	}

	/**
	 * @param m_Currency the m_Currency to set
	 */
	public void setCurrency(String m_Currency) {
		this.m_Currency = m_Currency;
	}

	/**
	 * @return the m_Exponent
	 */
	public Long getExponent() {
		return m_Exponent;
	}

	/**
	 * @param m_Exponent the m_Exponent to set
	 */
	public void setExponent(Long m_Exponent) {
		this.m_Exponent = m_Exponent;
	}

	/**
	 * @return the m_Count
	 */
	public Long getCount() {
		return m_Count;
	}

	/**
	 * @param m_Count the m_Count to set
	 */
	public void setCount(Long m_Count) {
		this.m_Count = m_Count;
	}

	/**
	 * @return the m_AmountSum
	 */
	public Long getAmountSum() {
		return m_AmountSum;
	}

	/**
	 * @param m_AmountSum the m_AmountSum to set
	 */
	public void setAmountSum(Long m_AmountSum) {
		this.m_AmountSum = m_AmountSum;
	}

	/**
	 * @return the m_TrxDetail
	 */
	public List<TrxDetail> getTrxDetail() {
		return m_TrxDetail;
	}

	/**
	 * @return the m_AmountSumOther
	 */
	public Long getAmountSumOther() {
		return m_AmountSumOther;
	}

	/**
	 * @param m_AmountSumOther the m_AmountSumOther to set
	 */
	public void setAmountSumOther(Long m_AmountSumOther) {
		this.m_AmountSumOther = m_AmountSumOther;
	}

	/**
	 * @return the m_AmountSumTip
	 */
	public Long getAmountSumTip() {
		return m_AmountSumTip;
	}

	/**
	 * @param m_AmountSumTip the m_AmountSumTip to set
	 */
	public void setAmountSumTip(Long m_AmountSumTip) {
		this.m_AmountSumTip = m_AmountSumTip;
	}

	@Override
	public XmlNode toXmlNode() {
		XmlNode node = new XmlNode("sixml:Total");
		if (m_Currency != null) {
			xmlSetAttribute(node, "Currency", m_Currency);
		}
		if (m_Exponent != null) {
			xmlSetAttribute(node, "Exponent", m_Exponent.toString());
		}
		if (m_Count != null) {
			xmlSetAttribute(node, "Count", m_Count.toString());
		}
		if (m_AmountSum != null) {
			xmlSetAttribute(node, "AmountSum", m_AmountSum.toString());
		}
		// Every list entry is passed to xmlAddChild, so an emptied list produces no TrxDetail
		// children, while each attribute still depends only on its own null check.
		for (TrxDetail v : m_TrxDetail) {
			xmlAddChild(node, "sixml:TrxDetail", v);
		}
		if (m_AmountSumOther != null) {
			xmlSetAttribute(node, "AmountSumOther", m_AmountSumOther.toString());
		}
		if (m_AmountSumTip != null) {
			xmlSetAttribute(node, "AmountSumTip", m_AmountSumTip.toString());
		}
		return node;
	}
}
