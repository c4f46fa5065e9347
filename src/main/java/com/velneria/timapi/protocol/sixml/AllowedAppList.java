/*
 * Keeps the text of each "sixml:AllowedApp" child as a list of strings. It writes each string
 * back, in order, as an "sixml:AllowedApp" child of a new "sixml:AllowedAppList" node.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

public class AllowedAppList extends SixmlContainer {
	private final java.util.List<String> m_AllowedApp = new java.util.ArrayList<String>();

	public AllowedAppList() {
	}

	public AllowedAppList(AllowedAppList obj) {
		super(obj);
		for(String e : obj.m_AllowedApp) {
			// Adding the same references is a full copy here, because strings are immutable.
			m_AllowedApp.add(e);
		}
	}
	
	public AllowedAppList(XmlNode node) {
		for(XmlNode child : xmlGetChildren(node, "sixml:AllowedApp") ) {
			m_AllowedApp.add(child.getTextContent());
		}
	}

	public java.util.List<String> getAllowedApp() {
		return m_AllowedApp;
	}

	@Override
	public XmlNode toXmlNode() {
		XmlNode node = new XmlNode("sixml:AllowedAppList");
		for(String obj : m_AllowedApp) {
			xmlAddChild(node, "sixml:AllowedApp", obj);
		}
		return node;
	}
}
