/*
 * Keeps an ordered list of AdditionalInfoItem entries, read from each "sixml:AdditionalInfoItem"
 * child and written back, in list order, under a new "sixml:AdditionalInfoList" node.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

public class AdditionalInfoList extends SixmlContainer {
	private final java.util.List<AdditionalInfoItem> m_AdditionalInfoItem = new java.util.ArrayList<AdditionalInfoItem>();

	public AdditionalInfoList() {
	}

	public AdditionalInfoList(AdditionalInfoList obj) {
		super(obj);
		for(AdditionalInfoItem e : obj.m_AdditionalInfoItem) {
			// Deep-copies every entry, so edits to one list's items do not reach the other; null
			// entries are kept as null.
			m_AdditionalInfoItem.add(e != null ? new AdditionalInfoItem(e) : null);
		}
	}
	
	public AdditionalInfoList(XmlNode node) {
		for(XmlNode child : xmlGetChildren(node, "sixml:AdditionalInfoItem") ) {
			m_AdditionalInfoItem.add(new AdditionalInfoItem(child));
		}
	}

	/**
	 * The live list is returned, not a copy, so changes to it show up in toXmlNode.
	 */
	public java.util.List<AdditionalInfoItem> getAdditionalInfoItem() {
		return m_AdditionalInfoItem;
	}

	@Override
	public XmlNode toXmlNode() {
		XmlNode node = new XmlNode("sixml:AdditionalInfoList");
		for(AdditionalInfoItem obj : m_AdditionalInfoItem) {
			xmlAddChild(node, "sixml:AdditionalInfoItem", obj);
		}
		return node;
	}
}
