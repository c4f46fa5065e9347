/*
 * Keeps an ordered list of AdditionalErrorInfo entries. It reads them from every
 * "sixml:AdditionalErrorInfo" child of a node and writes them back, in list order, as children of
 * a new "sixml:AdditionalErrorInfoList" node.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

public class AdditionalErrorInfoList extends SixmlContainer {
	private final java.util.List<AdditionalErrorInfo> m_AdditionalErrorInfo = new java.util.ArrayList<AdditionalErrorInfo>();

	public AdditionalErrorInfoList() {
	}

	public AdditionalErrorInfoList(AdditionalErrorInfoList obj) {
		super(obj);
		for(AdditionalErrorInfo e : obj.m_AdditionalErrorInfo) {
			// Each entry is copied through its own copy constructor, so the two lists share no
			// mutable entries; null entries stay null.
			m_AdditionalErrorInfo.add(e != null ? new AdditionalErrorInfo(e) : null);
		}
	}
	
	public AdditionalErrorInfoList(XmlNode node) {
		for(XmlNode child : xmlGetChildren(node, "sixml:AdditionalErrorInfo") ) {
			m_AdditionalErrorInfo.add(new AdditionalErrorInfo(child));
		}
	}

	/**
	 * Returns the field itself, so adding or removing through this list changes what toXmlNode
	 * writes.
	 */
	public java.util.List<AdditionalErrorInfo> getAdditionalErrorInfo() {
		return m_AdditionalErrorInfo;
	}

	@Override
	public XmlNode toXmlNode() {
		XmlNode node = new XmlNode("sixml:AdditionalErrorInfoList");
		for(AdditionalErrorInfo obj : m_AdditionalErrorInfo) {
			xmlAddChild(node, "sixml:AdditionalErrorInfo", obj);
		}
		return node;
	}
}
