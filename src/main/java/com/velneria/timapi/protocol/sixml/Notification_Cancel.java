/*
 * Holds a cancel notification as a SIXML message with two optional flags. The no-argument
 * constructor sets NonFinTransaction/Cancel defaults for sending, the XmlNode constructor fills
 * the fields from a received element, and toXmlNode writes them back. The flags are tri-state
 * Booleans: null means the child element is absent and is not written.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Notification_Cancel extends SixmlMessage {

	private String m_FunctionGroup = null;

	private String m_Function = null;

	private Boolean m_RetainCardFlag = null;

	private Boolean m_SilentFlag = null;

	public Notification_Cancel() {
		setFunctionGroup("NonFinTransaction");
		setFunction("Cancel");
	}

	/**
	 * Copies every field by reference; Strings and Booleans are immutable, so this still gives a
	 * full, independent copy.
	 */
	public Notification_Cancel(Notification_Cancel other) {
		super(other);
		m_FunctionGroup = other.m_FunctionGroup;
		m_Function = other.m_Function;
		m_RetainCardFlag = other.m_RetainCardFlag;
		m_SilentFlag = other.m_SilentFlag;
	}

	/**
	 * A flag child parses to true only for the exact text "1"; "0", "true" and empty text all give
	 * false.
	 */
	public Notification_Cancel(XmlNode node) {
		if (xmlHasAttribute(node, "FunctionGroup")) {
			m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup");
		}
		if (xmlHasAttribute(node, "Function")) {
			m_Function = xmlGetAttribute(node, "Function");
		}
		if (xmlHasChild(node, "sixml:RetainCardFlag")) {
			m_RetainCardFlag = xmlGetChild(node, "sixml:RetainCardFlag").getTextContent().equals("1");
		}
		if (xmlHasChild(node, "sixml:SilentFlag")) {
			m_SilentFlag = xmlGetChild(node, "sixml:SilentFlag").getTextContent().equals("1");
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

	public Boolean getRetainCardFlag() {
		return m_RetainCardFlag;
	}

	public void setRetainCardFlag(Boolean RetainCardFlag) {
		m_RetainCardFlag = RetainCardFlag;
	}
	
	public Boolean getSilentFlag() {
		return m_SilentFlag;
	}

	public void setSilentFlag(Boolean SilentFlag) {
		m_SilentFlag = SilentFlag;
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
		if (m_RetainCardFlag != null) {
			// Booleans go out as "1" or "0", matching what the XmlNode constructor accepts, so
			// true and false survive a round trip while null produces no element.
			xmlAddChild(result, "sixml:RetainCardFlag", m_RetainCardFlag ? "1" : "0");
		}
		if (m_SilentFlag != null) {
			xmlAddChild(result, "sixml:SilentFlag", m_SilentFlag ? "1" : "0");
		}
		return result;
	}
	
}
