/*
 * Holds a license-changed status notification whose only payload is a numeric License child. The
 * no-argument constructor presets Status/LicenseChanged, the XmlNode constructor parses the
 * attributes and the License text, and toXmlNode writes the License back as decimal text.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Notification_LicenseChanged extends SixmlMessage {

	private String m_FunctionGroup = null;

	private String m_Function = null;

	private Long m_License = null;

	public Notification_LicenseChanged() {
		setFunctionGroup("Status");
		setFunction("LicenseChanged");
	}

	public Notification_LicenseChanged(Notification_LicenseChanged other) {
		super(other);
		m_FunctionGroup = other.m_FunctionGroup;
		m_Function = other.m_Function;
		m_License = other.m_License;
	}

	public Notification_LicenseChanged(XmlNode node) {
		if (xmlHasAttribute(node, "FunctionGroup")) {
			m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup");
		}
		if (xmlHasAttribute(node, "Function")) {
			m_Function = xmlGetAttribute(node, "Function");
		}
		// Empty License text becomes 0; otherwise Long.parseLong applies, so "250" yields 250 and
		// non-numeric text throws NumberFormatException. Without the child the field stays null,
		// and nothing is written for it on output.
		if (xmlHasChild(node, "sixml:License")) {
			m_License = !xmlGetChild(node, "sixml:License").getTextContent().isEmpty() ? Long.parseLong(xmlGetChild(node, "sixml:License").getTextContent()) : 0;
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

	public Long getLicense() {
		return m_License;
	}

	public void setLicense(Long License) {
		m_License = License;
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
		if (m_License != null) {
			// Leading zeros from the input are not kept, because the value is written with
			// Long.toString: "007" parses to 7 and is sent back as "7".
			xmlAddChild(result, "sixml:License", m_License.toString());
		}
		return result;
	}
	
}
