/*
 * Represents a keep-alive status notification that has no content besides its function attributes.
 * The Status/KeepAlive defaults are set only by the no-argument constructor, parsing copies
 * whichever attributes the element has, and toXmlNode writes the non-null ones back under a
 * namespaced Notification element.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Notification_KeepAlive extends SixmlMessage {

	private String m_FunctionGroup = null;

	private String m_Function = null;

	public Notification_KeepAlive() {
		setFunctionGroup("Status");
		setFunction("KeepAlive");
	}

	/**
	 * Both fields are immutable Strings, so copying the references gives an independent copy.
	 */
	public Notification_KeepAlive(Notification_KeepAlive other) {
		super(other);
		m_FunctionGroup = other.m_FunctionGroup;
		m_Function = other.m_Function;
	}

	public Notification_KeepAlive(XmlNode node) {
		if (xmlHasAttribute(node, "FunctionGroup")) {
			m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup");
		}
		if (xmlHasAttribute(node, "Function")) {
			m_Function = xmlGetAttribute(node, "Function");
		}
	}

	@Override
	public String getFunctionGroup() {
		return m_FunctionGroup;
	}

	public void setFunctionGroup(String FunctionGroup) {
		m_FunctionGroup = FunctionGroup;
	}

	@Override
	public String getFunction() {
		return m_Function;
	}

	public void setFunction(String Function) {
		m_Function = Function;
	}

	/**
	 * With both fields null, the result is a bare Notification element that carries only the
	 * namespace declaration.
	 */
	@Override
	public XmlNode toXmlNode() {
		XmlNode result = new XmlNode("sixml:Notification");
		xmlSetAttribute(result, "xmlns:sixml", "http://www.six-payment-services.com/");
		if (m_FunctionGroup != null) {
			xmlSetAttribute(result, "FunctionGroup", m_FunctionGroup);
		}
		if (m_Function != null) {
			xmlSetAttribute(result, "Function", m_Function);
		}
		return result;
	}
	
}
