/*
 * Represents a hold-commit notification with no payload beyond its two function attributes. The
 * no-argument constructor presets NonFinTransaction/HoldCommit, the XmlNode constructor copies
 * each attribute only when present, and toXmlNode emits an empty Notification element with the
 * namespace declaration and whichever attributes are non-null.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Notification_HoldCommit extends SixmlMessage {

	private String m_FunctionGroup = null;

	private String m_Function = null;

	public Notification_HoldCommit() {
		setFunctionGroup("NonFinTransaction");
		setFunction("HoldCommit");
	}

	public Notification_HoldCommit(Notification_HoldCommit other) {
		super(other);
		m_FunctionGroup = other.m_FunctionGroup;
		m_Function = other.m_Function;
	}

	/**
	 * Does not apply the defaults, so a received element lacking an attribute leaves that field
	 * null, and toXmlNode then omits that attribute.
	 */
	public Notification_HoldCommit(XmlNode node) {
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
